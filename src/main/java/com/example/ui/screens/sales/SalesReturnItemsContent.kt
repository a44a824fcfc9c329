/*
 * Renders one row of a lazy list of sales returns as a card and wires its details and delete
 * actions to shared mutable state. Tapping details selects the return, raises a loading flag and
 * fetches its items in the given coroutine scope. Tapping delete only records the return in the
 * deletion state.
 */
package com.example.ui.screens.sales

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.example.database.SalesReturnItemWithProduct
import com.example.database.SalesReturnWithCustomer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The mutable states come from the caller and are shared by every row, so the most recently tapped
 * row decides what they hold.
 */
internal class SalesReturnItemsContent(
    private val items: List<SalesReturnWithCustomer>,
    private val scope: CoroutineScope,
    private val viewModel: SalesReturnViewModel,
    private val selectedReturnForDetails: MutableState<SalesReturnWithCustomer?>,
    private val isLoadingDetails: MutableState<Boolean>,
    private val returnDetailsItems: MutableState<List<SalesReturnItemWithProduct>>,
    private val returnToDelete: MutableState<SalesReturnWithCustomer?>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        val returnWithCustomer = items[index]
        // Remembered so the lambda stays the same across recompositions while this row's return,
        // scope and view model are unchanged.
        val onDetails: () -> Unit = remember(returnWithCustomer, scope, viewModel) {
            {
                selectedReturnForDetails.value = returnWithCustomer

                isLoadingDetails.value = true
                scope.launch {
                    // Loads off the composition. Items and flag are applied only while this
                    // return is still the selected one, and the flag is cleared even if loading fails.
                    try {
                        val items = viewModel.getReturnItems(returnWithCustomer.id)
                        // Reference equality, not equals: a different but equal-looking return
                        // selected meanwhile still makes this result be dropped.
                        if (selectedReturnForDetails.value === returnWithCustomer) {
                            returnDetailsItems.value = items
                        }
                    } finally {
                        if (selectedReturnForDetails.value === returnWithCustomer) {
                            isLoadingDetails.value = false
                        }
                    }
                }
            }
        }

        val onDelete = remember(returnWithCustomer) {
            { returnToDelete.value = returnWithCustomer }
        }
        SalesReturnCard(
            returnWithCustomer = returnWithCustomer,
            onDetails = onDetails,
            onDelete = onDelete
        )
    }

}
