package com.example.ui.screens.masters

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.example.database.CustomerLedgerEntity
import com.example.ui.components.MayaTextField
import com.example.utils.WhatsAppUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CustomerKhataScreen(onNavigateBack: () -> Unit, viewModel: CustomerKhataViewModel) {
    val customer by viewModel.customer.collectAsState()
    val company by viewModel.company.collectAsState()
    val entries by viewModel.ledgerEntries.collectAsState()
    val balance by viewModel.currentBalance.collectAsState()
    val isRecording by viewModel.isRecordingPayment.collectAsState()
    val errorMessage by viewModel.errorMessage.collectAsState()
    val successMessage by viewModel.successMessage.collectAsState()
    val context = LocalContext.current
    var showPayment by remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(customer?.name ?: "Customer Khata") },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "Back")
                    }
                },
                actions = {
                    IconButton(onClick = {
                        val c = customer ?: return@IconButton
                        // The ledger comes newest first; the statement takes its recent rows from the end of an oldest-first list.
                        val message = WhatsAppUtils.buildKhataStatementMessage(c.name, company?.businessName.orEmpty(), balance, entries.reversed())
                        WhatsAppUtils.sendWhatsAppMessage(context, c.mobile, message)
                    }) {
                        Icon(Icons.Default.Share, contentDescription = "Share Statement")
                    }
                }
            )
        }
    ) { padding ->
        Column(modifier = Modifier.padding(padding).fillMaxSize()) {
            Card(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
                Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("Current Balance", style = MaterialTheme.typography.labelMedium)
                    Text(
                        "₹${"%.2f".format(balance)}",
                        style = MaterialTheme.typography.headlineSmall,
                        fontWeight = FontWeight.Bold,
                        color = if (balance > 0) Color(0xFFC62828) else Color(0xFF2E7D32)
                    )
                    Button(onClick = { viewModel.clearMessages(); showPayment = true }, enabled = !isRecording) {
                        Text("Take Payment")
                    }
                    errorMessage?.let { Text(it, color = Color(0xFFC62828)) }
                    successMessage?.let { Text(it, color = Color(0xFF2E7D32)) }
                }
            }
            if (entries.isEmpty()) {
                Text("No transactions yet.", modifier = Modifier.padding(16.dp))
            }
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                // One read of the list for the count, the keys and the rows.
                val list = entries
                val row = CustomerKhataItemContent(list)
                items(
                    list.size,
                    key = CustomerKhataItemKey({ (it as CustomerLedgerEntity).id }, list),
                    contentType = CustomerKhataItemContentType(CustomerKhataNoContentType, list)
                ) { index -> with(row) { invoke(index) } }
            }
        }
    }

    if (showPayment) {
        PaymentDialog(
            onDismiss = { showPayment = false },
            onConfirm = { amount, mode, reference ->
                viewModel.recordPayment(amount, mode, reference)
                showPayment = false
            }
        )
    }
}

@Composable
fun KhataLedgerItem(entry: CustomerLedgerEntity) {
    val date = remember(entry.date) { SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Date(entry.date)) }
    Card(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp)) {
        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(entry.type, fontWeight = FontWeight.Bold)
                Text("$date  ${entry.referenceId}", style = MaterialTheme.typography.bodySmall, color = Color.Gray)
            }
            // A debit is udhar (owed by the customer), a credit is jama (paid in).
            if (entry.debit > 0) {
                Text("+₹${"%.2f".format(entry.debit)}", color = Color(0xFFC62828), fontWeight = FontWeight.Bold)
            } else {
                Text("-₹${"%.2f".format(entry.credit)}", color = Color(0xFF2E7D32), fontWeight = FontWeight.Bold)
            }
        }
    }
}

@Composable
private fun PaymentDialog(onDismiss: () -> Unit, onConfirm: (Double, String, String) -> Unit) {
    var amount by remember { mutableStateOf("") }
    var mode by remember { mutableStateOf("Cash") }
    var reference by remember { mutableStateOf("") }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Take Payment") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                MayaTextField(value = amount, onValueChange = { amount = it }, label = "Amount *", keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    listOf("Cash", "UPI", "Cheque").forEach { m ->
                        FilterChip(selected = mode == m, onClick = { mode = m }, label = { Text(m) })
                    }
                }
                MayaTextField(value = reference, onValueChange = { reference = it }, label = "Reference")
            }
        },
        confirmButton = {
            // The view model turns away an amount that is not above zero.
            Button(onClick = { onConfirm(amount.toDoubleOrNull() ?: 0.0, mode, reference.trim()) }) { Text("Save Payment") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } }
    )
}
