/*
 * Renders one batch stock row in a lazy list, wiring its adjust action to the shared selection
 * state.
 */
package com.example.ui.screens.inventory

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.example.database.BatchStockSummary

@Composable
private fun BatchStockItemContent(
    items: List<*>,
    selectedBatchForAdjustment: MutableState<BatchStockSummary?>,
    scope: LazyItemScope,
    index: Int,
) {
    // An item at index that is not a BatchStockSummary throws ClassCastException.
    val summary = items[index] as BatchStockSummary
    // Keyed on summary so the callback keeps its identity across recompositions until the row's
    // summary changes.
    val onAdjust = remember(summary) {
        { selectedBatchForAdjustment.value = summary }
    }
    BatchItem(
        summary,
        onAdjust
    )
}
