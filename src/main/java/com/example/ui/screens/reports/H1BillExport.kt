/*
 * Builds a PDF for one Schedule H1 bill and sends it through WhatsApp to the bill's customer
 * mobile number. When the loaded invoice data has line items, a full A5 invoice is used. Otherwise
 * a register table is built from the H1 sales entries that share the bill's invoice number. If the
 * PDF comes back null, a short error toast is shown instead of a share.
 */
package com.example.ui.screens.reports

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.State
import com.example.database.CompanyEntity
import com.example.database.H1RegisterEntity
import com.example.ui.screens.sales.FullInvoicePrintData
import com.example.utils.PdfGenerator
import com.example.utils.PdfPaperSize
import com.example.utils.WhatsAppUtils

suspend fun exportH1Bill(fullData: FullInvoicePrintData?,
                        context: Context,
                        bill: H1BillEntry,
                        h1SalesEntries: State<List<H1RegisterEntity>>,
                        company: State<CompanyEntity?>) {
        // A null fullData and an invoice with zero items both take the register-table branch.
        val pdf = if (fullData != null && fullData.items.isNotEmpty()) {
                PdfGenerator.generateInvoicePdf(
                    context,
                    fullData.invoiceWithCustomer,
                    fullData.items,
                    fullData.company,
                    fullData.customer,
                    fullData.invoiceEntity,
                    PdfPaperSize.A5
                )
            }

            else {
                // Find all H1 register entries for this specific invoice and generate the Register Table PDF
                val invoiceH1Drugs = h1SalesEntries.value.filter { it.invoiceNumber == bill.invoiceNumber }
                // Matching is by invoice number only, so with no matching entries the generator
                // receives an empty list.
                PdfGenerator.generateH1RegisterPdf(
                    context,
                    invoiceH1Drugs,
                    company.value
                )
            }

            if (pdf != null) {
                // The caption puts the invoice number, patient name and bill date on separate
                // lines.
                val detailsText =
                    "Schedule H1 Bill: ${bill.invoiceNumber}\nPatient: ${bill.patientName}\nDate: ${bill.billDate}"
                WhatsAppUtils.sendWhatsAppPdf(
                    context,
                    pdf,
                    detailsText,
                    bill.customerMobile
                )
            }

            else {
                Toast.makeText(
                    context,
                    "Failed to export PDF",
                    Toast.LENGTH_SHORT
                )
                    .show()
            }
    }
