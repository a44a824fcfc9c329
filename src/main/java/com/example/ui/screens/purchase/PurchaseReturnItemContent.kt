/*
 * Renders the purchase-return card at one index of a lazy list and ties its two actions to state
 * the caller owns. The details action selects the return, raises the loading flag, then fetches
 * the return's items through the view model on the given scope and lowers the flag after storing
 * them. The delete action only records the return in returnToDelete and removes nothing itself.
 */
package com.example.ui.screens.purchase

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.example.database.PurchaseReturnItemWithProduct
import com.example.database.PurchaseReturnWithSupplier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// 卡片项
internal class PurchaseReturnItemContent(
    private val items: List<PurchaseReturnWithSupplier>,
    private val coroutineScope: CoroutineScope,
    private val viewModel: PurchaseReturnViewModel,
    private val selectedReturnForDetails: MutableState<PurchaseReturnWithSupplier?>,
    private val isLoadingDetails: MutableState<Boolean>,
    private val returnDetailsItems: MutableState<List<PurchaseReturnItemWithProduct>>,
    private val returnToDelete: MutableState<PurchaseReturnWithSupplier?>
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val supplier = items[index]

        fun onDetails() {
            selectedReturnForDetails.value = supplier
            isLoadingDetails.value = true
            // The selection and loading flag are set at once, before this fetch starts.
            coroutineScope.launch {
                val returnItems = viewModel.getReturnItems(supplier.id)
                returnDetailsItems.value = returnItems
                isLoadingDetails.value = false
            }
        }

        fun onDelete() {
            returnToDelete.value = supplier
        }

        PurchaseReturnCard(
            supplier,
            { onDetails() },
            { onDelete() }
        )
    }
}
