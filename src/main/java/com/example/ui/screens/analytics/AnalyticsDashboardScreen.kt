/*
 * Draws the analytics dashboard from three StateFlows on AnalyticsViewModel and recomposes
 * whenever any of them emits. One LazyColumn holds the sections in order: a card of four business
 * totals, a daily sales bar chart and one card per top-selling product. Each bar in the chart is
 * scaled against the largest day in the trend list, and all amounts are shown in rupees with two
 * decimals.
 */
package com.example.ui.screens.analytics

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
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

/** J43: business summary, the last 7 days of sales and the top selling products. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AnalyticsDashboardScreen(
    onNavigateBack: () -> Unit,
    viewModel: AnalyticsViewModel
) {
    val summary by viewModel.businessSummary.collectAsState()
    val trend by viewModel.dailySalesTrend.collectAsState()
    val topProducts by viewModel.topSellingProducts.collectAsState()

    Scaffold(
        topBar = {
            TopAppBar(
                title = analyticsTopBarTitle,
                navigationIcon = { IconButton(onClick = onNavigateBack, content = analyticsBackIcon) }
            )
        }
    ) { padding ->
        LazyColumn(modifier = Modifier.padding(padding).fillMaxSize().padding(horizontal = 16.dp)) {
            item {
                Card(modifier = Modifier.fillMaxWidth()) {
                    Column(modifier = Modifier.padding(16.dp)) {
                        Text("Business Summary", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
                        // A null summary shows every total as ₹0.00.
                        SummaryRow("Net Sales", summary?.totalSalesValue ?: 0.0)
                        SummaryRow("Net Purchases", summary?.totalPurchaseValue ?: 0.0)
                        SummaryRow("Receivables", summary?.totalOutstandingReceive ?: 0.0)
                        SummaryRow("Payables", summary?.totalOutstandingPay ?: 0.0)
                    }
                }
            }
            item(content = smallItemSpacer)
            item { Text("Sales - Last 7 Days", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge) }
            // maxSales is the largest totalSales, or 1.0 when the list is empty or no day is above
            // zero, so the division below never divides by zero. For example, days of 500 and 250
            // give bar fractions of 1.0 and 0.5.
            val maxSales = trend.maxOfOrNull { it.totalSales }?.takeIf { it > 0 } ?: 1.0
            // Each dateString must be unique within trend, because LazyColumn item keys must not
            // repeat.
            items(trend, key = { it.dateString }) { day ->
                Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(day.dateString, modifier = Modifier.width(96.dp))
                    // The weighted Box takes the row width left between the fixed 96 dp date label
                    // and the amount text, and the bar fills a fraction of that space.
                    Box(modifier = Modifier.weight(1f)) {
                        Box(
                            Modifier.fillMaxWidth((day.totalSales / maxSales).toFloat()).height(12.dp)
                                .background(MaterialTheme.colorScheme.primary)
                        )
                    }
                    // "%.2f" formats with the default locale, so the decimal separator follows the
                    // device settings.
                    Text("₹${"%.2f".format(day.totalSales)}", modifier = Modifier.padding(start = 8.dp))
                }
            }
            item(content = topSellingProductsHeader)
            // With no top products a single placeholder item is added, and the items call below
            // then adds nothing.
            if (topProducts.isEmpty()) item(content = noProductSalesText)
            // No key is given, so these cards are identified by their position in the list.
            items(topProducts) { product ->
                Card(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                    Row(modifier = Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.SpaceBetween) {
                        Column {
                            Text(product.productName, fontWeight = FontWeight.Bold)
                            Text("Qty: ${product.totalQuantity}", style = MaterialTheme.typography.bodySmall)
                        }
                        Text("₹${"%.2f".format(product.totalRevenue)}", fontWeight = FontWeight.Bold)
                    }
                }
            }
            item(content = bottomItemSpacer)
        }
    }
}

/**
 * The label sits on the left and the bold amount on the right, with the rupee sign and two
 * decimals.
 */
@Composable
private fun SummaryRow(label: String, amount: Double) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label)
        Text("₹${"%.2f".format(amount)}", fontWeight = FontWeight.Bold)
    }
}
