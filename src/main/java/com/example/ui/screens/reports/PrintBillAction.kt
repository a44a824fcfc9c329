/*
 * Builds a PDF for one H1 bill and hands it to the Android share chooser, so the user can print or
 * send it. Each call launches a coroutine that looks up the full invoice through the view model.
 * It renders an A5 invoice PDF when the invoice has items, and otherwise renders an H1 register
 * PDF from entries already held in state. One toast marks the start, and another is shown if no
 * file comes back.
 */
package com.example.ui.screens.reports

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.runtime.State
import androidx.core.content.FileProvider
import com.example.database.CompanyEntity
import com.example.database.H1RegisterEntity
import com.example.utils.PdfGenerator
import com.example.utils.PdfPaperSize
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class PrintBillAction(
    private val coroutineScope: CoroutineScope,
    private val context: Context,
    private val bill: H1BillEntry,
    private val viewModel: ReportViewModel,
    private val h1SalesEntries: State<List<H1RegisterEntity>>,
    private val company: State<CompanyEntity?>
) : () -> Unit {
    override fun invoke() {
        coroutineScope.launch {
            Toast.makeText(context, "Preparing ${bill.invoiceNumber} PDF...", Toast.LENGTH_SHORT).show()
            val printData = viewModel.getFullInvoicePrintData(bill.invoiceNumber)
            // An invoice with no items counts as missing, so a found invoice can still take the
            // register path.
            val file = if (printData != null && printData.items.isNotEmpty()) {
                PdfGenerator.generateInvoicePdf(
                    context = context,
                    invoiceWithCustomer = printData.invoiceWithCustomer,
                    items = printData.items,
                    company = printData.company,
                    customer = printData.customer,
                    currentInvoice = printData.invoiceEntity,
                    paperSize = PdfPaperSize.A5
                )
            } else {
                // Without full invoice data, fall back to this bill's H1 register entries
                val entries = h1SalesEntries.value.filter { it.invoiceNumber == bill.invoiceNumber }
                PdfGenerator.generateH1RegisterPdf(
                    context = context,
                    h1Entries = entries,
                    company = company.value
                )
            }
            if (file != null) {
                // The authority is the package name plus ".provider"; getUriForFile throws unless
                // a FileProvider is registered for that authority and covers the file's location.
                val uri = FileProvider.getUriForFile(context, "${context.packageName}.provider", file)
                val intent = Intent(Intent.ACTION_SEND).apply {
                    type = "application/pdf"
                    putExtra(Intent.EXTRA_STREAM, uri)
                    // Grants the receiving app read access to the content URI; without it, the
                    // chosen target cannot open the PDF.
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                context.startActivity(Intent.createChooser(intent, "Print / Share Invoice ${bill.invoiceNumber}"))
            } else {
                Toast.makeText(context, "Failed to generate ${bill.invoiceNumber} PDF", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
