/*
 * Draws one customer of a lazy picker list as a full-width card whose background shows whether it
 * is the selected customer. The list, view model, picker visibility flag and selected-customer
 * state are fixed at construction, and invoke runs once per list index. A tap passes the view
 * model, this customer and the picker flag to SelectCustomerAction.
 */
package com.example.ui.screens.sales

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier

import com.example.database.CustomerEntity

/**
 * SalesReturnEntryScreenItemContent component.
 * Card row for one customer in the customer picker list; the selected customer is highlighted.
 */
class SalesReturnEntryScreenItemContent(
    private val items: List<CustomerEntity>,
    private val viewModel: SalesReturnViewModel,
    private val showCustomerPicker: MutableState<Boolean>,
    private val selectedCustomer: State<CustomerEntity?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
                        // The index must lie within items, or the lookup throws
                        // IndexOutOfBoundsException.
                        val c = items[index]
                        // Matches on id rather than whole-object equality, so another instance of
                        // the same customer still highlights.
                        val isSelected = selectedCustomer.value?.id == c.id
                        Card(
                            modifier = Modifier.fillMaxWidth().clickable(onClick = SelectCustomerAction(viewModel, c, showCustomerPicker)),
                            colors = CardDefaults.cardColors(containerColor = if (isSelected) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surface),
                            content = SalesReturnEntryScreenCustomerContent(c)
                        )
                    
    }
}
