/*
 * Click action that stores this row's batch item in the shared state, marking it as the item
 * chosen for write-off and replacing any earlier choice.
 */
package com.example.ui.screens.reports

import androidx.compose.runtime.MutableState
import com.example.database.ExpiryBatchItem

internal class ExpiryReportWriteOffAction(
    private val uiItem: ExpiryReportItemUi,
    private val selectedItemForWriteOff: MutableState<ExpiryBatchItem?>,
) : Function0<Unit> {
    public override operator fun invoke() {
        selectedItemForWriteOff.value = uiItem.item
    }
}
