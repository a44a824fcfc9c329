/*
 * Implements () -> Unit so it can be passed as a click handler. It hands the customer to the view
 * model, then sets the shared picker state to false to close it.
 */
package com.example.ui.screens.sales

import androidx.compose.runtime.MutableState
import com.example.database.CustomerEntity

/**
 * Selects the customer and closes the customer picker.
 */
class SelectCustomerAction(
    private val viewModel: SalesReturnViewModel,
    private val cust: CustomerEntity,
    private val showCustomerPicker: MutableState<Boolean>
) : () -> Unit {
    override operator fun invoke() {
        viewModel.selectCustomer(cust)
        showCustomerPicker.value = false
    }
}
