/*
 * Shows amounts owed by customers, amounts owed to suppliers and stock value from ReportViewModel
 * in three tabs. Customer cards open the khata, send a WhatsApp reminder or open a receipt.
 * Supplier rows are built by SupplierOutstandingItem, which gets the selectedSupplier state.
 * Setting a customer or supplier selection opens the matching AmountDialog. Confirming it posts
 * through the view model and clears the selection, which removes the dialog.
 */
package com.example.ui.screens.reports

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.example.database.CustomerOutstanding
import com.example.database.InventoryValuation
import com.example.database.SupplierOutstanding
import com.example.utils.WhatsAppUtils

/** J40: customer receivables (khata, WhatsApp reminder, receipt), supplier payables (payment) and stock value. */
@Suppress("UNCHECKED_CAST")
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReportsDashboardScreen(
    onNavigateBack: () -> Unit,
    onNavigateToExpiryHub: () -> Unit,
    onNavigateToKhata: (String) -> Unit,
    viewModel: ReportViewModel
) {
    val context = LocalContext.current
    val company by viewModel.company.collectAsState()
    val customers by viewModel.customerOutstanding.collectAsState()
    val suppliers by viewModel.supplierOutstanding.collectAsState()
    val valuations by viewModel.inventoryValuation.collectAsState()
    // Index 0 is receivables, 1 payables, and 2 or any other value shows stock value. It is kept
    // with remember, so it resets when the composition is recreated.
    var tab by remember { mutableIntStateOf(0) }
    // The customer selection is a delegated var, while the supplier selection stays a State holder
    // so it can be handed to SupplierOutstandingItem.
    var selectedCustomer by remember { mutableStateOf<CustomerOutstanding?>(null) }
    val selectedSupplier = remember { mutableStateOf<SupplierOutstanding?>(null) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = ReportsDashboardScreenSingletons.reportsTitle,
                navigationIcon = { IconButton(onClick = onNavigateBack, content = ReportsDashboardScreenSingletons.backIcon) },
                actions = { TextButton(onClick = onNavigateToExpiryHub, content = ReportsDashboardScreenSingletons.expiryHubIcon) }
            )
        }
    ) { padding ->
        Column(modifier = Modifier.padding(padding).fillMaxSize()) {
            TabRow(selectedTabIndex = tab) {
                listOf("Receivables", "Payables", "Stock Value").forEachIndexed { index, label ->
                    Tab(selected = tab == index, onClick = { tab = index }, text = { Text(label) })
                }
            }
            when (tab) {
                // An empty list replaces the whole list with a centred message.
                0 -> if (customers.isEmpty()) EmptyText("No customer dues.") else LazyColumn(modifier = Modifier.fillMaxSize()) {
                    // customerId must be unique across the list, as Compose throws on duplicate
                    // keys.
                    items(customers, key = { it.customerId }) { customer ->
                        Card(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)) {
                            Column(modifier = Modifier.padding(16.dp)) {
                                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                                    Column {
                                        Text(customer.customerName, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                                        Text(customer.customerMobile, style = MaterialTheme.typography.bodySmall)
                                    }
                                    // The balance is shown in the error colour with two decimals.
                                    Text("₹${"%.2f".format(customer.balance)}", color = MaterialTheme.colorScheme.error, fontWeight = FontWeight.Bold)
                                }
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    TextButton(onClick = { onNavigateToKhata(customer.customerId) }, content = ReportsDashboardScreenSingletons.khataContent)
                                    // The store name in the message is the trade name, or the
                                    // business name when that is blank, or Pharmacy when there is
                                    // no company. A missing company mobile becomes an empty
                                    // string.
                                    IconButton(onClick = {
                                        val store = company?.tradeName?.ifBlank { company?.businessName } ?: "Pharmacy"
                                        WhatsAppUtils.sendWhatsAppMessage(
                                            context, customer.customerMobile,
                                            WhatsAppUtils.buildUdharReminderMessage(customer.customerName, customer.balance, store, company?.mobile.orEmpty())
                                        )
                                    }, content = ReportsDashboardScreenSingletons.whatsAppReminderIcon)
                                    // Receive only sets the selection; the dialog at the end of
                                    // the screen does the posting.
                                    Button(onClick = { selectedCustomer = customer }, content = ReportsDashboardScreenSingletons.receiveContent)
                                }
                            }
                        }
                    }
                }
                1 -> if (suppliers.isEmpty()) EmptyText("No supplier dues.") else LazyColumn(modifier = Modifier.fillMaxSize()) {
                    // The key lambda takes each supplier's supplierId, which must be unique in the
                    // list. The cast to (Int) -> Any is the unchecked cast the annotation
                    // suppresses.
                    items(
                        count = suppliers.size,
                        key = SupplierOutstandingKeyFunction({ (it as SupplierOutstanding).supplierId }, suppliers) as (Int) -> Any,
                        contentType = SupplierOutstandingContentTypeFunction(SupplierOutstandingNoKeyFunction, suppliers)
                    ) { index -> SupplierOutstandingItem(suppliers, selectedSupplier)(this, index) }
                }
                else -> LazyColumn(modifier = Modifier.fillMaxSize()) {
                    // The header holds the expiry-hub button and the total. With no valuations the
                    // total still shows, as ₹0.00.
                    item {
                        OutlinedButton(onClick = onNavigateToExpiryHub, modifier = Modifier.fillMaxWidth().padding(16.dp), content = ReportsDashboardScreenSingletons.openExpiryHubContent)
                        Text(
                            "Total Stock Value: ₹${"%.2f".format(valuations.sumOf { it.totalValue })}",
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier.padding(horizontal = 16.dp)
                        )
                    }
                    // Unlike the other tabs there is no empty message, so an empty list leaves
                    // just the header.
                    items(
                        count = valuations.size,
                        key = InventoryValuationKeyFunction({ (it as InventoryValuation).productId }, valuations) as (Int) -> Any,
                        contentType = InventoryValuationContentTypeFunction(SupplierOutstandingNoKeyFunction, valuations)
                    ) { index -> InventoryValuationItem(valuations)(this, index) }
                }
            }
        }
    }

    // Posting and clearing happen in the same click, so the dialog closes without waiting for the
    // post. The dialog's fields are remembered inside it and start blank on the next open.
    selectedCustomer?.let { customer ->
        AmountDialog("Receive from ${customer.customerName}", onDismiss = { selectedCustomer = null }) { amount, reference ->
            viewModel.postCustomerReceipt(customer.customerId, amount, reference)
            selectedCustomer = null
        }
    }
    // Same flow as for customers, written through the State holder.
    selectedSupplier.value?.let { supplier ->
        AmountDialog("Pay ${supplier.supplierName}", onDismiss = { selectedSupplier.value = null }) { amount, reference ->
            viewModel.postSupplierPayment(supplier.supplierId, amount, reference)
            selectedSupplier.value = null
        }
    }
}

@Composable
private fun EmptyText(text: String) {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Text(text) }
}

/** A supplier's due with one action button (Pay). */
@Composable
fun OutstandingCard(title: String, amount: Double, onActionClick: () -> Unit, actionLabel: String) {
    Card(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column {
                Text(title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                Text("₹${"%.2f".format(amount)}", color = MaterialTheme.colorScheme.error, fontWeight = FontWeight.Bold)
            }
            Button(onClick = onActionClick) { Text(actionLabel) }
        }
    }
}

/**
 * Shows one product's stock, average rate and value side by side, with money at two decimals. The
 * value is read from the valuation, not computed here.
 */
@Composable
fun InventoryValuationContent(valuation: InventoryValuation) {
    Column(modifier = Modifier.padding(16.dp)) {
        Text(valuation.productName, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text("Stock: ${valuation.totalStock}")
            Text("Avg Rate: ₹${"%.2f".format(valuation.averageRate)}")
            Text("Value: ₹${"%.2f".format(valuation.totalValue)}", fontWeight = FontWeight.Bold)
        }
    }
}

/** Amount and reference for a receipt or payment; a blank or non-positive amount is not posted. */
@Composable
private fun AmountDialog(title: String, onDismiss: () -> Unit, onConfirm: (Double, String) -> Unit) {
    // Remembered per dialog instance and lost when the dialog leaves composition.
    var amountText by remember { mutableStateOf("") }
    var reference by remember { mutableStateOf("") }
    // error drives both the red field and its supporting text, and only the confirm button sets
    // it. Blank or unparsable text, such as 12,50, counts as 0 and keeps the dialog open with the
    // message, while 12.50 posts 12.5.
    var error by remember { mutableStateOf<String?>(null) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Editing the amount clears the error, so the message disappears as soon as the
                // user types.
                OutlinedTextField(
                    value = amountText,
                    onValueChange = { amountText = it; error = null },
                    label = { Text("Amount") },
                    isError = error != null,
                    supportingText = error?.let { { Text(it) } },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal)
                )
                // The reference is passed on as typed, even when blank.
                OutlinedTextField(value = reference, onValueChange = { reference = it }, label = { Text("Reference") })
            }
        },
        confirmButton = {
            Button(onClick = {
                val amount = amountText.toDoubleOrNull() ?: 0.0
                if (amount > 0) onConfirm(amount, reference) else error = "Enter an amount above 0"
            }, content = ReportsDashboardScreenSingletons.confirmContent)
        },
        dismissButton = { TextButton(onClick = onDismiss, content = ReportsDashboardScreenSingletons.cancelContent) }
    )
}
