/*
 * Renders one cart row per lazy-list index: invoke reads the item, finds its product in the
 * current products state, and puts both, with the view model and shared editing state, into a
 * clickable card.
 */
package com.example.ui.screens.sales

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

import com.example.database.ProductEntity
import com.example.database.SalesItemEntity

// Content of each cart row: a clickable card showing the item together with its product.
class ItemContent(
    private val items: List<SalesItemEntity>,
    private val productsState: State<List<ProductEntity>>,
    private val editingCartItemState: MutableState<SalesItemEntity?>,
    private val viewModel: SalesViewModel
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
            // The index must lie within items; an out-of-range index throws.
            val item = items[index]
            // Reading productsState.value here recomposes the row when the product list changes;
            // product is null when no id matches.
            val product = productsState.value.firstOrNull<ProductEntity> { it -> it.id == item.productId }
            // The click handler is remembered and only recreated when the item changes.
            val onClick = remember(item) {
                // Captures the state holder, not its value, so a click sees the editing state as
                // it is then.
                val editingState = editingCartItemState
                { cartItemClick(item, editingState) }
            }
            // Padding is 16 dp horizontally and 4 dp vertically.
            Card(onClick,
                Modifier.fillMaxWidth().padding(
                    Dp(16f),
                    Dp(4f)
                ),
                content = cartEntryContent(product, item, viewModel, editingCartItemState)
            )
    }
}
