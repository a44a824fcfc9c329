/*
 * Renders one row of a lazy list of shortage items. It looks up the item by index, reads its
 * selection from shared state and its order quantity from the view model, and gives the card
 * callbacks that route back to the view model.
 */
package com.example.ui.screens.inventory

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.example.database.AutoShortageItem

class AutoShortageItemContent(
    private val items: List<AutoShortageItem>,
    private val viewModel: ShortageViewModel,
    private val selectedProductIds: State<Set<String>>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // The index must be below items.size, or this lookup throws.
        val item: AutoShortageItem = items[index]
        // Reading selectedProductIds.value here ties this row to that state, so selection changes
        // recompose it.
        val isSelected = item.productId in selectedProductIds.value
        val orderQty: Int = viewModel.getOrderQuantity(item)
        
        AutoShortageCard(
            item = item,
            isSelected = isSelected,
            orderQty = orderQty,
            onToggleSelect = { viewModel.toggleProductSelection(item.productId) },
            onIncreaseQty = { viewModel.incrementOrderQuantity(item) },
            onDecreaseQty = { viewModel.decrementOrderQuantity(item) }
        )
    }
}
