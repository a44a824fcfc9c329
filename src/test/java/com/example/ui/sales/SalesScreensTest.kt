/*
 * Drives the app's sales screens end to end under Robolectric. Each test seeds the shared store
 * and a customer, then writes products, stock and bills straight through Graph's repositories. It
 * then launches MainActivity, opens a dashboard entry, and taps and types through Compose
 * semantics. Results are checked twice: on screen by waiting for messages, and in the database by
 * reading invoices, the register, returns and each batch's available quantity. The helpers use the
 * same Graph database as the activity, so setup must finish before launch. The scenario field is
 * set by launch and closed after every test.
 */
package com.example.ui.sales

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.AppTestSupport
import com.example.AppTestSupport.open
import com.example.AppTestSupport.waitForText
import com.example.MainActivity
import com.example.asha
import com.example.data.SalesReturnItemInput
import com.example.database.DoctorEntity
import com.example.database.ProductEntity
import com.example.database.SalesItemEntity
import com.example.di.Graph
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.apache.pdfbox.Loader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The sales screens from the dashboard of the started app, on Graph's database. */
@RunWith(RobolectricTestRunner::class)
class SalesScreensTest {
    /**
     * An empty rule, because ActivityScenario starts MainActivity itself; the rule only finds,
     * waits on and acts on the nodes of the running activity.
     */
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Runs before each test. The saved customer appears in the pickers as "Asha  9876543210", and
     * a bill posted for "c1" prints with customer Asha.
     */
    @Before fun store() {
        AppTestSupport.seedStore()
        runBlocking { Graph.masterRepository.saveCustomer(asha) }
    }

    /** Product "Med [id]" (GST 12%, sold at 90) with 10 in batch "B-[id]"; returns the batch id. */
    private fun stocked(id: String, h1: Boolean = false): String = runBlocking {
        Graph.masterRepository.saveProduct(ProductEntity(id, "Med $id", id, id, "3004", 12.0, null, "Brand", "Salt", null, null, "10x10", 100.0, 0.0, 0.0, 60.0, 90.0, 0, 0, 0, isScheduleH1 = h1))
        // Ten units of batch B-<id>, expiring 12/2099; every available() assertion below starts
        // from this 10.
        Graph.inventoryRepository.addOpeningStock(id, "B-$id", "01/2024", "12/2099", 100.0, 60.0, 90.0, 10, 0)
        // The batch is looked up by product and batch number because the tests address batches by
        // id; the !! fails the test at once if it is missing.
        Graph.database.inventoryDao().getBatchByNumber(id, "B-$id")!!.id
    }

    /**
     * A getter, so each read calls getOrCreateWalkInCustomer again inside runBlocking.
     */
    private val walkIn get() = runBlocking { Graph.masterRepository.getOrCreateWalkInCustomer() }.id

    /**
     * Units of the batch still free to sell, as the DAO counts them; the assertions compare it as
     * Long.
     */
    private fun available(batchId: String) = runBlocking { Graph.database.inventoryDao().availableQuantity(batchId) }

    /** A bill posted as the sales screen posts it: (product, batch, quantity) lines at 90 incl. 12% GST. */
    private fun posted(customerId: String, salesType: String, vararg lines: Triple<String, String, Int>, daysAgo: Int = 0) = runBlocking {
        // Backdates the invoice by whole days of 86,400,000 ms, so daysAgo = 1 puts it one day
        // before now. Each line's net is 90 × quantity; for example, 2 units give 180.0, with MRP
        // 100 and no discount.
        Graph.salesRepository.postSalesInvoice(customerId, salesType, customInvoiceDate = System.currentTimeMillis() - daysAgo * 86_400_000L, items = lines.map { (p, b, q) ->
            SalesItemEntity(invoiceId = "", productId = p, batchId = b, quantity = q, freeQuantity = 0, mrp = 100.0, salesRate = 90.0,
                discountPercent = 0.0, gstPercent = 12.0, netAmount = 90.0 * q)
        })
    }

    /**
     * Held so close() can end the activity after each test; it stays null when a test never
     * launched.
     */
    private var scenario: ActivityScenario<MainActivity>? = null

    @After fun close() { scenario?.close() }

    private fun launch(label: String) {
        // Runs only after a test's data is written, then AppTestSupport's open moves from the
        // dashboard to the entry with this label.
        scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.open(label)
    }

    /**
     * The editable node whose text matches the label; onNode fails if none or several match.
     */
    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))
    /**
     * Matches by substring, so "Credit" or "Qty 12" can hit part of a longer text, yet exactly one
     * node must match.
     */
    private fun tap(text: String) = compose.onNodeWithText(text, substring = true).tap()
    /**
     * Invokes the node's click action directly instead of injecting a touch, so no hit test
     * decides whether the click lands.
     */
    private fun SemanticsNodeInteraction.tap() = performSemanticsAction(SemanticsActions.OnClick)

    /** In the item dialog of the sales screen: product, its batch, quantity. */
    private fun addLine(product: String, qty: String) {
        // Opens the item dialog; the next steps pick the product from the search results, then its
        // batch from the entry labelled "B-<product> |".
        tap("Add Item")
        field("Search Product / Barcode").performTextInput(product)
        compose.onNodeWithText("Med $product").tap()
        compose.waitForText("B-$product |") // the product's own batches, not the last product's
        tap("B-$product |")
        // Typed into the empty Qty field; later edits use performTextReplacement to overwrite it.
        field("Qty").performTextInput(qty)
    }

    /**
     * Bills 12 of p1 against a batch of 10, so posting is refused; the line is then edited to 2
     * and posted. Net is 2 × 90 + 3 × 90 × 0.9 = 180 + 243 = 423, within 0.5. Each batch drops by
     * what was sold: 10 − 2 = 8 and 10 − 3 = 7.
     */
    @Test fun newCreditInvoiceFromTheFefoBatches() {
        val b1 = stocked("p1")
        val b2 = stocked("p2")
        launch("New Sale")
        compose.waitForText("INV-1")
        // Picks the credit sales type, which the saved invoice reports as CREDIT.
        tap("Credit")
        field("Customer").performTextInput("Ash")
        tap("Asha  9876543210")
        addLine("p1", "12")
        tap("Add to Bill")
        addLine("p2", "3")
        // The 10% discount applies only to the p2 line still open in the dialog.
        field("Disc %").performTextReplacement("10")
        tap("Add to Bill")
        tap("Post Invoice")
        // The refusal names the batch that lacks stock, and INV-1 is still the number used by the
        // successful post below.
        compose.waitForText("Insufficient stock for batch B-p1")

        // Tapping the line's "Qty 12" text reopens it in the item dialog, which then offers Update
        // Item.
        tap("Qty 12")
        field("Qty").performTextReplacement("2")
        tap("Update Item")
        tap("Post Invoice")
        compose.waitForText("Invoice INV-1 posted")
        // single() fails unless exactly one invoice exists, so the refused post must have left no
        // invoice behind.
        val invoice = runBlocking { Graph.salesRepository.getAllInvoices().first() }.single()
        assertEquals(listOf("INV-1", "Asha"), listOf(invoice.invoiceNumber, invoice.customerName))
        assertEquals(2 * 90.0 + 3 * 90.0 * 0.9, invoice.netAmount, 0.5)
        assertEquals("CREDIT", runBlocking { Graph.salesRepository.getInvoiceById(invoice.id) }?.salesType)
        assertEquals(listOf(8L, 7L), listOf(available(b1), available(b2)))
    }

    /**
     * The H1 line carries a prescription number but no doctor, so posting is refused until a
     * registered doctor is chosen for that line. The posted bill then writes one register row
     * joining invoice, product, doctor and prescription.
     */
    @Test fun scheduleH1LineNeedsTheDoctorAndGoesToTheRegister() {
        stocked("h1", h1 = true)
        stocked("p1")
        // Saved before launch so the doctor picker lists it as "Dr Rao MCI-42".
        runBlocking { Graph.doctorRepository.saveDoctor(DoctorEntity("d1", "Dr Rao", "MCI-42")) }
        launch("New Sale")
        compose.waitForText("INV-1")
        field("Customer").performTextInput("Ash")
        tap("Asha  9876543210")
        addLine("h1", "1")
        field("Prescription No.").performTextInput("RX-7")
        tap("Add to Bill")
        // A plain line on the same bill; single() below checks that only the H1 line reaches the
        // register.
        addLine("p1", "2")
        tap("Add to Bill")
        tap("Post Invoice")
        compose.waitForText("H1 medicine requires a registered doctor")

        // The H1 line shows its prescription as "Rx: RX-7", and tapping it reopens that line.
        tap("Rx: RX-7")
        tap("Select Doctor")
        tap("Dr Rao MCI-42")
        tap("Update Item")
        tap("Post Invoice")
        compose.waitForText("Invoice INV-1 posted")
        val row = runBlocking { Graph.h1RegisterRepository.getAll().first() }.single()
        assertEquals(listOf("INV-1", "Med h1", "Dr Rao", "MCI-42", "RX-7"),
            listOf(row.invoiceNumber, row.productName, row.doctorName, row.doctorRegNo, row.prescriptionNo))
    }

    /**
     * Posts two lines of 2 directly, leaving 8 in each batch. Raising p1 to 11 is refused: even
     * with the bill's own 2 counted back, the batch holds only 10. Lowering it to 5 is accepted,
     * leaving 10 − 5 = 5 and 8, and deleting the invoice puts everything back to 10 and 10.
     */
    @Test fun editThenDeleteAPostedInvoice() {
        val b1 = stocked("p1")
        val b2 = stocked("p2")
        posted(walkIn, "CASH", Triple("p1", b1, 2), Triple("p2", b2, 2))
        launch("Sales Bills")
        compose.waitForText("INV-1")
        tap("INV-1")
        // Waits for both the lines and the edit button, so the detail screen has loaded before the
        // first Edit Item is tapped.
        compose.waitForText("Qty 2")
        compose.waitForText("Edit Invoice")
        // Index 0 is the p1 line, as the refusal naming B-p1 confirms.
        compose.onAllNodesWithContentDescription("Edit Item")[0].tap()
        field("Qty").performTextReplacement("11")
        tap("Update Item")
        tap("Update Invoice")
        compose.waitForText("Insufficient stock for batch B-p1")
        compose.onAllNodesWithContentDescription("Edit Item")[0].tap()
        field("Qty").performTextReplacement("5")
        tap("Update Item")
        tap("Update Invoice")
        compose.waitForText("Billing / POS")
        assertEquals(listOf(5L, 8L), listOf(available(b1), available(b2)))

        tap("INV-1")
        compose.waitForText("Qty 5")
        compose.onNodeWithContentDescription("Delete Invoice").tap()
        tap("Yes")
        compose.waitForText("No sales invoices yet")
        assertEquals(listOf(10L, 10L), listOf(available(b1), available(b2)))
    }

    /**
     * INV-1 is a cash bill from a day ago and INV-2 today's credit bill for c1. INV-2 as A4 is
     * sent to the com.whatsapp package with the bill as text and the PDF attached. INV-1 as A5
     * goes through a chooser. Page heights of 842 and 595 points tell the two sizes apart.
     */
    @Test fun invoicePdfToPrintAndBillToWhatsApp() {
        val b1 = stocked("p1")
        val b2 = stocked("p2")
        posted(walkIn, "CASH", Triple("p1", b1, 1), daysAgo = 1)
        posted("c1", "CREDIT", Triple("p1", b1, 2), Triple("p2", b2, 1))
        launch("Sales Bills")
        compose.waitForText("INV-2")
        // The application shadow records started activities, so the share intents can be read
        // without opening anything.
        val shadow = shadowOf(ApplicationProvider.getApplicationContext<Application>())
        compose.onAllNodesWithContentDescription("Share PDF")[0].tap() // newest first: INV-2
        tap("A4")
        tap("WhatsApp")
        compose.waitUntil(10_000) { shadow.peekNextStartedActivity() != null }
        val whatsApp = shadow.nextStartedActivity
        // A direct send to the com.whatsapp package with a PDF type, not wrapped in a chooser.
        assertEquals(listOf(Intent.ACTION_SEND, "com.whatsapp", "application/pdf"), listOf(whatsApp.action, whatsApp.`package`, whatsApp.type))
        val text = whatsApp.getStringExtra(Intent.EXTRA_TEXT)!!
        // Passing text as the message prints the whole bill text when a fragment is missing.
        assertTrue(text, listOf("Sai Medical", "Bill No: *INV-2*", "Customer: *Asha*", "1. Med p1", "2. Med p2", "Payment Mode: *CREDIT*").all { it in text })
        assertEquals(842f, pageHeight(whatsApp.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!), 1f)

        // Index 1 is the older INV-1.
        compose.onAllNodesWithContentDescription("Share PDF")[1].tap()
        tap("A5")
        tap("Print / Share")
        compose.waitUntil(10_000) { shadow.peekNextStartedActivity() != null }
        val chooser = shadow.nextStartedActivity
        // This path wraps the send intent in a chooser, so the stream is read from its
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val print = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, print.action)
        val uri = print.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // The last path segment is the file name Invoice_<number>.pdf, which pageHeight also
        // relies on.
        assertEquals("Invoice_INV-1.pdf", uri.lastPathSegment)
        assertEquals(595f, pageHeight(uri), 1f)
    }

    /** The height in points of the first page of the shared invoice PDF (A4 842, A5 595). */
    private fun pageHeight(uri: Uri): Float {
        // Reads the file from the cache's invoices folder under the URI's last segment rather than
        // through a content resolver, so it holds only while shared PDFs are stored there.
        val file = File(ApplicationProvider.getApplicationContext<Application>().cacheDir, "invoices/${uri.lastPathSegment}")
        // use closes the loaded document even when reading the page fails; the media box height is
        // in PDF points.
        return Loader.loadPDF(file).use { it.getPage(0).mediaBox.height }
    }

    /**
     * After a credit sale of 4 p1 and 2 p2, a return of 5 p1 is refused against the original bill,
     * and that line is removed. Then 2 p1 and 1 p2 are returned, a refund of 3 × 90 = 270. The
     * batches go from 6 and 8 after the sale to 8 and 9.
     */
    @Test fun creditNoteAgainstTheOriginalBill() {
        val b1 = stocked("p1")
        val b2 = stocked("p2")
        posted("c1", "CREDIT", Triple("p1", b1, 4), Triple("p2", b2, 2))
        launch("Sales Return")
        tap("Change Customer")
        // Both texts on one node pick out the customer row.
        compose.onNode(hasText("Asha") and hasText("9876543210")).tap()
        tap("Credit Note")
        field("Original Bill No.").performTextInput("INV-1")
        // The same steps as addLine, with the return screen's labels.
        fun returnLine(product: String, qty: String) {
            field("Search Product").performTextInput(product)
            compose.onNodeWithText("Med $product").tap()
            compose.waitForText("B-$product |")
            tap("B-$product |")
            field("Return Qty").performTextInput(qty)
            tap("Add to Return")
        }
        returnLine("p1", "5")
        compose.waitForText("Return exceeds remaining sold quantity for Med p1")
        // The refused line stays listed, and as the only line it is the single Remove match.
        compose.onNode(hasContentDescription("Remove")).tap()
        returnLine("p1", "2")
        returnLine("p2", "1")
        compose.waitForText("Net Refund: ₹270.00")
        tap("Submit Return")
        compose.waitForText("Sales Return SR-1 generated successfully!")
        val ret = runBlocking { Graph.returnRepository.getAllSalesReturns().first() }.single()
        assertEquals(listOf("SR-1", "Asha", "INV-1", "CREDIT_NOTE"), listOf(ret.returnNumber, ret.customerName, ret.originalInvoiceNumber, ret.returnType))
        assertEquals(270.0, ret.netAmount, 0.01)
        assertEquals(listOf(8L, 9L), listOf(available(b1), available(b2)))
    }

    /**
     * Two returns are saved through the repository against INV-1: a cash refund of 1 p1 and a
     * credit note of 2 p2. These take the batches from 6 and 8 to 7 and 10. Deleting SR-2 takes
     * back only its 2 units of p2, giving 7 and 8.
     */
    @Test fun returnListShowsItemsAndDeleteReverts() {
        val b1 = stocked("p1")
        val b2 = stocked("p2")
        posted("c1", "CREDIT", Triple("p1", b1, 4), Triple("p2", b2, 2))
        runBlocking {
            Graph.returnRepository.saveSalesReturn("c1", System.currentTimeMillis(), "INV-1", "CASH_REFUND",
                listOf(SalesReturnItemInput("p1", "Med p1", b1, "B-p1", "12/2099", 1, 90.0, 12.0, 90.0)), "")
            Graph.returnRepository.saveSalesReturn("c1", System.currentTimeMillis(), "INV-1", "CREDIT_NOTE",
                listOf(SalesReturnItemInput("p2", "Med p2", b2, "B-p2", "12/2099", 2, 90.0, 12.0, 180.0)), "")
        }
        assertEquals(listOf(7L, 10L), listOf(available(b1), available(b2)))
        launch("Sales Returns")
        compose.waitForText("SR-2")
        field("Search return, customer or bill").performTextInput("SR-2")
        // The search has applied once no node shows SR-1; this uses the rule's default timeout.
        compose.waitUntil { compose.onAllNodes(hasText("SR-1")).fetchSemanticsNodes().isEmpty() }
        // With SR-2 the only row left, one Items button and one Delete Return match.
        tap("Items")
        compose.waitForText("Med p2 | Batch B-p2 | 2 × ₹90.00 = ₹180.00")
        tap("Close")
        compose.onNodeWithContentDescription("Delete Return").tap()
        tap("Delete & Revert")
        compose.waitForText("Return deleted and stock/ledger reverted.")
        assertNull(runBlocking { Graph.returnRepository.getAllSalesReturns().first() }.find { it.returnNumber == "SR-2" })
        assertEquals(listOf(7L, 8L), listOf(available(b1), available(b2)))
    }
}
