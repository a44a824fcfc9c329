package com.example.ui.screens.purchase

import androidx.compose.runtime.MutableState
import com.example.data.PurchaseItemState

// Marks the item as the one being edited.
internal class EditPurchaseItemFromDetailsAction(
    private val item: PurchaseItemState,
    private val editingPurchaseItem: MutableState<PurchaseItemState?>
) : () -> Unit {
    /**
     * Overwrites any earlier selection; this has the same effect as EditPurchaseItemAction.
     */
    override fun invoke() {
        editingPurchaseItem.value = item
    }
}
