/*
 * Click handler that asks the view model to remove its bound item.
 */
package com.example.ui.screens.purchase

import com.example.data.PurchaseItemState

internal class RemovePurchaseItemAction(
    private val viewModel: PurchaseViewModel,
    private val item: PurchaseItemState
) : () -> Unit {
    override fun invoke() {
        viewModel.removeItem(item)
    }
}
