/*
 * A function object that picks one supplier on the view model and then hides the supplier picker.
 */
package com.example.ui.screens.purchase

import androidx.compose.runtime.MutableState
import com.example.database.SupplierEntity

internal class SelectSupplierAction(
    private val viewModel: PurchaseReturnViewModel,
    private val supplier: SupplierEntity,
    private val showSupplierPicker: MutableState<Boolean>
) : () -> Unit {
    /**
     * The selection is made before the picker flag is cleared.
     */
    override fun invoke() {
        this.viewModel.selectSupplier(this.supplier)
        // Close the supplier picker once a supplier is chosen
        this.showSupplierPicker.value = false
    }
}
