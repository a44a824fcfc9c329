package com.example.ui.screens.purchase

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Posted purchase invoices; a tap opens one for edit or delete. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PurchaseListScreen(
    onNavigateBack: () -> Unit,
    onNewPurchase: () -> Unit,
    onOpenReturns: () -> Unit,
    onOpenInvoice: (String) -> Unit,
    viewModel: PurchaseViewModel
) {
    val invoices by viewModel.invoices.collectAsState()

    Scaffold(
        topBar = {
            TopAppBar(
                title = purchaseListTitle,
                navigationIcon = { IconButton(onClick = onNavigateBack, content = purchaseListBackIcon) },
                actions = { IconButton(onClick = onOpenReturns, content = purchaseReturnsIcon) }
            )
        },
        floatingActionButton = { FloatingActionButton(onClick = onNewPurchase, content = newPurchaseIcon) }
    ) { padding ->
        if (invoices.isEmpty()) {
            Box(modifier = Modifier.padding(padding).fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("No purchase invoices yet. Tap + to enter one.")
            }
        } else {
            LazyColumn(modifier = Modifier.padding(padding).fillMaxSize()) {
                items(invoices, key = { it.id }) { invoice ->
                    Card(
                        onClick = { onOpenInvoice(invoice.id) },
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)
                    ) {
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(16.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Column(modifier = Modifier.weight(1f)) {
                                Text("Bill: ${invoice.invoiceNumber}", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                                Text(invoice.supplierName, style = MaterialTheme.typography.bodyMedium)
                                Text(
                                    "${SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Date(invoice.invoiceDate))} | ${invoice.status}",
                                    style = MaterialTheme.typography.bodySmall
                                )
                            }
                            Text(
                                "₹${String.format(Locale.US, "%.2f", invoice.netAmount)}",
                                color = MaterialTheme.colorScheme.primary,
                                fontWeight = FontWeight.Bold,
                                style = MaterialTheme.typography.titleMedium
                            )
                        }
                    }
                }
            }
        }
    }
}
