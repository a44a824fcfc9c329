package com.example.ui.screens.purchase

import androidx.compose.runtime.MutableState
import com.example.data.PurchaseItemState

// Marks the item as the one being edited.
internal class EditPurchaseItemAction(
    private val item: PurchaseItemState,
    private val editingPurchaseItem: MutableState<PurchaseItemState?>
) : () -> Unit {
    override fun invoke() {
        // Replaces any item already being edited; the state holds this same instance.
        editingPurchaseItem.value = item
    }
}
