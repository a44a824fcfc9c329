package com.example.ui.screens.orders

import androidx.compose.foundation.clickable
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.example.database.ProductEntity
import com.example.database.SupplierEntity
import com.example.utils.MayaConnectId

/** A purchase order to one distributor: its cart (quantity and scheme a line) and remarks, sent through Maya Connect. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CreateOrderScreen(
    viewModel: DistributorOrderViewModel,
    onNavigateBack: () -> Unit,
    onOrderComplete: () -> Unit
) {
    val suppliers by viewModel.suppliers.collectAsState()
    val products by viewModel.products.collectAsState()
    val cart by viewModel.cart.collectAsState()
    val isSubmitting by viewModel.isSubmitting.collectAsState()
    val result by viewModel.submittedOrderResult.collectAsState()
    // Only suppliers with a Maya Connect ID can receive an order.
    val distributors = suppliers.filter { MayaConnectId.isValid(it.mayaConnectId) }
    var distributor by remember { mutableStateOf<SupplierEntity?>(null) }
    var pickDistributor by remember { mutableStateOf(false) }
    var query by remember { mutableStateOf("") }
    var remarks by remember { mutableStateOf("") }
    var adding by remember { mutableStateOf<ProductEntity?>(null) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Create Order") },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "Back")
                    }
                }
            )
        },
        bottomBar = {
            Surface(tonalElevation = 3.dp) {
                Column(modifier = Modifier.padding(16.dp)) {
                    OutlinedTextField(
                        value = remarks,
                        onValueChange = { remarks = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Remarks") },
                        singleLine = true
                    )
                    Row(modifier = Modifier.fillMaxWidth().padding(top = 8.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                        Text("Total: ₹${"%.2f".format(cart.sumOf { it.totalAmount })}", fontWeight = FontWeight.Bold)
                        Button(
                            onClick = { distributor?.let { viewModel.submitOrder(it, remarks.trim()) } },
                            enabled = distributor != null && cart.isNotEmpty() && !isSubmitting
                        ) {
                            Text(if (isSubmitting) "Sending..." else "Send Order")
                        }
                    }
                }
            }
        }
    ) { padding ->
        LazyColumn(modifier = Modifier.padding(padding).fillMaxSize()) {
            item {
                Box(modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
                    OutlinedButton(onClick = { pickDistributor = true }, modifier = Modifier.fillMaxWidth()) {
                        Text(distributor?.let { "Distributor: ${it.name}" } ?: "Select Distributor")
                    }
                    DropdownMenu(expanded = pickDistributor, onDismissRequest = { pickDistributor = false }) {
                        if (distributors.isEmpty()) {
                            DropdownMenuItem(text = { Text("No supplier has a Maya Connect ID") }, onClick = { pickDistributor = false })
                        }
                        distributors.forEach { supplier ->
                            DropdownMenuItem(
                                text = { Text("${supplier.name} (${supplier.mayaConnectId})") },
                                onClick = { distributor = supplier; pickDistributor = false }
                            )
                        }
                    }
                }
            }
            if (cart.isNotEmpty()) {
                item { Text("Cart (${cart.size})", fontWeight = FontWeight.Bold, modifier = Modifier.padding(horizontal = 16.dp)) }
                items(cart) { line ->
                    Card(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp)) {
                        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                            Column(modifier = Modifier.weight(1f)) {
                                Text(line.product.name, fontWeight = FontWeight.Bold)
                                Text(
                                    "${line.quantity} × ₹${line.rate}" + (if (line.scheme.isNotBlank()) " • Scheme ${line.scheme}" else "") +
                                        " = ₹${"%.2f".format(line.totalAmount)}",
                                    style = MaterialTheme.typography.bodyMedium
                                )
                            }
                            IconButton(onClick = { viewModel.removeFromCart(line.product.id) }) {
                                Icon(Icons.Default.Delete, contentDescription = "Remove ${line.product.name}")
                            }
                        }
                    }
                }
            }
            item {
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it },
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                    label = { Text("Search products") },
                    singleLine = true
                )
            }
            items(products.filter { it.name.contains(query.trim(), ignoreCase = true) }) { product ->
                Row(
                    modifier = Modifier.fillMaxWidth().clickable { adding = product }.padding(horizontal = 16.dp, vertical = 10.dp),
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    Text(product.name)
                    Text("₹${product.purchaseRate}", color = MaterialTheme.colorScheme.primary)
                }
            }
        }
    }

    adding?.let { product ->
        val inCart = cart.firstOrNull { it.product.id == product.id }
        var qtyText by remember { mutableStateOf(inCart?.quantity?.toString().orEmpty()) }
        var scheme by remember { mutableStateOf(inCart?.scheme.orEmpty()) }
        AlertDialog(
            onDismissRequest = { adding = null },
            title = { Text(product.name) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(
                        value = qtyText,
                        onValueChange = { qtyText = it },
                        label = { Text("Quantity") },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        singleLine = true
                    )
                    OutlinedTextField(value = scheme, onValueChange = { scheme = it }, label = { Text("Scheme (e.g. 10+1)") }, singleLine = true)
                }
            },
            // A blank, unreadable or non-positive quantity leaves the dialog open.
            confirmButton = {
                Button(onClick = {
                    val qty = qtyText.trim().toIntOrNull() ?: 0
                    if (qty > 0) {
                        viewModel.addToCart(product, qty, scheme.trim())
                        adding = null
                    }
                }) { Text("Add to Cart") }
            },
            dismissButton = { TextButton(onClick = { adding = null }) { Text("Cancel") } }
        )
    }

    result?.let { sent ->
        AlertDialog(
            onDismissRequest = {},
            title = { Text(if (sent.erpSyncStatus == "SYNCED") "Order Sent" else "Order Saved") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text("Order: ${sent.orderNumber}", fontWeight = FontWeight.Bold)
                    Text("Distributor: ${sent.distributorName}")
                    Text("Items: ${sent.itemCount} • Total: ₹${"%.2f".format(sent.totalAmount)}")
                    Text("ERP: ${sent.erpSyncStatus}" + (sent.erpAckToken?.let { " • Ref $it" } ?: ""))
                    Text(sent.message, style = MaterialTheme.typography.bodySmall)
                }
            },
            confirmButton = { Button(onClick = { viewModel.dismissSuccessDialog(onOrderComplete) }) { Text("OK") } }
        )
    }
}
