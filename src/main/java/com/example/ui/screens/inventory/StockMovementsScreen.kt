package com.example.ui.screens.inventory

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.database.ProductEntity
import kotlinx.coroutines.flow.flowOf
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** J31: pick a product, then read its stock ledger oldest first with the balance after each movement. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StockMovementsScreen(
    onNavigateBack: () -> Unit,
    viewModel: InventoryViewModel
) {
    val selectedProductId = remember { mutableStateOf<String?>(null) }
    val selectedProduct = remember { mutableStateOf<ProductEntity?>(null) }
    val searchQuery by viewModel.searchQuery.collectAsState()
    val products by viewModel.stockSummary.collectAsState()
    val movements by remember(selectedProductId.value) {
        selectedProductId.value?.let { viewModel.inventoryRepository.getStockMovementsForProduct(it) } ?: flowOf(emptyList())
    }.collectAsState(emptyList())

    LaunchedEffect(selectedProductId.value) {
        if (selectedProductId.value != null) loadSelectedProduct(viewModel.inventoryRepository, selectedProductId, selectedProduct)
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(selectedProduct.value?.name ?: "Item Ledger") },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "Back")
                    }
                },
                actions = {
                    if (selectedProductId.value != null) {
                        TextButton(onClick = { selectedProductId.value = null; selectedProduct.value = null }) { Text("Change Item") }
                    }
                }
            )
        }
    ) { padding ->
        if (selectedProductId.value == null) {
            ProductSearchList(searchQuery, viewModel::updateSearchQuery, products, { selectedProductId.value = it }, Modifier.padding(padding)) { summary ->
                Text(summary.productName, fontWeight = FontWeight.Bold, modifier = Modifier.padding(16.dp))
            }
        } else {
            // The query lists the newest movement first; the balance is run from the oldest.
            val ledger = remember(movements) {
                var balance = 0
                movements.reversed().map { detail ->
                    val netChange = detail.quantity + detail.freeQuantity
                    balance += netChange
                    MovementWithRunningBalance(detail, balance, netChange)
                }
            }
            val content = ItemWiseLedgerItemsContent(ledger)
            Column(modifier = Modifier.padding(padding).fillMaxSize()) {
                Text(
                    "Closing Stock: ${ledger.lastOrNull()?.runningBalance ?: 0}",
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium,
                    modifier = Modifier.padding(16.dp)
                )
                LazyColumn(modifier = Modifier.fillMaxSize()) {
                    items(
                        count = ledger.size,
                        key = ItemWiseLedgerItemsKey({ (it as MovementWithRunningBalance).detail.id }, ledger),
                        contentType = ItemWiseLedgerItemsContentType(NullItemLambda, ledger)
                    ) { index -> content(this, index) }
                }
            }
        }
    }
}

@Composable
fun ItemMovementLedgerCard(movement: MovementWithRunningBalance) {
    val detail = movement.detail
    Card(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(detail.movementType, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                Text(
                    if (movement.netChange > 0) "+${movement.netChange}" else "${movement.netChange}",
                    color = if (movement.netChange < 0) Color(0xFFC62828) else Color(0xFF2E7D32),
                    fontWeight = FontWeight.Bold
                )
            }
            Text(
                "${SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(Date(detail.transactionDate))}  Batch: ${detail.batchNumber}",
                style = MaterialTheme.typography.bodyMedium
            )
            if (detail.freeQuantity != 0) Text("Qty: ${detail.quantity} + Free: ${detail.freeQuantity}", style = MaterialTheme.typography.bodyMedium)
            if (detail.remarks.isNotBlank()) Text(detail.remarks, style = MaterialTheme.typography.bodySmall)
            Text("Balance: ${movement.runningBalance}", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
        }
    }
}
