/*
 * Builds one sales return on a single scrolling form backed by SalesReturnViewModel. The customer,
 * return type, original bill, remarks, cart, batch list, totals preview and status messages all
 * come from the view model's flows, and each edit goes straight back through its setters. Only the
 * line being drafted (product, search text, batch, quantity and rate) lives in local state, until
 * Add to Return hands a SalesReturnItemInput to addItemToCart. Choosing a product asks the view
 * model for that product's batches, and a batch must be picked before a line can be added.
 */
package com.example.ui.screens.sales

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.SalesReturnItemInput
import com.example.database.CustomerEntity
import com.example.database.ProductEntity
import java.util.Locale
import kotlinx.coroutines.launch

/** A customer row of the customer picker: name and mobile. */
fun SalesReturnEntryScreenCustomerContent(c: CustomerEntity): @Composable ColumnScope.() -> Unit = {
    Text(c.name, Modifier.padding(start = 12.dp, top = 12.dp, end = 12.dp), fontWeight = FontWeight.Bold)
    Text(c.mobile, Modifier.padding(start = 12.dp, bottom = 12.dp, end = 12.dp), style = MaterialTheme.typography.bodySmall)
}

/** A sales return against an original bill: customer, bill number, lines, preview and submit. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SalesReturnEntryScreen(onNavigateBack: () -> Unit, viewModel: SalesReturnViewModel) {
    val customers by viewModel.customers.collectAsState()
    val products by viewModel.products.collectAsState()
    // Kept as the State object instead of a delegated value so the same object can be handed to
    // the customer picker rows; reading value in the header still recomposes on change.
    val selectedCustomer = viewModel.selectedCustomer.collectAsState()
    val returnType by viewModel.returnType.collectAsState()
    val originalInvoiceNumber by viewModel.originalInvoiceNumber.collectAsState()
    val remarks by viewModel.remarks.collectAsState()
    val cartItems by viewModel.cartItems.collectAsState()
    val batches by viewModel.availableBatches.collectAsState()
    val preview by viewModel.preview.collectAsState()
    val isSubmitting by viewModel.isSubmitting.collectAsState()
    val errorMessage by viewModel.errorMessage.collectAsState()
    val successMessage by viewModel.successMessage.collectAsState()
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    // A MutableState object, not a delegate, because it is also passed to the picker row builder
    // together with the view model.
    val showCustomerPicker = remember { mutableStateOf(false) }
    // The draft line uses remember, not rememberSaveable, so it is lost when the activity is
    // re-created; the view model's cart is not affected.
    var product by remember { mutableStateOf<ProductEntity?>(null) }
    var query by remember { mutableStateOf("") }
    var batchId by remember { mutableStateOf<String?>(null) }
    var qty by remember { mutableStateOf("") }
    var rate by remember { mutableStateOf("") }

    // Each message is shown once: taken from the view model, then queued on the snackbar host.
    LaunchedEffect(errorMessage, successMessage) {
        // When both messages are set the success text wins; with neither set the effect stops
        // here.
        val message = successMessage ?: errorMessage ?: return@LaunchedEffect
        viewModel.clearMessages()
        // Clearing the messages changes this effect's keys and restarts it, which cancels its own
        // coroutine, so the snackbar (which suspends until dismissed) is launched on the screen's
        // scope instead.
        scope.launch { snackbarHostState.showSnackbar(message) }
    }
    // Keyed on the product id, so batches are fetched once for each newly chosen product; clearing
    // the product fetches nothing.
    LaunchedEffect(product?.id) { product?.let { viewModel.fetchBatchesForProduct(it.id) } }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("New Sales Return") },
                navigationIcon = { IconButton(onClick = onNavigateBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") } }
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { padding ->
        Column(
            Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text("Customer: ${selectedCustomer.value?.name ?: "-"}", Modifier.weight(1f), fontWeight = FontWeight.Bold)
                TextButton(onClick = { showCustomerPicker.value = true }) { Text("Change Customer") }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Selection compares the exact strings sent to setReturnType; any other stored
                // value leaves both chips unselected.
                FilterChip(returnType == "CASH_REFUND", { viewModel.setReturnType("CASH_REFUND") }, label = { Text("Cash Refund") })
                FilterChip(returnType == "CREDIT_NOTE", { viewModel.setReturnType("CREDIT_NOTE") }, label = { Text("Credit Note") })
            }
            OutlinedTextField(originalInvoiceNumber, viewModel::setOriginalInvoiceNumber, Modifier.fillMaxWidth(), label = { Text("Original Bill No.") }, singleLine = true)

            Text("Add Item", fontWeight = FontWeight.Bold)
            // Copied to a local val because a delegated property cannot be smart-cast, and the
            // branch below needs a non-null product.
            val p = product
            if (p == null) {
                OutlinedTextField(query, { query = it }, Modifier.fillMaxWidth(), label = { Text("Search Product") }, singleLine = true)
                // A blank query lists nothing; otherwise the first 20 products, in list order,
                // whose name contains the query ignoring case. Picking one clears the batch, so a
                // batch of the previous product is never kept.
                products.filter { query.isNotBlank() && it.name.contains(query, true) }.take(20).forEach { candidate ->
                    Text(candidate.name, Modifier.fillMaxWidth().clickable { product = candidate; batchId = null }.padding(vertical = 8.dp))
                }
            } else {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(p.name, Modifier.weight(1f), fontWeight = FontWeight.Bold)
                    TextButton(onClick = { product = null; batchId = null }) { Text("Change") }
                }
                // Picking a batch overwrites whatever is in the rate field with that batch's sales
                // rate.
                batches.forEach { b ->
                    FilterChip(batchId == b.batchId, { batchId = b.batchId; rate = b.salesRate.toString() },
                        label = { Text("${b.batchNumber} | Exp ${b.expiryDate}") })
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(qty, { qty = it }, Modifier.weight(1f), label = { Text("Return Qty") }, singleLine = true)
                    OutlinedTextField(rate, { rate = it }, Modifier.weight(1f), label = { Text("Refund Rate") }, singleLine = true)
                }
                // Nothing happens until a batch from the current list is selected. A quantity that
                // is not a whole number becomes 0, and an unreadable rate falls back to the
                // batch's sales rate. The line amount is quantity times rate, for example 3 × 12.5
                // = 37.5. The item is sent even with quantity 0, but only a positive quantity
                // resets the draft.
                OutlinedButton(onClick = {
                    val b = batches.find { it.batchId == batchId } ?: return@OutlinedButton
                    val q = qty.toIntOrNull() ?: 0
                    val r = rate.toDoubleOrNull() ?: b.salesRate
                    viewModel.addItemToCart(SalesReturnItemInput(p.id, p.name, b.batchId, b.batchNumber, b.expiryDate, q, r, p.gstRate, q * r))
                    if (q > 0) { product = null; batchId = null; qty = ""; query = "" }
                }) { Text("Add to Return") }
            }

            // Each row is built by SalesReturnItemRow from the item, the view model and the item's
            // position in the cart.
            cartItems.forEachIndexed { index, input ->
                Card(Modifier.fillMaxWidth()) { with(SalesReturnItemRow(input, viewModel, index)) { invoke() } }
            }
            // With no preview there is no totals card. Amounts use Locale.US so the decimal
            // separator is always a dot, for example 37.5 prints as 37.50.
            preview?.let { pv ->
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(12.dp)) {
                        Text("Sub Total: ₹${"%.2f".format(Locale.US, pv.subTotal)}")
                        Text("GST: ₹${"%.2f".format(Locale.US, pv.tax)}")
                        Text("Net Refund: ₹${"%.2f".format(Locale.US, pv.net)}", fontWeight = FontWeight.Bold)
                    }
                }
            }
            OutlinedTextField(remarks, viewModel::setRemarks, Modifier.fillMaxWidth(), label = { Text("Remarks") })
            // Disabled while a submit is in flight, so one tap cannot start a second.
            Button(onClick = { viewModel.submitReturn { } }, Modifier.fillMaxWidth(), enabled = !isSubmitting) { Text("Submit Return") }
        }
    }

    if (showCustomerPicker.value) {
        AlertDialog(
            onDismissRequest = { showCustomerPicker.value = false },
            title = { Text("Select Customer") },
            text = {
                val list = customers
                val row = SalesReturnEntryScreenItemContent(list, viewModel, showCustomerPicker, selectedCustomer)
                LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Items are addressed by index without keys; the row builder receives the item
                    // scope and an index into the same customer list it was given.
                    items(list.size) { row(this, it) }
                }
            },
            confirmButton = { TextButton(onClick = { showCustomerPicker.value = false }) { Text("Close") } }
        )
    }
}
