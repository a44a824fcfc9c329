/*
 * Lists sales returns from SalesReturnViewModel, filters them locally with a search box, and hosts
 * two dialogs driven by shared state holders. The row builder receives those holders along with
 * the scope and view model. Setting selectedReturnForDetails opens the items dialog, which shows a
 * spinner while isLoadingDetails is true and returnDetailsItems otherwise. Setting returnToDelete
 * opens the delete confirmation. SalesReturnCard draws one return and leaves both of its actions
 * to callbacks from the caller, and each view model message is shown once in a snackbar.
 */
package com.example.ui.screens.sales

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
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
import com.example.database.SalesReturnItemWithProduct
import com.example.database.SalesReturnWithCustomer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

/** One sales return: number, customer, original bill, type and amount, with its items and delete buttons. */
@Composable
fun SalesReturnCard(returnWithCustomer: SalesReturnWithCustomer, onDetails: () -> Unit, onDelete: () -> Unit) {
    Card(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)) {
        Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(returnWithCustomer.returnNumber, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                Text(returnWithCustomer.customerName)
                // The return date is in epoch milliseconds and is formatted as day/month/year in
                // the device's time zone; for example 0 in a UTC zone prints 01/01/1970.
                Text(
                    "${SimpleDateFormat("dd/MM/yyyy", Locale.US).format(Date(returnWithCustomer.returnDate))} | Bill ${returnWithCustomer.originalInvoiceNumber} | ${returnWithCustomer.returnType}",
                    style = MaterialTheme.typography.bodySmall
                )
                // Two decimals with a dot separator, whatever the device locale.
                Text("₹${"%.2f".format(Locale.US, returnWithCustomer.netAmount)}", fontWeight = FontWeight.Bold)
            }
            // Both buttons only call the caller's callbacks; the card holds no state of its own.
            OutlinedButton(onClick = onDetails, content = itemsLabelLambda)
            IconButton(onClick = onDelete, content = deleteIconLambda)
        }
    }
}

/** The sales returns: search, view a return's items, delete one (stock and khata are reverted). */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SalesReturnListScreen(onNavigateBack: () -> Unit, onNewReturn: () -> Unit, viewModel: SalesReturnViewModel) {
    val returns by viewModel.returns.collectAsState()
    val errorMessage by viewModel.errorMessage.collectAsState()
    val successMessage by viewModel.successMessage.collectAsState()
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    var query by remember { mutableStateOf("") }
    // These four are MutableState objects rather than delegates because the row builder receives
    // them and the dialogs below read them.
    val selectedReturnForDetails = remember { mutableStateOf<SalesReturnWithCustomer?>(null) }
    val isLoadingDetails = remember { mutableStateOf(false) }
    val returnDetailsItems = remember { mutableStateOf<List<SalesReturnItemWithProduct>>(emptyList()) }
    val returnToDelete = remember { mutableStateOf<SalesReturnWithCustomer?>(null) }

    // Each message is shown once: taken from the view model, then queued on the snackbar host.
    LaunchedEffect(errorMessage, successMessage) {
        // Success wins over error; with neither set nothing is shown.
        val message = successMessage ?: errorMessage ?: return@LaunchedEffect
        viewModel.clearMessages()
        // Launched on the screen's scope because clearing the messages restarts this effect and
        // would cancel a snackbar shown from the effect's own coroutine.
        scope.launch { snackbarHostState.showSnackbar(message) }
    }
    // Recomputed on every recomposition. A blank query keeps every return; otherwise a return is
    // kept when its return number, customer name or original bill number contains the query
    // ignoring case, so "inv" matches a bill "INV-12".
    val shown = returns.filter {
        query.isBlank() || it.returnNumber.contains(query, true) || it.customerName.contains(query, true) || it.originalInvoiceNumber.contains(query, true)
    }

    Scaffold(
        topBar = { TopAppBar(title = headerLambda, navigationIcon = { IconButton(onClick = onNavigateBack, content = backIconLambda) }) },
        floatingActionButton = { ExtendedFloatingActionButton(text = newReturnTextLambda, icon = addIconLambda, onClick = onNewReturn) },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { padding ->
        Column(Modifier.padding(padding).fillMaxSize()) {
            OutlinedTextField(
                value = query,
                onValueChange = { query = it },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                placeholder = { Text("Search return, customer or bill") },
                leadingIcon = searchIconLambda,
                trailingIcon = { if (query.isNotEmpty()) IconButton(onClick = { query = "" }, content = clearIconLambda) },
                singleLine = true
            )
            // Shown both when there are no returns at all and when the search matches none.
            if (shown.isEmpty()) Text("No sales returns yet.", Modifier.padding(16.dp))
            val itemContent = SalesReturnItemsContent(shown, scope, viewModel, selectedReturnForDetails, isLoadingDetails, returnDetailsItems, returnToDelete)
            LazyColumn(Modifier.fillMaxSize()) {
                // Rows are keyed by return id so their state follows the return when the filter
                // changes; LazyColumn requires these ids to be unique.
                items(
                    count = shown.size,
                    key = SalesReturnItemsKeyAdapter({ (it as SalesReturnWithCustomer).id }, shown),
                    contentType = SalesReturnItemsContentTypeAdapter(SalesReturnItemsDefaultKey, shown)
                ) { itemContent(this, it) }
            }
        }
    }

    selectedReturnForDetails.value?.let { ret ->
        AlertDialog(
            onDismissRequest = { selectedReturnForDetails.value = null },
            title = { Text("${ret.returnNumber} items") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Item lines appear only once loading has ended. Each line's total is the
                    // item's stored net amount, not recomputed here from quantity and rate.
                    if (isLoadingDetails.value) CircularProgressIndicator()
                    else returnDetailsItems.value.forEach {
                        Text("${it.productName} | Batch ${it.batchNumber} | ${it.quantity} × ₹${"%.2f".format(Locale.US, it.refundRate)} = ₹${"%.2f".format(Locale.US, it.netAmount)}")
                    }
                }
            },
            confirmButton = { TextButton(onClick = { selectedReturnForDetails.value = null }, content = closeLambda) }
        )
    }
    // Confirm clears the state first, so the dialog closes at once, and deleteReturn runs with an
    // empty completion callback.
    returnToDelete.value?.let { ret ->
        AlertDialog(
            onDismissRequest = { returnToDelete.value = null },
            title = { Text("Delete ${ret.returnNumber}?") },
            text = confirmDeleteLambda,
            confirmButton = { TextButton(onClick = { returnToDelete.value = null; viewModel.deleteReturn(ret.id) {} }, content = deleteRevertLambda) },
            dismissButton = { TextButton(onClick = { returnToDelete.value = null }, content = cancelLambda) }
        )
    }
}
