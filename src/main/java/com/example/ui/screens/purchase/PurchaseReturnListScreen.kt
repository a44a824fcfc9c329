package com.example.ui.screens.purchase

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.database.PurchaseReturnItemWithProduct
import com.example.database.PurchaseReturnWithSupplier
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Purchase returns with search, their items, and delete (which puts the stock back). */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PurchaseReturnListScreen(
    onNavigateBack: () -> Unit,
    onNewReturn: () -> Unit,
    viewModel: PurchaseReturnViewModel
) {
    val returns by viewModel.returns.collectAsState()
    val errorMessage by viewModel.errorMessage.collectAsState()
    val successMessage by viewModel.successMessage.collectAsState()
    val coroutineScope = rememberCoroutineScope()
    var query by remember { mutableStateOf("") }
    val selectedReturnForDetails = remember { mutableStateOf<PurchaseReturnWithSupplier?>(null) }
    val isLoadingDetails = remember { mutableStateOf(false) }
    val returnDetailsItems = remember { mutableStateOf<List<PurchaseReturnItemWithProduct>>(emptyList()) }
    val returnToDelete = remember { mutableStateOf<PurchaseReturnWithSupplier?>(null) }
    val filtered = returns.filter {
        query.isBlank() || it.supplierName.contains(query, true) || it.returnNumber.contains(query, true) || it.originalInvoiceNumber.contains(query, true)
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = ComposableSingletonsPurchaseReturnListScreen.lambda_1635235272,
                navigationIcon = { IconButton(onClick = onNavigateBack, content = ComposableSingletonsPurchaseReturnListScreen.lambda_1363409367) }
            )
        },
        floatingActionButton = {
            ExtendedFloatingActionButton(
                onClick = onNewReturn,
                text = ComposableSingletonsPurchaseReturnListScreen.lambda_82372419,
                icon = ComposableSingletonsPurchaseReturnListScreen.lambda_1686376292
            )
        }
    ) { padding ->
        Column(modifier = Modifier.padding(padding).fillMaxSize()) {
            OutlinedTextField(
                value = query,
                onValueChange = { query = it },
                placeholder = { Text("Search supplier, return or bill no.") },
                leadingIcon = ComposableSingletonsPurchaseReturnListScreen.lambda_464552493,
                trailingIcon = {
                    if (query.isNotEmpty()) IconButton(onClick = { query = "" }, content = ComposableSingletonsPurchaseReturnListScreen.lambda_416090246)
                },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)
            )
            (errorMessage ?: successMessage)?.let {
                Text(
                    it,
                    color = if (errorMessage != null) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary,
                    modifier = Modifier.padding(horizontal = 16.dp)
                )
            }
            if (filtered.isEmpty()) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text("No purchase returns found.")
                }
            } else {
                LazyColumn(modifier = Modifier.fillMaxSize()) {
                    items(
                        filtered.size,
                        key = IndexedItemKey({ it.id }, filtered),
                        contentType = IndexedItemContentType(NullItemContentType, filtered)
                    ) { index ->
                        PurchaseReturnItemContent(
                            filtered, coroutineScope, viewModel, selectedReturnForDetails,
                            isLoadingDetails, returnDetailsItems, returnToDelete
                        ).invoke(this, index)
                    }
                }
            }
        }
    }

    selectedReturnForDetails.value?.let { ret ->
        AlertDialog(
            onDismissRequest = { selectedReturnForDetails.value = null },
            title = { Text(ret.returnNumber) },
            text = {
                if (isLoadingDetails.value) {
                    CircularProgressIndicator()
                } else {
                    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        returnDetailsItems.value.forEach { item ->
                            Column {
                                Text(item.productName, fontWeight = FontWeight.Bold)
                                Text(
                                    "Batch ${item.batchNumber} | ${item.quantity} × ₹${String.format(Locale.US, "%.2f", item.returnRate)} | ₹${String.format(Locale.US, "%.2f", item.netAmount)}",
                                    style = MaterialTheme.typography.bodySmall
                                )
                            }
                        }
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = { selectedReturnForDetails.value = null }, content = ComposableSingletonsPurchaseReturnListScreen.lambda_1417968808)
            }
        )
    }

    returnToDelete.value?.let { ret ->
        AlertDialog(
            onDismissRequest = { returnToDelete.value = null },
            title = { Text("Delete ${ret.returnNumber}?") },
            text = ComposableSingletonsPurchaseReturnListScreen.lambda_991880265,
            confirmButton = {
                TextButton(
                    onClick = {
                        viewModel.clearMessages()
                        viewModel.deleteReturn(ret.id) {}
                        returnToDelete.value = null
                    },
                    content = ComposableSingletonsPurchaseReturnListScreen.lambda_586004908
                )
            },
            dismissButton = {
                TextButton(onClick = { returnToDelete.value = null }, content = ComposableSingletonsPurchaseReturnListScreen.lambda_1386654083)
            }
        )
    }
}

/** One purchase return: number, supplier, original bill, type and amount, with items and delete. */
@Composable
fun PurchaseReturnCard(ret: PurchaseReturnWithSupplier, onDetails: () -> Unit, onDelete: () -> Unit) {
    Card(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(ret.returnNumber, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                Text(
                    "₹${String.format(Locale.US, "%.2f", ret.netAmount)}",
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium
                )
            }
            Text(ret.supplierName, style = MaterialTheme.typography.bodyMedium)
            Text(
                "Bill: ${ret.originalInvoiceNumber} | ${SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Date(ret.returnDate))} | ${ret.returnType}",
                style = MaterialTheme.typography.bodySmall
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedButton(onClick = onDetails, content = ComposableSingletonsPurchaseReturnListScreen.lambda_1228076069)
                IconButton(onClick = onDelete, content = ComposableSingletonsPurchaseReturnListScreen.lambda_315773317)
            }
        }
    }
}
