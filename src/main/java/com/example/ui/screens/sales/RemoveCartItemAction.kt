/*
 * Invoking it passes the captured cart item to the view model's removeCartItem, with no further
 * checks.
 */
package com.example.ui.screens.sales

import com.example.database.SalesItemEntity

internal class RemoveCartItemAction(
    private val viewModel: SalesViewModel,
    private val item: SalesItemEntity,
) : () -> Unit {
    override fun invoke() {
        viewModel.removeCartItem(item)
    }
}
