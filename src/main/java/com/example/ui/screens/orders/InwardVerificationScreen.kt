/*
 * Lets a user check a supplier's invoice against one order before its stock is taken in. The
 * order, its inward lines and its invoice are read as flows keyed on orderId, and each line card
 * reports its verify, edit, remove and map actions through callbacks. Each callback either calls
 * the view model directly or sets a piece of dialog state. Each dialog is composed after the
 * Scaffold while its state is set, and its save path calls the view model, clears its own state
 * and posts a snackbar. The edit actions show only while the order is loaded and not closed.
 * Rejecting hands onNavigateBack to the view model's reject call.
 */
package com.example.ui.screens.orders

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.database.MayaInwardVerificationEntity
import com.example.database.ProductEntity
import kotlinx.coroutines.launch

/** The supplier's invoice against one order: each line checked, edited, added or removed, then accepted into stock or rejected. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun InwardVerificationScreen(
    orderId: String,
    viewModel: DistributorOrderViewModel,
    onNavigateBack: () -> Unit
) {
    // remember(orderId) keeps each flow across recompositions and asks the view model for a new
    // one only when orderId changes. Without it, every recomposition would call the view model
    // again, and collection could restart. Until the first emission, the screen shows null or an
    // empty list.
    val order by remember(orderId) { viewModel.getOrder(orderId) }.collectAsState(null)
    val lines by remember(orderId) { viewModel.getInwardVerifications(orderId) }.collectAsState(emptyList())
    val invoice by remember(orderId) { viewModel.getInvoiceForOrder(orderId) }.collectAsState(null)
    // The product list decides whether a line's productId is in the product master, and it links
    // names typed for new lines to existing products.
    val products by viewModel.products.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // Open dialogs: the line being edited, a new line, the invoice header, the line to map, the rejection.
    var editing by remember { mutableStateOf<MayaInwardVerificationEntity?>(null) }
    var addingLine by remember { mutableStateOf(false) }
    var editingHeader by remember { mutableStateOf(false) }
    var mapping by remember { mutableStateOf<MayaInwardVerificationEntity?>(null) }
    // Each dialog below composes only while its own state is non-null or true.
    var rejecting by remember { mutableStateOf(false) }
    // A delivered or cancelled order is closed: its lines are only shown.
    val open = order != null && order?.status !in setOf("DELIVERED", "CANCELLED")

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Inward ${order?.orderNumber.orEmpty()}") },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "Back")
                    }
                }
            )
        },
        floatingActionButton = {
            if (open) FloatingActionButton(onClick = { addingLine = true }) {
                Icon(Icons.Default.Add, contentDescription = "Add Item")
            }
        },
        bottomBar = {
            if (open) Surface(tonalElevation = 3.dp) {
                // The add button, this bottom bar and every card action exist only while open is
                // true.
                Row(modifier = Modifier.fillMaxWidth().padding(12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Both bulk actions pass the view model a callback that ignores the success
                    // flag and launches a snackbar with the message on the screen's scope.
                    OutlinedButton(onClick = {
                        viewModel.confirmAllAcceptedItems(orderId) { _, msg -> scope.launch { ShowMessageSnackbar(snackbarHostState, msg).show() } }
                    }, contentPadding = PaddingValues(horizontal = 12.dp)) { Text("Verify All") }
                    Button(onClick = {
                        viewModel.acceptAndInwardOrder(orderId) { _, msg -> scope.launch { ShowMessageSnackbarCopy(snackbarHostState, msg).show() } }
                    }, modifier = Modifier.weight(1f), contentPadding = PaddingValues(horizontal = 12.dp)) { Text("Accept & Inward") }
                    // Rejecting needs an invoice, so the button stays hidden until one has
                    // arrived.
                    if (invoice != null) TextButton(onClick = { rejecting = true }) { Text("Reject", color = Color(0xFFC62828)) }
                }
            }
        },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { padding ->
        LazyColumn(modifier = Modifier.padding(padding).fillMaxSize()) {
            // The header reads the nullable invoice. With no invoice it shows "not received", an
            // empty date and a total of 0.00, and its edit icon appears only while the order is
            // open and an invoice exists.
            item {
                Card(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)) {
                    Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                        Column(modifier = Modifier.weight(1f)) {
                            Text("Invoice: ${invoice?.invoiceNumber ?: "not received"}", fontWeight = FontWeight.Bold)
                            Text("Date: ${invoice?.invoiceDate.orEmpty()} • Total: ₹${"%.2f".format(invoice?.totalAmount ?: 0.0)}")
                            Text("Order status: ${order?.status.orEmpty()}", style = MaterialTheme.typography.bodySmall)
                        }
                        if (open && invoice != null) IconButton(onClick = { editingHeader = true }) {
                            Icon(Icons.Default.Edit, contentDescription = "Edit Invoice")
                        }
                    }
                }
            }
            // Lines are keyed by id, so a card keeps its place as lines are added or removed.
            // known scans the whole product list for a matching id once per line.
            items(lines, key = { it.id }) { line ->
                InwardLineCard(
                    line = line,
                    open = open,
                    known = products.any { it.id == line.productId },
                    onVerifiedChange = { viewModel.updateInwardItem(line, line.receivedQty, it, line.remarks) },
                    onEdit = { editing = line },
                    onRemove = {
                        viewModel.deleteInwardItem(line)
                        scope.launch { RemovedItemSnackbar(snackbarHostState).show() }
                    },
                    onMap = { mapping = line }
                )
            }
        }
    }

    // Saving replaces the whole line through the view model, closes the dialog, and then shows a
    // snackbar built from the edited line.
    editing?.let { line ->
        InwardLineDialog(title = "Edit ${line.productName}", line = line, onDismiss = { editing = null }) { edited ->
            viewModel.updateInwardItemFull(edited)
            editing = null
            scope.launch { UpdatedItemSnackbar(snackbarHostState, edited).show() }
        }
    }
    // A new line can be added only once the order has loaded, because the line takes the order's
    // distributor.
    if (addingLine) order?.let { current ->
        InwardLineDialog(title = "Add Item", line = null, onDismiss = { addingLine = false }) { entered ->
            // A name that the product master knows is linked to that product (and its GST rate); any other stays to be mapped.
            val known = products.firstOrNull { it.name.equals(entered.productName, ignoreCase = true) }
            // copy fills in the order, supplier, invoice and product fields that the dialog left
            // blank. While no invoice exists, the invoice number falls back to the order number,
            // so an order numbered PO-7 gives invoiceNumber PO-7. An unmatched name keeps an empty
            // productId and its entered GST rate, so its card later offers Add to Item Master.
            val newItem = entered.copy(
                orderId = orderId, supplierId = current.distributorId,
                invoiceNumber = invoice?.invoiceNumber ?: current.orderNumber,
                productId = known?.id.orEmpty(), gstRate = known?.gstRate ?: entered.gstRate
            )
            viewModel.addInwardItem(newItem)
            addingLine = false
            scope.launch { AddedItemSnackbar(snackbarHostState, newItem).show() }
        }
    }
    // The header fields start from the current invoice. Because remember sits inside this block,
    // they are reseeded each time the dialog opens.
    if (editingHeader) invoice?.let { current ->
        var number by remember { mutableStateOf(current.invoiceNumber) }
        var date by remember { mutableStateOf(current.invoiceDate) }
        AlertDialog(
            onDismissRequest = { editingHeader = false },
            title = { Text("Invoice Details") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(value = number, onValueChange = { number = it }, label = { Text("Invoice Number") }, singleLine = true)
                    OutlinedTextField(value = date, onValueChange = { date = it }, label = { Text("Invoice Date") }, singleLine = true)
                }
            },
            confirmButton = {
                Button(onClick = {
                    if (number.isNotBlank() && date.isNotBlank()) {
                        // Save does nothing while either field is blank, and both values are
                        // trimmed before the update.
                        viewModel.updateInvoiceHeader(orderId, number.trim(), date.trim())
                        editingHeader = false
                        scope.launch { InvoiceUpdatedSnackbar(snackbarHostState).show() }
                    }
                }) { Text("Save") }
            },
            dismissButton = { TextButton(onClick = { editingHeader = false }) { Text("Cancel") } }
        )
    }
    // The product name starts as the line's name, and is reseeded each time a line is chosen for
    // mapping.
    mapping?.let { line ->
        var name by remember { mutableStateOf(line.productName) }
        AlertDialog(
            onDismissRequest = { mapping = null },
            title = { Text("Add to Item Master") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The code shows "-" when the line's productId is blank.
                    Text("Code ${line.productId.ifBlank { "-" }} • MRP ₹${line.mrp} • Rate ₹${line.invoicedRate} • GST ${line.gstRate}%")
                    OutlinedTextField(value = name, onValueChange = { name = it }, label = { Text("Product Name") }, singleLine = true)
                }
            },
            confirmButton = {
                Button(onClick = {
                    if (name.isNotBlank()) {
                        // A new product is built from the invoice line. The line's productId
                        // becomes the barcode, the invoiced rate fills PTR, PTS and the purchase
                        // rate, the MRP also serves as the sales rate, and the stock limits start
                        // at zero.
                        val product = ProductEntity(
                            name = name.trim(), shortName = "", barcode = line.productId, hsnCode = "", gstRate = line.gstRate,
                            manufacturerId = null, brand = "", composition = "", categoryId = null, unitId = null, packSize = "",
                            mrp = line.mrp, ptr = line.invoicedRate, pts = line.invoicedRate, purchaseRate = line.invoicedRate,
                            salesRate = line.mrp, minStock = 0, maxStock = 0, reorderLevel = 0
                        )
                        // The dialog closes before the view model call. The line is passed with
                        // the trimmed name so that it matches the product, and the snackbar waits
                        // for the view model's completion callback.
                        mapping = null
                        viewModel.addInvoiceItemToMaster(line.copy(productName = product.name), product) {
                            scope.launch { ProductMappedSnackbar(snackbarHostState, product).show() }
                        }
                    }
                }) { Text("Save") }
            },
            dismissButton = { TextButton(onClick = { mapping = null }) { Text("Cancel") } }
        )
    }
    if (rejecting) {
        // The reason starts empty each time, because remember sits inside the if.
        var reason by remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { rejecting = false },
            title = { Text("Reject Order") },
            text = { OutlinedTextField(value = reason, onValueChange = { reason = it }, label = { Text("Reason") }, singleLine = true) },
            confirmButton = {
                Button(onClick = {
                    if (reason.isNotBlank()) {
                        // A blank reason keeps the dialog open. onNavigateBack is handed to the
                        // view model, not called here.
                        rejecting = false
                        viewModel.rejectEntireOrder(orderId, reason.trim(), onNavigateBack)
                    }
                }) { Text("Reject Invoice") }
            },
            dismissButton = { TextButton(onClick = { rejecting = false }) { Text("Cancel") } }
        )
    }
}

/**
 * This card shows one inward line, using its productId as the title when productName is blank. The
 * edit and remove icons show only while the order is open, and the checkbox is disabled otherwise.
 * Add to Item Master also needs the product to be unknown.
 */
@Composable
fun InwardLineCard(
    line: MayaInwardVerificationEntity,
    open: Boolean,
    known: Boolean,
    onVerifiedChange: (Boolean) -> Unit,
    onEdit: () -> Unit,
    onRemove: () -> Unit,
    onMap: () -> Unit
) {
    val name = line.productName.ifBlank { line.productId }
    Card(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(name, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                if (open) {
                    IconButton(onClick = onEdit) { Icon(Icons.Default.Edit, contentDescription = "Edit $name", tint = Color(0xFF0288D1)) }
                    IconButton(onClick = onRemove) { Icon(Icons.Default.Delete, contentDescription = "Remove $name", tint = Color(0xFFC62828)) }
                }
            }
            // For example: Ordered 10 • Invoiced 10 (free 2) • Received 9.
            Text("Ordered ${line.orderedQty} • Invoiced ${line.invoicedQty} (free ${line.freeQty}) • Received ${line.receivedQty}")
            Text("Batch: ${line.batchNumber.ifBlank { "-" }} • Exp: ${line.expiryDate.ifBlank { "-" }}")
            Text("Rate ₹${line.invoicedRate} • MRP ₹${line.mrp} • GST ${line.gstRate}%", style = MaterialTheme.typography.bodySmall)
            if (line.remarks.isNotBlank()) Text(line.remarks, style = MaterialTheme.typography.bodySmall)
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(checked = line.isVerified, onCheckedChange = onVerifiedChange, enabled = open)
                Text("Verified", modifier = Modifier.weight(1f))
                if (!known && open) TextButton(onClick = onMap) { Text("Add to Item Master") }
            }
        }
    }
}

/**
 * Edits a line's received quantity, batch, expiry, MRP and remarks; with no line, takes a new line's
 * product name, quantity and rate as well. A blank name or an unreadable number leaves it open.
 */
@Composable
fun InwardLineDialog(
    title: String,
    line: MayaInwardVerificationEntity?,
    onDismiss: () -> Unit,
    onSave: (MayaInwardVerificationEntity) -> Unit
) {
    // These fields are remembered once per dialog. The dialog leaves composition when it closes,
    // so each opening seeds the fields from the line it is given. Name and rate start empty,
    // because only a new line shows them.
    var name by remember { mutableStateOf("") }
    var qtyText by remember { mutableStateOf(line?.receivedQty?.toString().orEmpty()) }
    var rateText by remember { mutableStateOf("") }
    var batch by remember { mutableStateOf(line?.batchNumber.orEmpty()) }
    var expiry by remember { mutableStateOf(line?.expiryDate.orEmpty()) }
    var mrpText by remember { mutableStateOf(line?.mrp?.toString().orEmpty()) }
    var remarks by remember { mutableStateOf(line?.remarks.orEmpty()) }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                if (line == null) OutlinedTextField(value = name, onValueChange = { name = it }, label = { Text("Product Name") }, singleLine = true)
                OutlinedTextField(value = qtyText, onValueChange = { qtyText = it }, label = { Text("Received Qty") }, singleLine = true)
                if (line == null) OutlinedTextField(value = rateText, onValueChange = { rateText = it }, label = { Text("Rate") }, singleLine = true)
                OutlinedTextField(value = batch, onValueChange = { batch = it }, label = { Text("Batch") }, singleLine = true)
                OutlinedTextField(value = expiry, onValueChange = { expiry = it }, label = { Text("Expiry (MM/yyyy)") }, singleLine = true)
                OutlinedTextField(value = mrpText, onValueChange = { mrpText = it }, label = { Text("MRP") }, singleLine = true)
                OutlinedTextField(value = remarks, onValueChange = { remarks = it }, label = { Text("Remarks") }, singleLine = true)
            }
        },
        confirmButton = {
            Button(onClick = {
                val qty = qtyText.trim().toIntOrNull()
                val mrp = mrpText.trim().toDoubleOrNull()
                val rate = if (line == null) rateText.trim().toDoubleOrNull() else line.invoicedRate
                if (qty != null && qty >= 0 && mrp != null && rate != null && (line != null || name.isNotBlank())) {
                    // The check before this needs a whole number of zero or more for the quantity,
                    // and a number for the MRP. An edited line keeps its invoiced rate, while a
                    // new line also needs a numeric rate and a non-blank name. A new line gets
                    // ordered 0, and invoiced, received and billed all equal to qty. Its agreed
                    // rate equals the rate, and its net amount is qty times rate, so 12 at 8.5
                    // gives 102.0. Its ids are left blank for the caller to fill.
                    onSave(
                        line?.copy(receivedQty = qty, batchNumber = batch.trim(), expiryDate = expiry.trim(), mrp = mrp, remarks = remarks.trim())
                            ?: MayaInwardVerificationEntity(
                                orderId = "", supplierId = "", invoiceNumber = "", productId = "", productName = name.trim(),
                                orderedQty = 0, invoicedQty = qty, receivedQty = qty, invoicedRate = rate, agreedRate = rate,
                                netAmount = qty * rate, batchNumber = batch.trim(), expiryDate = expiry.trim(), mrp = mrp,
                                billedQty = qty, remarks = remarks.trim()
                            )
                    )
                }
            }) { Text("Save") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } }
    )
}
