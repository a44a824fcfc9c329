/*
 * Renders the expiry list entry at a given index as a batch card. The write-off and return taps
 * only store the tapped item in the MutableState holders passed in, while the notify tap calls the
 * view model's notifySupplier with the item and context.
 */
package com.example.ui.screens.reports

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class ExpiryItemContent(
    private val items: List<ExpiryReportItemUi>,
    private val viewModel: ExpiryReportViewModel,
    private val context: Context,
    private val selectedItemForWriteOff: MutableState<ExpiryReportItemUi?>,
    private val selectedItemForReturn: MutableState<ExpiryReportItemUi?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must fall within items, or this lookup throws.
        val item = items[index]

        ExpiryBatchCard(
            item = item,
            onWriteOffClick = {
                selectedItemForWriteOff.value = item
            },
            onReturnClick = {
                selectedItemForReturn.value = item
            },
            onNotifyClick = {
                viewModel.notifySupplier(item, context)
            }
        )
    }
}
