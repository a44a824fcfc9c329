/*
 * Exports one H1 bill as a PDF and passes it, with a caption and the customer's mobile number, to
 * WhatsAppUtils.sendWhatsAppPdf. Each call launches a coroutine that fetches the full invoice. It
 * renders an A5 invoice PDF when the invoice has items, and otherwise an H1 register PDF from the
 * register entries held in state. Toasts mark the start, and a failure if no file is produced.
 */
package com.example.ui.screens.reports

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.State
import com.example.database.CompanyEntity
import com.example.database.H1RegisterEntity
import com.example.utils.PdfGenerator
import com.example.utils.PdfPaperSize
import com.example.utils.WhatsAppUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ShareBillAction(
    private val coroutineScope: CoroutineScope,
    private val context: Context,
    private val bill: H1BillEntry,
    private val viewModel: ReportViewModel,
    private val h1SalesEntries: State<List<H1RegisterEntity>>,
    private val company: State<CompanyEntity?>
) : () -> Unit {
    override fun invoke() {
        coroutineScope.launch {
            Toast.makeText(context, "Exporting ${bill.invoiceNumber} PDF...", Toast.LENGTH_SHORT).show()
            val printData = viewModel.getFullInvoicePrintData(bill.invoiceNumber)
            // A null lookup or an empty item list both send the bill down the register fallback.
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
                // The filter matches invoice numbers exactly; if nothing matches, an empty list is
                // passed to the generator.
                PdfGenerator.generateH1RegisterPdf(
                    context = context,
                    h1Entries = entries,
                    company = company.value
                )
            }
            if (file != null) {
                // The caption has three lines; for invoice INV-7, the first reads "Schedule H1
                // Bill: INV-7", followed by the patient name and the bill date.
                val message = "Schedule H1 Bill: ${bill.invoiceNumber}\nPatient: ${bill.patientName}\nDate: ${bill.billDate}"
                WhatsAppUtils.sendWhatsAppPdf(context, file, message, bill.customerMobile)
            } else {
                Toast.makeText(context, "Failed to generate ${bill.invoiceNumber} PDF", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
