/*
 * Invoking it puts the captured cart item into the shared nullable editing state, overwriting
 * whatever value it held before.
 */
package com.example.ui.screens.sales

import androidx.compose.runtime.MutableState

import com.example.database.SalesItemEntity

internal class EditCartItemFromCartAction(
    private val item: SalesItemEntity,
    private val editingCartItemDelegate: MutableState<SalesItemEntity?>
) : () -> Unit {
    override fun invoke() {
        editingCartItemDelegate.value = item
    }
}
