/*
 * Renders one purchase item from a lazy list as a full-width card. Tapping the card stores that
 * item in the shared editing state, and the card's body shows the item's details.
 */
package com.example.ui.screens.purchase

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.data.PurchaseItemState
import com.example.database.ProductEntity

@Composable
fun LazyItemScope.PurchaseItemCard(
    index: Int,
    items: List<*>,
    editingPurchaseItem: MutableState<PurchaseItemState?>,
    products: State<List<ProductEntity>>,
    viewModel: PurchaseViewModel
) {
    // The list is untyped, so an element that is not a PurchaseItemState throws ClassCastException
    // here.
    val item = items[index] as PurchaseItemState
    // Keyed on item, so the click action is reused across recompositions and rebuilt only when the
    // item changes.
    val onEditPurchaseItem = remember(item) {
        EditPurchaseItemAction(item, editingPurchaseItem)
    }
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 4.dp),
        onClick = onEditPurchaseItem
    ) {
        PurchaseItemDetails(item, products, viewModel, editingPurchaseItem)
    }
}
