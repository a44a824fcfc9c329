/*
 * Renders one customer demand row of a lazy list. Its card's WhatsApp, status and delete actions
 * are routed to the view model, using the demand or its id.
 */
package com.example.ui.screens.inventory

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.example.database.CustomerDemandEntity
import com.example.utils.WhatsAppUtils

class CustomerDemandItemContent(
    private val items: List<CustomerDemandEntity>,
    private val viewModel: ShortageViewModel,
    private val context: Context
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // The index must be below items.size, or this lookup throws.
        val demand: CustomerDemandEntity = items[index]
        CustomerDemandCard(
            demand = demand,
            onSendWhatsApp = {
                val (phone: String, message: String) = viewModel.generateCustomerArrivalMessage(demand)
                if (phone.isNotBlank()) {
                    WhatsAppUtils.sendWhatsAppMessage(context, phone, message)
                } else {
                    Toast.makeText(context, "No mobile number recorded for customer", Toast.LENGTH_SHORT)
                        .show()
                }
            },
            onUpdateStatus = { newStatus -> viewModel.updateDemandStatus(demand.id, newStatus) },
            onDelete = { viewModel.deleteCustomerDemand(demand.id) }
        )
    }
}
