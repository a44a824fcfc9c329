/*
 * Shows the financial reports from FinancialReportsViewModel in four tabs: GST, HSN, Day Book and
 * P&L. Every report StateFlow is collected up front, so changing tabs only changes which rows the
 * LazyColumn builds. Tapping a period chip calls setPeriod. The GST, slab, HSN, B2B/B2C and
 * day-book flows then emit results for the new range, while P&L and product profitability stay the
 * same. ReportCard, AmountRow and EmptyReport give every section the same layout: a titled card,
 * label and amount rows, and a padded empty message.
 */
package com.example.ui.screens.reports

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** J41: GST summary, slabs, HSN, B2B/B2C and day book for a period; P&L and product profitability. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FinancialReportsScreen(
    onNavigateBack: () -> Unit,
    viewModel: FinancialReportsViewModel
) {
    // Each collectAsState starts from the flow's current value. For these reports that is null or
    // an empty list until the first query result arrives, so the cards show 0.00 until then.
    val period by viewModel.selectedPeriod.collectAsState()
    val gstSummary by viewModel.gstSummary.collectAsState()
    val gstSlabs by viewModel.gstSlabs.collectAsState()
    val hsnSummary by viewModel.hsnSummary.collectAsState()
    val b2bB2c by viewModel.b2bB2cSummary.collectAsState()
    val dayBook by viewModel.dayBook.collectAsState()
    val profitLoss by viewModel.profitLoss.collectAsState()
    val products by viewModel.productProfitability.collectAsState()
    // The tab index matches the order of the labels in the tab row: 0 is GST, 1 HSN, 2 Day Book,
    // and any other value falls to the P&L branch. It is kept with remember, so it returns to GST
    // whenever the composition is recreated.
    var tab by remember { mutableIntStateOf(0) }
    // Remembered so one formatter serves every day-book row. It uses the device's default locale
    // and time zone.
    val dateFormat = remember { SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Financial Reports") },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "Back")
                    }
                }
            )
        }
    ) { padding ->
        Column(modifier = Modifier.padding(padding).fillMaxSize()) {
            LazyRow(modifier = Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // One chip per ReportPeriod entry, in declaration order. A chip is marked selected
                // when it equals the collected period.
                items(ReportPeriod.entries) { p ->
                    FilterChip(selected = p == period, onClick = { viewModel.setPeriod(p) }, label = { Text(p.label) })
                }
            }
            ScrollableTabRow(selectedTabIndex = tab, edgePadding = 8.dp) {
                listOf("GST", "HSN", "Day Book", "P&L").forEachIndexed { index, label ->
                    Tab(selected = tab == index, onClick = { tab = index }, text = { Text(label) })
                }
            }
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                when (tab) {
                    0 -> {
                        item {
                            ReportCard("GST Summary") {
                                // A null summary shows as 0.00 rather than hiding the card.
                                AmountRow("Output GST (Sales)", gstSummary?.outputGst ?: 0.0)
                                AmountRow("Input GST (Purchase)", gstSummary?.inputGst ?: 0.0)
                                AmountRow("Net GST Payable", gstSummary?.netGstPayable ?: 0.0, bold = true)
                            }
                        }
                        item {
                            ReportCard("B2B / B2C") {
                                Text("B2B: ${b2bB2c?.b2bInvoiceCount ?: 0} bills")
                                AmountRow("B2B Taxable", b2bB2c?.b2bTaxableValue ?: 0.0)
                                AmountRow("B2B Tax", b2bB2c?.b2bTaxAmount ?: 0.0)
                                Text("B2C: ${b2bB2c?.b2cInvoiceCount ?: 0} bills")
                                AmountRow("B2C Taxable", b2bB2c?.b2cTaxableValue ?: 0.0)
                                AmountRow("B2C Tax", b2bB2c?.b2cTaxAmount ?: 0.0)
                            }
                        }
                        // The empty message covers only the slab list. The GST Summary and B2B/B2C
                        // cards above it are still shown.
                        if (gstSlabs.isEmpty()) item { EmptyReport("No sales in this period.") }
                        items(gstSlabs) { slab ->
                            ReportCard("GST ${slab.gstRate}% (${slab.invoiceCount} bills)") {
                                AmountRow("Taxable", slab.taxableAmount)
                                AmountRow("Tax", slab.taxAmount)
                            }
                        }
                    }
                    1 -> {
                        if (hsnSummary.isEmpty()) item { EmptyReport("No HSN data in this period.") }
                        items(hsnSummary) { hsn ->
                            ReportCard("HSN ${hsn.hsnCode}") {
                                Text("${hsn.description}  Qty: ${hsn.totalQuantity}")
                                AmountRow("Taxable", hsn.taxableAmount)
                                AmountRow("Tax", hsn.taxAmount)
                                AmountRow("Total", hsn.totalValue, bold = true)
                            }
                        }
                    }
                    2 -> {
                        if (dayBook.isEmpty()) item { EmptyReport("No entries in this period.") }
                        // Keys must be unique within the list, and Compose throws if two day-book
                        // entries share an id.
                        items(dayBook, key = { it.id }) { entry ->
                            ReportCard("${entry.type} ${entry.reference}") {
                                Text("${dateFormat.format(Date(entry.date))}  ${entry.partyName}")
                                // Each side is shown only when it is non-zero, so an entry with
                                // both amounts at zero shows just its date and party.
                                if (entry.debitAmount != 0.0) AmountRow("Debit", entry.debitAmount)
                                if (entry.creditAmount != 0.0) AmountRow("Credit", entry.creditAmount)
                            }
                        }
                    }
                    else -> {
                        item {
                            // Titled all time because profitLoss, unlike the GST and day-book
                            // data, is not tied to the selected period.
                            ReportCard("Profit & Loss (all time)") {
                                AmountRow("Gross Sales", profitLoss?.grossSalesRevenue ?: 0.0)
                                AmountRow("Sales Returns", profitLoss?.salesReturnsAmount ?: 0.0)
                                AmountRow("Net Revenue", profitLoss?.totalRevenue ?: 0.0)
                                AmountRow("Cost of Goods", profitLoss?.totalCogs ?: 0.0)
                                AmountRow("Gross Profit", profitLoss?.grossProfit ?: 0.0, bold = true)
                                // Two decimals, so a margin of 12.3456 shows as 12.35%; a null
                                // statement shows 0.00%.
                                Text("Margin: ${"%.2f".format(profitLoss?.netProfitMarginPercent ?: 0.0)}%")
                            }
                        }
                        // Listed under the P&L card with no empty message, so with no products
                        // only the P&L card appears.
                        items(products, key = { it.productId }) { p ->
                            ReportCard(p.productName) {
                                Text("Sold: ${p.quantitySold}")
                                AmountRow("Revenue", p.salesRevenue)
                                AmountRow("Cost", p.cogsAmount)
                                AmountRow("Profit", p.profit, bold = true)
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun ReportCard(title: String, content: @Composable () -> Unit) {
    // The caller's content goes into the same Column as the bold title, so everything it emits
    // stacks below the title.
    Card(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            content()
        }
    }
}

@Composable
private fun AmountRow(label: String, amount: Double, bold: Boolean = false) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label)
        // Two decimals with no grouping separator, e.g. 1234.5 shows as ₹1234.50. The format uses
        // the default locale, so the decimal mark can differ by device.
        Text("₹${"%.2f".format(amount)}", fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal)
    }
}

@Composable
private fun EmptyReport(text: String) {
    Text(text, modifier = Modifier.padding(16.dp))
}
