/*
 * Renders one customer row of a lazy list by index: it takes the customer from items, builds three
 * remembered click handlers and passes them to CustomerListItem. The khata handler forwards the
 * customer id, the reminder handler either shows a toast or sends a WhatsApp reminder depending on
 * the balance, and the archive handler rebuilds a CustomerEntity from the row for the view model.
 */
package com.example.ui.screens.masters

import com.example.database.CustomerWithBalance

internal class CustomerListItemContent(
    private val items: List<CustomerWithBalance>,
    private val onNavigateToKhata: (CustomerId: String) -> Unit,
    private val context: android.content.Context,
    private val storeName: String,
    private val storeMobile: String,
    private val viewModel: CustomerViewModel
) {
    @androidx.compose.runtime.Composable
    public fun invoke(scope: androidx.compose.foundation.lazy.LazyItemScope, index: Int) {
        // index must lie in 0 until items.size, or this lookup throws.
        val customer = items[index]
        
        // Keyed on the callback and the customer, so the same lambda instance survives
        // recompositions and is rebuilt only when either of them changes.
        val clickKhata = androidx.compose.runtime.remember(onNavigateToKhata, customer) {
            { onNavigateToKhata(customer.id) }
        }
        
        val clickReminder = androidx.compose.runtime.remember(customer, context, storeName, storeMobile) {
            {
                val outstanding = customer.currentBalance
                // A zero or negative balance means nothing is owed: 0.0 or -50.0 shows the toast,
                // while 120.5 builds and sends a reminder.
                if (outstanding <= 0.0) {
                    android.widget.Toast.makeText(
                        context,
                        "Grahak par koi baaki nahi hai!",
                        android.widget.Toast.LENGTH_SHORT
                    ).show()
                } else {
                    val message = com.example.utils.WhatsAppUtils.buildUdharReminderMessage(
                        customer.name,
                        outstanding,
                        storeName,
                        storeMobile
                    )
                    com.example.utils.WhatsAppUtils.sendWhatsAppMessage(context, customer.mobile, message)
                }
            }
        }
        
        val clickArchive = androidx.compose.runtime.remember(viewModel, customer) {
            {
                // currentBalance is not copied; the entity is built only from the row's stored
                // fields.
                viewModel.archiveCustomer(
                    com.example.database.CustomerEntity(
                        id = customer.id,
                        name = customer.name,
                        mobile = customer.mobile,
                        address = customer.address,
                        gstin = customer.gstin,
                        creditLimit = customer.creditLimit,
                        creditDays = customer.creditDays,
                        openingBalance = customer.openingBalance,
                        isActive = customer.isActive
                    )
                )
            }
        }

        CustomerListItem(
            customer = customer,
            onKhataClick = clickKhata,
            onReminderClick = clickReminder,
            onArchiveClick = clickArchive
        )
    }
}
