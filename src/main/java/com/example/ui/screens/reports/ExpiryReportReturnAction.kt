/*
 * Click action that stores this row's batch item in the shared state, marking it as the item
 * chosen for return and replacing any earlier choice.
 */
package com.example.ui.screens.reports

import androidx.compose.runtime.MutableState
import com.example.database.ExpiryBatchItem

internal class ExpiryReportReturnAction(
    private val uiItem: ExpiryReportItemUi,
    private val selectedItemForReturn: MutableState<ExpiryBatchItem?>,
) : Function0<Unit> {
    public override operator fun invoke() {
        selectedItemForReturn.value = uiItem.item
    }
}
