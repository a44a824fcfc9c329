/*
 * Builds invoices, purchase orders and Schedule H1 registers through PdfGenerator from fixed
 * sample data, then reads each written file back with PDFBox's text stripper and checks the
 * visible text. textOf() first confirms the file landed in the expected cache subfolder (invoices,
 * orders or reports). It returns the page text sorted by position, so an assertion can match a
 * whole table row as one space-separated line. The invoice cases switch between interstate and
 * intrastate tax by changing only the customer's GSTIN. The long-document cases check that rows
 * overflow onto a second page while the printed totals still come from the header entities.
 */
package com.example.utils

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.example.database.CompanyEntity
import com.example.database.CustomerEntity
import com.example.database.DistributorOrderEntity
import com.example.database.H1RegisterEntity
import com.example.database.OrderItemDetail
import com.example.database.SalesInvoiceEntity
import com.example.database.SalesInvoiceWithCustomer
import com.example.database.SalesItemWithProduct
import com.example.database.SupplierEntity
import com.example.ui.screens.orders.PurchaseOrderPrintData
import com.example.ui.screens.sales.FullInvoicePrintData
import java.io.File
import org.apache.pdfbox.Loader
import org.apache.pdfbox.text.PDFTextStripper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Each PDF is written by the stand-in in stubs/ShadowPdfDocument.kt and read back as text. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PdfGeneratorTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()

    /**
     * The company's GSTIN begins with 27; a customer GSTIN with the same prefix gives the CGST and
     * SGST split, and a different prefix gives IGST.
     */
    private val company = CompanyEntity(
        businessName = "Sharma Medicals Pvt Ltd", tradeName = "Sharma Medicals", ownerName = "R Sharma",
        address = "12 MG Road, Pune", state = "Maharashtra", pinCode = "411001", mobile = "9800000001",
        email = "shop@example.com", gstin = "27AAAAA0000A1Z5", drugLicenseNumber = "MH-PZ-123",
        financialYearStart = "2025-04-01", financialYearEnd = "2026-03-31", invoicePrefix = "INV",
        invoiceStartingNumber = 1, businessType = "Retail"
    )

    /** Two lines: 2 x 100 at 12% and 1 x 50 at 5%; taxable 250, tax 26.50, net 276.50. */
    private fun invoice(customerGstin: String): FullInvoicePrintData {
        val customer = CustomerEntity(
            name = "Anita Desai", mobile = "9811111111", address = "4 Park Street", gstin = customerGstin,
            creditLimit = 0.0, creditDays = 0, openingBalance = 0.0
        )
        val entity = SalesInvoiceEntity(
            customerId = customer.id, invoiceNumber = "INV-0042", invoiceDate = 1_750_000_000_000L,
            salesType = "CASH", subTotal = 250.0, billDiscount = 0.0, taxAmount = 26.5, roundOff = 0.0,
            netAmount = 276.5, status = "POSTED"
        )
        // Line totals include tax: 2 x 100 at 12% is 224.00, and 1 x 50 at 5% is 52.50.
        val items = listOf(
            SalesItemWithProduct(2, 0, 100.0, 12.0, 224.0, "Amoxicillin 500", "B101", mrp = 120.0, hsnCode = "3004"),
            SalesItemWithProduct(1, 0, 50.0, 5.0, 52.5, "Paracetamol 650", "B202", mrp = 60.0, hsnCode = "3004")
        )
        // The header repeats the entity's id, date and net amount, so both views of the invoice
        // agree.
        val header = SalesInvoiceWithCustomer(entity.id, "INV-0042", entity.invoiceDate, 276.5, "POSTED", customer.name)
        return FullInvoicePrintData(header, entity, customer, items, company)
    }

    /** The same invoice with [count] lines of 1 x 10.00 at MRP 12.00, "Item 1" to "Item [count]". */
    private fun longInvoice(count: Int) = invoice(customerGstin = "27CCCCC2222C1Z2").copy(
        items = (1..count).map { SalesItemWithProduct(1, 0, 10.0, 12.0, 11.2, "Item $it", "B$it", mrp = 12.0, hsnCode = "3004") }
    )

    private fun invoicePdf(data: FullInvoicePrintData, size: PdfPaperSize) = PdfGenerator.generateInvoicePdf(
        context = context, invoiceWithCustomer = data.invoiceWithCustomer, items = data.items,
        company = data.company, customer = data.customer, currentInvoice = data.invoiceEntity, paperSize = size
    )

    private val supplier = SupplierEntity(
        name = "Pune Pharma Distributors", gstin = "27DDDDD3333D1Z3", address = "8 Camp Road, Pune",
        state = "Maharashtra", mobile = "9822222222", email = "orders@example.com", creditDays = 30,
        openingBalance = 0.0, drugLicense = "MH-DL-9", contactPerson = "S Patil"
    )

    /**
     * The total of 1530 equals the two lines, 10 x 45 = 450 and 12 x 90 = 1080; the second line's
     * empty scheme prints as "-".
     */
    private val order = PurchaseOrderPrintData(
        DistributorOrderEntity(orderNumber = "PO/2025/007", distributorId = supplier.id, orderDate = 1_750_000_000_000L, totalAmount = 1530.0),
        supplier.name,
        supplier,
        listOf(
            OrderItemDetail("1", "p1", "Cetirizine 10mg", 10, 45.0, "10+1", 450.0),
            OrderItemDetail("2", "p2", "Azithromycin 500", 12, 90.0, "", 1080.0)
        ),
        company
    )

    private fun orderPdf(size: PdfPaperSize) = PdfGenerator.generatePurchaseOrderPdf(
        context, order.order, order.distributorName, order.supplier, order.items, order.company, size
    )

    private val h1Entries = listOf(
        H1RegisterEntity(
            salesItemId = "s1", invoiceId = "i1", invoiceNumber = "INV-0042", invoiceDate = 1_750_000_000_000L,
            customerName = "Anita Desai", customerMobile = "9811111111", productId = "p1", productName = "Alprazolam 0.5",
            batchNumber = "AL9", quantity = 10, mrp = 35.0, doctorName = "K Rao", doctorRegNo = "MMC-555", prescriptionNo = "RX-1"
        ),
        H1RegisterEntity(
            salesItemId = "s2", invoiceId = "i2", invoiceNumber = "INV-0043", invoiceDate = 1_750_100_000_000L,
            customerName = "Vikram Joshi", customerMobile = "9833333333", productId = "p2", productName = "Cefixime 200",
            batchNumber = "CF2", quantity = 6, mrp = 110.0, doctorName = "M Iyer", doctorRegNo = "MMC-777", prescriptionNo = "RX-2"
        )
    )

    /** The text on the PDF's pages, after checking that it was written into [folder] of the cache. */
    private fun textOf(file: File?, folder: String): String {
        // Fails unless the file sits directly in that folder of the app cache; the !! fails the
        // test when generation returned null.
        assertEquals(File(context.cacheDir, folder), file!!.parentFile)
        // sortByPosition orders text by its place on the page, so the cells of one row come out on
        // one line.
        return Loader.loadPDF(file).use { PDFTextStripper().apply { sortByPosition = true }.getText(it) }
    }

    private fun assertShows(text: String, vararg parts: String) {
        // The failure message carries the whole page text, showing what was printed instead.
        for (part in parts) assertTrue("page lacks \"$part\":\n$text", text.contains(part))
    }

    @Test fun a4InvoiceInterStateShowsIgst() {
        val text = textOf(invoicePdf(invoice(customerGstin = "29BBBBB1111B1Z1"), PdfPaperSize.A4), "invoices")
        assertShows(
            text, "TAX INVOICE", "INV-0042", "Anita Desai", "GSTIN: 29BBBBB1111B1Z1",
            "Amoxicillin 500", "224.00", "Paracetamol 650", "52.50", "IGST", "₹250.00", "₹26.50", "₹276.50",
            "Rupees Two Hundred and Seventy Six and Fifty Paise Only"
        )
        // With IGST printed, no CGST label may appear anywhere on the page.
        assertFalse(text.contains("CGST"))
    }

    @Test fun a5InvoiceIntraStateShowsCgstAndSgst() {
        val text = textOf(invoicePdf(invoice(customerGstin = "27CCCCC2222C1Z2"), PdfPaperSize.A5), "invoices")
        assertShows(
            text, "TAX INVOICE", "INV-0042", "Anita Desai", "Amoxicillin 500", "224.00", "Paracetamol 650",
            "52.50", "CGST", "SGST", "₹250.00", "₹26.50", "₹276.50",
            "Rupees Two Hundred and Seventy Six and Fifty Paise Only"
        )
        assertFalse(text.contains("IGST"))
    }

    @Test fun longInvoicesGoOnToAnotherPageWithEveryLineInTheTotals() {
        // 30 lines on A4 and 15 on A5 each spill onto a second page; the trailing space in "Item 1
        // " keeps it from matching "Item 10" and up.
        val a4 = invoicePdf(longInvoice(30), PdfPaperSize.A4)
        assertEquals(2, Loader.loadPDF(a4).use { it.numberOfPages })
        // The long invoice keeps the entity's net of 276.50 whatever its lines add up to, so that
        // figure must still print after the last line.
        assertShows(textOf(a4, "invoices"), "Item 1 ", "Item 30 ", "TOTAL ITEMS: 30", "Authorized Signatory", "₹276.50")
        val a5 = invoicePdf(longInvoice(15), PdfPaperSize.A5)
        assertEquals(2, Loader.loadPDF(a5).use { it.numberOfPages })
        // The gross MRP of 15 lines at 12.00 is 180.00.
        assertShows(textOf(a5, "invoices"), "Item 1 ", "Item 15 ", "Gross MRP Total: ₹180.00", "₹276.50")
    }

    @Test fun a4PurchaseOrder() {
        val text = textOf(orderPdf(PdfPaperSize.A4), "orders")
        assertShows(
            text, "PURCHASE ORDER", "PO/2025/007", "Pune Pharma Distributors", "Cetirizine 10mg 10+1 10 45.00 450.00",
            "Azithromycin 500 - 12 90.00 1080.00", "₹1530.00", "Rupees One Thousand Five Hundred and Thirty Only"
        )
    }

    @Test fun a5PurchaseOrder() {
        val text = textOf(orderPdf(PdfPaperSize.A5), "orders")
        // On A5 only the start of the amount in words is checked, as the rest may fall on a later
        // text line.
        assertShows(
            text, "PURCHASE ORDER", "PO/2025/007", "Pune Pharma Distributors", "Cetirizine 10mg 10+1 10 45.00 450.00",
            "Azithromycin 500 - 12 90.00 1080.00", "₹1530.00", "Rupees One Thousand Five Hundred and"
        )
    }

    @Test fun longOrdersGoOnToAnotherPage() {
        val lines = (1..17).map { OrderItemDetail("$it", "p$it", "Item $it", 1, 10.0, "", 10.0) }
        // 17 lines run past one A4 page and 11 past one A5 page; the printed total stays 1530.00
        // from the order entity, not the sum of the 10.00 lines.
        for ((size, shown) in listOf(PdfPaperSize.A4 to 17, PdfPaperSize.A5 to 11)) {
            val file = PdfGenerator.generatePurchaseOrderPdf(context, order.order, order.distributorName, order.supplier, lines.take(shown), company, size)
            assertEquals(2, Loader.loadPDF(file).use { it.numberOfPages })
            assertShows(textOf(file, "orders"), "Item 1 ", "Item $shown ", "₹1530.00")
        }
    }

    @Test fun a4H1Register() {
        val file = PdfGenerator.generateH1RegisterPdf(context = context, h1Entries = h1Entries, company = company, paperSize = PdfPaperSize.A4)
        // The title carries the trade name in capitals, and each A4 row prints invoice, customer,
        // product, batch, quantity, doctor and prescription on one line.
        assertShows(
            textOf(file, "reports"), "SCHEDULE H1 DRUG REGISTER", "Sharma Medicals".uppercase(),
            "INV-0042 Anita Desai Alprazolam 0.5 AL9 10 Dr. K Rao Rx: RX-1",
            "INV-0043 Vikram Joshi Cefixime 200 CF2 6 Dr. M Iyer Rx: RX-2", "Page 1 of 1"
        )
    }

    @Test fun a5H1Register() {
        // paperSize is left at its default here, which the test expects to give the A5 layout: a
        // shorter title and rows split over several lines, with batch and MRP printed apart.
        val file = PdfGenerator.generateH1RegisterPdf(context = context, h1Entries = h1Entries, company = company)
        assertShows(
            textOf(file, "reports"), "SCHEDULE H1 REGISTER", "Sharma Medicals".uppercase(),
            "Anita Desai Dr. K Rao Alprazolam 0.5 10", "INV-0042", "B: AL9 ₹35.0",
            "Vikram Joshi Dr. M Iyer Cefixime 200 6", "INV-0043", "B: CF2 ₹110.0", "Page 1 of 1"
        )
    }
}
