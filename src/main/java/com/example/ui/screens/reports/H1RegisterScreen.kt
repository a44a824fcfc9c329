/*
 * Shows the Schedule H1 sales register as one card per invoice, built from the flat list of
 * register rows in ReportViewModel. The rows are grouped by invoiceId, and each group becomes an
 * H1BillEntry with a serial number. The same groups feed the four counts at the top. The card tap
 * and the Preview, Print and Share buttons go through action objects. These get the coroutine
 * scope, the view model, the bill and, for the tap and Preview, the two preview states. The dialog
 * at the end appears whenever a bill is selected.
 */
package com.example.ui.screens.reports

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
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
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.database.H1RegisterEntity
import com.example.ui.screens.sales.FullInvoicePrintData
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * J42: the Schedule H1 register by bill, with its summary counts; preview, print or share one bill
 * and export the whole register (Rule 65(9)). A tap on a bill opens its sale when [onNavigateToSale] is given.
 */
@Suppress("UNCHECKED_CAST")
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun H1RegisterScreen(
    onNavigateBack: () -> Unit,
    viewModel: ReportViewModel,
    onNavigateToSale: ((String) -> Unit)? = null
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // Kept as State holders rather than unwrapped values because the export and the action objects
    // take the holders themselves.
    val h1SalesEntries = viewModel.h1RegisterEntries.collectAsState()
    val company = viewModel.company.collectAsState()
    // Shared by the card actions and the dialog. The selected bill decides whether the dialog is
    // shown, and the loaded invoice data, when present, supplies its priced item list.
    val previewInvoiceData = remember { mutableStateOf<FullInvoicePrintData?>(null) }
    val selectedBillForPreview = remember { mutableStateOf<H1BillEntry?>(null) }
    // groupBy keeps the order in which each invoiceId first appears, so serial numbers follow the
    // order of the rows. Every group holds at least one row, and the grouping is redone on each
    // recomposition.
    val groups = h1SalesEntries.value.groupBy { it.invoiceId }.values.toList()
    // Serials start at 1, so the third group becomes bill 3.
    val bills = groups.mapIndexed { index, rows -> rows.toH1Bill(index + 1) }
    // The counts come from the same groups as the cards, so they match the bills listed.
    val stats = summaryStats(groups)

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Schedule H1 Register") },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "Back")
                    }
                },
                actions = {
                    IconButton(onClick = { coroutineScope.launch { exportH1RegisterSchedule(context, h1SalesEntries, company) } }) {
                        // The button exports the whole register and passes the State holders, not
                        // snapshots of the entries and company.
                        Icon(Icons.Default.PictureAsPdf, contentDescription = "Export Register", tint = H1ThemeColors.DeepBlue)
                    }
                }
            )
        }
    ) { padding ->
        LazyColumn(modifier = Modifier.padding(padding).fillMaxSize()) {
            item {
                Row(modifier = Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.SpaceBetween) {
                    StatCell("Today", stats.billsToday, H1ThemeColors.StatCalendar)
                    StatCell("This Month", stats.billsThisMonth, H1ThemeColors.StatBarChart)
                    StatCell("H1 Items", stats.totalH1Items, H1ThemeColors.StatPill)
                    // Shown in red when at least one bill lacks a doctor name or a prescription
                    // number.
                    StatCell("Missing Rx", stats.missingDetailsCount, if (stats.missingDetailsCount > 0) H1ThemeColors.RedAlertText else H1ThemeColors.StatCheck)
                }
            }
            // Appears below the count row, which still shows its zero counts.
            if (bills.isEmpty()) item { Text("No Schedule H1 sales yet.", modifier = Modifier.padding(16.dp)) }
            // The key lambda takes each bill's invoice id, and grouping makes each id appear once,
            // as lazy-list keys require. The cast to (Int) -> Any is the unchecked cast the
            // annotation suppresses.
            items(
                count = bills.size,
                key = H1RegisterItemKey({ (it as H1BillEntry).id }, bills) as (Int) -> Any,
                contentType = H1RegisterItemContentType(H1RegisterDefaultKey, bills)
            ) { index ->
                val bill = bills[index]
                H1BillCard(
                    bill = bill,
                    onClick = PreviewBillAction(coroutineScope, viewModel, bill, onNavigateToSale, previewInvoiceData, selectedBillForPreview),
                    onPreview = H1BillPreviewAction(coroutineScope, viewModel, bill, previewInvoiceData, selectedBillForPreview),
                    onPrint = PrintBillAction(coroutineScope, context, bill, viewModel, h1SalesEntries, company),
                    onShare = ShareBillAction(coroutineScope, context, bill, viewModel, h1SalesEntries, company)
                )
            }
        }
    }

    // Composed only while a bill is selected. close clears both states so the next preview cannot
    // show the previous bill's invoice data.
    selectedBillForPreview.value?.let { bill ->
        val data = previewInvoiceData.value
        val close = { selectedBillForPreview.value = null; previewInvoiceData.value = null }
        AlertDialog(
            onDismissRequest = close,
            title = { Text("Bill ${bill.invoiceNumber}") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text("Patient: ${bill.patientName}  ${bill.customerMobile}")
                    Text("Date: ${bill.billDate}")
                    Text("Doctor: ${bill.doctor?.name ?: "-"}  Rx: ${bill.prescription?.prescriptionNo ?: "-"}")
                    // Falls back to the register rows when the invoice data has not loaded or has
                    // no items. Only the loaded data shows prices and a total.
                    if (data != null && data.items.isNotEmpty()) {
                        data.items.forEach { Text("${it.productName} (${it.batchNumber}) x ${it.quantity}  ₹${"%.2f".format(it.netAmount)}") }
                        Text("Total: ₹${"%.2f".format(data.invoiceWithCustomer.netAmount)}", fontWeight = FontWeight.Bold)
                    } else {
                        bill.items.forEach { Text("${it.serialNo}. ${it.medicineName} (${it.batchNumber}) x ${it.quantity}") }
                    }
                }
            },
            confirmButton = {
                Button(onClick = { coroutineScope.launch { exportH1Bill(data, context, bill, h1SalesEntries, company) } }) { Text("Share PDF") }
            },
            dismissButton = { TextButton(onClick = close) { Text("Close") } }
        )
    }
}

@Composable
private fun StatCell(label: String, value: Int, color: Color) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text("$value", color = color, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
        Text(label, color = H1ThemeColors.TextMuted, style = MaterialTheme.typography.labelSmall)
    }
}

@Composable
private fun H1BillCard(bill: H1BillEntry, onClick: () -> Unit, onPreview: () -> Unit, onPrint: () -> Unit, onShare: () -> Unit) {
    // A bill is complete when both doctor and prescription are set. toH1Bill nulls either one when
    // its name or number is blank, the same test the Missing Rx count uses.
    val complete = bill.doctor != null && bill.prescription != null
    // The whole card responds to a tap, and the three buttons below handle their own taps.
    Card(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp).clickable(onClick = onClick)) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Text("${bill.serialIndex}. ${bill.invoiceNumber}", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium, color = H1ThemeColors.TextPrimary)
                Box(
                    modifier = Modifier
                        .background(if (complete) H1ThemeColors.GreenBadgeBg else H1ThemeColors.RedAlertBg, RoundedCornerShape(4.dp))
                        .padding(horizontal = 6.dp, vertical = 2.dp)
                ) {
                    Text(
                        if (complete) "COMPLETE" else "MISSING RX",
                        color = if (complete) H1ThemeColors.GreenBadgeText else H1ThemeColors.RedAlertText,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
            Text("${bill.billDate}  ${bill.patientName}", color = H1ThemeColors.TextSecondary)
            // toH1Bill turns a blank registration number into null, and the parentheses are then
            // left out.
            bill.doctor?.let { Text("Dr. ${it.name}${it.registrationNo?.let { reg -> " ($reg)" }.orEmpty()}", color = H1ThemeColors.TextSecondary) }
            // The date is empty when the row has no prescription date.
            bill.prescription?.let { Text("Rx ${it.prescriptionNo} ${it.date}", color = H1ThemeColors.TextSecondary) }
            bill.items.forEach { Text("${it.medicineName}  Batch ${it.batchNumber}  Qty ${it.quantity}") }
            Row {
                TextButton(onClick = onPreview) { Text("Preview") }
                TextButton(onClick = onPrint) { Text("Print") }
                TextButton(onClick = onShare) { Text("Share") }
            }
        }
    }
}

/**
 * A new formatter per call, using the default locale and time zone.
 */
private fun formatDate(millis: Long) = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Date(millis))

/** One bill of the register: the H1 lines of one invoice. */
private fun List<H1RegisterEntity>.toH1Bill(serialIndex: Int): H1BillEntry {
    // Bill-level fields come from the first row only; later rows add just their medicine line. The
    // group must not be empty, since first() throws on an empty list.
    val first = first()
    // Item serials restart at 1 in each bill, independent of the bill's serialIndex.
    return H1BillEntry(
        id = first.invoiceId,
        serialIndex = serialIndex,
        invoiceNumber = first.invoiceNumber,
        billDate = formatDate(first.invoiceDate),
        patientName = first.customerName,
        customerMobile = first.customerMobile,
        doctor = first.doctorName.takeIf { it.isNotBlank() }?.let { DoctorInfo(it, first.doctorRegNo.ifBlank { null }) },
        prescription = first.prescriptionNo.takeIf { it.isNotBlank() }?.let { PrescriptionInfo(it, first.prescriptionDate?.let(::formatDate).orEmpty()) },
        items = mapIndexed { i, row -> H1MedicineItem(row.id, i + 1, row.productName, row.batchNumber, row.quantity) }
    )
}

private fun summaryStats(bills: List<List<H1RegisterEntity>>): H1SummaryStats {
    // Dates are compared as yyyyMMdd strings. A day matches by equality, and a month matches when
    // the first six characters (year and month) agree, so the same month of another year does not
    // count.
    val day = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
    val today = day.format(Date())
    // Each bill's date is its first row's invoice date. totalH1Items counts register rows, not
    // units sold: a bill with two lines of quantity 10 adds 2.
    return H1SummaryStats(
        billsToday = bills.count { day.format(Date(it.first().invoiceDate)) == today },
        billsThisMonth = bills.count { day.format(Date(it.first().invoiceDate)).take(6) == today.take(6) },
        totalH1Items = bills.sumOf { it.size },
        missingDetailsCount = bills.count { it.first().doctorName.isBlank() || it.first().prescriptionNo.isBlank() }
    )
}
