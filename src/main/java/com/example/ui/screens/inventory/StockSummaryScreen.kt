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
import androidx.compose.material3.OutlinedTextField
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
import com.example.database.ProductStockSummary

/** J28: stock per product with search; a product opens its batches. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StockSummaryScreen(
    onNavigateBack: () -> Unit,
    onProductClick: (String) -> Unit,
    viewModel: InventoryViewModel
) {
    val searchQuery by viewModel.searchQuery.collectAsState()
    val stockSummary by viewModel.stockSummary.collectAsState()

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Stock Summary") },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "Back")
                    }
                }
            )
        }
    ) { padding ->
        ProductSearchList(searchQuery, viewModel::updateSearchQuery, stockSummary, onProductClick, Modifier.padding(padding)) { summary ->
            Row(
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(summary.productName, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                Text(
                    "Stock: ${summary.totalQuantity}",
                    color = if (summary.totalQuantity <= 0) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}

/** The search field over the products' stock, and a card per product that [onClick] opens; [row] fills the card. */
@Composable
internal fun ProductSearchList(
    searchQuery: String,
    onSearch: (String) -> Unit,
    items: List<ProductStockSummary>,
    onClick: (String) -> Unit,
    modifier: Modifier,
    row: @Composable (ProductStockSummary) -> Unit
) {
    Column(modifier = modifier.fillMaxSize()) {
        OutlinedTextField(
            value = searchQuery,
            onValueChange = onSearch,
            label = { Text("Search product") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth().padding(16.dp)
        )
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            items(
                count = items.size,
                key = ItemKeyLambda({ (it as ProductStockSummary).productId }, items),
                contentType = ItemContentTypeLambda(NullItemLambda, items)
            ) { index ->
                val summary = items[index]
                Card(
                    onClick = { onClick(summary.productId) },
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)
                ) { row(summary) }
            }
        }
    }
}
