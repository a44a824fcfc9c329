package com.example.ui.orders

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.AppTestSupport
import com.example.AppTestSupport.open
import com.example.AppTestSupport.waitForText
import com.example.MainActivity
import com.example.data.MayaConnectCrypto
import com.example.data.MayaConnectMode
import com.example.data.MayaConnectSettings
import com.example.data.OrderCartItem
import com.example.data.OrderSendResult
import com.example.database.ProductEntity
import com.example.database.SupplierEntity
import com.example.di.Graph
import com.example.stubs.AndroidKeyStoreStub
import com.example.stubs.StubServer
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.apache.pdfbox.Loader
import org.apache.pdfbox.text.PDFTextStripper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The distributor-order screens from MainActivity, against the stand-in ERP and cloud relay of stubs/. */
@RunWith(RobolectricTestRunner::class)
class DistributorOrderScreensTest {
    /**
     * An empty rule, because each test launches MainActivity itself with ActivityScenario; the
     * rule owns no activity of its own.
     */
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * lateinit and reassigned by startStub, so after the retry test restarts the server, tearDown
     * stops the new instance rather than the old one.
     */
    private lateinit var stub: StubServer
    /**
     * Its mayaConnectId is the same id that startStub registers on the stub and that placeOrder
     * sends to, so orders for sup1 reach that distributor.
     */
    private val apex = SupplierEntity("sup1", "Apex Distributors", "07ABCDE1234F1Z5", "", "Delhi", "9000000001", "", 45, 0.0, "DL-42", "Mehta", mayaConnectId = "MC-000001")
    private val paracetamol = ProductEntity("p1", "Paracetamol 500", "PCM", "", "3004", 12.0, null, "", "", null, null, "10", 80.0, 50.0, 50.0, 50.0, 70.0, 0, 0, 0)
    private val cetirizine = ProductEntity("p2", "Cetirizine 10", "CTZ", "", "3004", 12.0, null, "", "", null, null, "10", 25.0, 12.0, 12.0, 12.0, 20.0, 0, 0, 0)
    /**
     * Invoice lines for p1 and p2 that the stub returns: 11 units of p1 in batch B7 with freeQty
     * 1, and 5 units of p2 in C3; the cloud test expects exactly 11 and 5 in stock after inward.
     */
    private val lines = listOf(
        StubServer.InvoiceLine("p1", 11, "B7", "12/2030", 50.0, mrp = 80.0, gstRate = 12.0, freeQty = 1),
        StubServer.InvoiceLine("p2", 5, "C3", "06/2030", 12.0, mrp = 25.0, gstRate = 12.0)
    )

    /**
     * Runs in runBlocking because the repository saves are suspending; the settings saved last are
     * replaced in the cloud test.
     */
    @Before
    fun setUp() = runBlocking {
        AndroidKeyStoreStub.install()
        startStub()
        AppTestSupport.seedStore()
        Graph.masterRepository.saveSupplier(apex)
        Graph.masterRepository.saveProduct(paracetamol)
        Graph.masterRepository.saveProduct(cetirizine)
        Graph.mayaConnectSettingsRepository.save(MayaConnectSettings(host = "127.0.0.1", port = 3000))
    }

    @After
    fun tearDown() = stub.stop()

    /**
     * Registers the distributor on a fresh server each time, so a restarted stub knows MC-000001
     * as well.
     */
    private fun startStub() {
        stub = StubServer.start()
        stub.addDistributor(StubServer.Distributor("MC-000001", "Apex Distributors", state = "Delhi", gstin = "07ABCDE1234F1Z5"))
    }

    /**
     * hasText also matches a text field's label, so this picks the editable field showing that
     * label.
     */
    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))

    /** An order of both products as the create-order screen sends it. */
    private fun placeOrder(): OrderSendResult = runBlocking {
        // Ten Paracetamol at 50 under scheme 10+1 and five Cetirizine at 12, with no remarks: 10 ×
        // 50 + 5 × 12 = 560, the same total the UI test expects.
        Graph.orderRepository.placeDistributorOrder("sup1", "MC-000001", listOf(OrderCartItem(paracetamol, 10, 50.0, "10+1"), OrderCartItem(cetirizine, 5, 12.0, "")), "")
    }

    /** Starts the app, logs in and opens a dashboard entry. */
    private fun open(label: String) {
        // Must come before compose.open, since the empty rule has nothing to query until an
        // activity is running.
        ActivityScenario.launch(MainActivity::class.java)
        compose.open(label)
    }

    private fun openOrders() = open("Distributor Orders")

    /** Waits for a snackbar's message, then lets the snackbar time out so the next one can show. */
    private fun snackbar(message: String) {
        compose.waitForText(message)
        compose.mainClock.advanceTimeBy(5_000)
    }

    /** A node of the screen's lazy list, scrolled into view. */
    private fun scrollTo(node: SemanticsMatcher) = compose.onNode(hasScrollToNodeAction()).performScrollToNode(node).let { compose.onNode(node) }

    @Test
    fun orderIsBuiltAndSentToTheDistributor() {
        open("Create Order")
        compose.onNodeWithText("Select Distributor").performClick()
        compose.onNodeWithText("Apex Distributors (MC-000001)").performClick()
        compose.onNodeWithText("Paracetamol 500").performClick()
        compose.onNodeWithText("Add to Cart").performClick() // no quantity yet: the dialog stays
        field("Quantity").performTextInput("10")
        field("Scheme (e.g. 10+1)").performTextInput("10+1")
        compose.onNodeWithText("Add to Cart").performClick()
        scrollTo(hasText("Cetirizine 10")).performClick()
        field("Quantity").performTextInput("5")
        compose.onNodeWithText("Add to Cart").performClick()
        field("Remarks").performTextInput("Urgent")
        // 10 × 50 + 5 × 12 = 560; the free unit from 10+1 adds nothing to the total.
        compose.onNodeWithText("Total: ₹560.00").assertExists()
        compose.onNodeWithText("Send Order").performClick()
        // A dialog confirms the send; the status line only becomes visible after it is dismissed
        // with OK.
        compose.waitForText("Order Sent")
        compose.onNodeWithText("OK").performClick()
        compose.waitForText("sent to Apex Distributors: SYNCED")

        // single() also asserts that exactly one order reached the stub.
        val po = stub.receivedOrders().single()
        assertEquals(listOf("MC-000001", "Urgent"), listOf(po.getString("distributorMayaConnectId"), po.getString("remarks")))
        // JSONArray is not Iterable, so its objects are collected by index.
        val items = po.getJSONArray("items").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }
        // Each item's scheme arrives as typed, including the empty scheme of the second item.
        assertEquals(listOf("p1" to "10+1", "p2" to ""), items.map { it.getString("productId") to it.getString("scheme") })
    }

    @Test
    fun ordersShowTheirStateAndAreRetriedRefreshedAndSearched() {
        stub.stop() // the ERP is down for the first order
        // With the server down, the order is still saved and reported as FAILED, with one pending
        // retry.
        val failed = placeOrder()
        startStub()
        stub.setCatalog("MC-000001", listOf(StubServer.CatalogItem("SKU-1", "Azithro 500", 120.0, 70.0, 100.0, 12.0),
            StubServer.CatalogItem("SKU-2", "Amoxy 250", 60.0, 30.0, 50.0, 12.0)))
        val sent = placeOrder()
        openOrders()
        compose.waitForText("1 order(s) waiting to send")
        compose.onNodeWithText("FAILED").assertExists()

        // getDueRetries(Long.MAX_VALUE) returns every scheduled retry whatever its time, and
        // single() asserts there is one; setting nextAttemptAt to 0 makes it due at once for Retry
        // Now.
        runBlocking { Graph.database.orderDao().let { it.upsertRetry(it.getDueRetries(Long.MAX_VALUE).single().copy(nextAttemptAt = 0L)) } }
        compose.onNodeWithText("Retry Now").performClick()
        // The pending banner disappears only once the queue is empty.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("waiting to send", substring = true)).fetchSemanticsNodes().isEmpty() }
        // Both the retried order and the one sent after the restart are on the server, matched by
        // localOrderId.
        assertEquals(setOf(failed.orderId, sent.orderId), stub.receivedOrders().map { it.getString("localOrderId") }.toSet())

        // In this mode the stub invoices by the erpReferenceId the send returned, not by order
        // number.
        stub.invoiceOrder(sent.erpReferenceId!!, lines)
        compose.onNodeWithContentDescription("Refresh").performClick()
        snackbar("Supplier invoice received: INV-0001 received for PO ${sent.orderNumber}")
        compose.waitForText("INVOICED")

        // A search that matches nothing, so Reset Filters must be what brings the failed order
        // back into the list.
        compose.onNode(hasSetTextAction()).performTextInput("Zenith")
        compose.onNodeWithText("Reset Filters").performClick()
        compose.waitForText(failed.orderNumber)

        compose.onNodeWithText("Distributors (1)").performClick()
        compose.onNodeWithText("Sync Catalogue").performClick()
        // Two products because setCatalog gave the stub two catalogue items.
        snackbar("2 products Maya ERP se sync ho gaye.")
        // Synced products are stored under the id "erp-" plus the SKU.
        assertEquals("Amoxy 250", runBlocking { Graph.masterRepository.getProductById("erp-SKU-2") }?.name)
    }

    @Test
    fun purchaseOrderPdfIsHandedToAndroid() {
        val sent = placeOrder()
        openOrders()
        // The Share PO icon appears only after the order list has loaded.
        compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription("Share PO")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Share PO").performClick()
        compose.onNodeWithText("A5 Portrait").performClick()
        compose.onNodeWithText("Share").performClick()
        val app = ApplicationProvider.getApplicationContext<Application>()
        // The PDF is built and shared asynchronously, so this waits until Robolectric has recorded
        // a started activity.
        compose.waitUntil(10_000) { shadowOf(app).peekNextStartedActivity() != null }

        // nextStartedActivity consumes the intent that peekNextStartedActivity only looked at.
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION") val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf(Intent.ACTION_SEND, "application/pdf"), listOf(share.action, share.type))
        @Suppress("DEPRECATION") val pdf = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The PDF comes through the app's content provider rather than as a file path.
        assertEquals("com.example.provider", pdf.authority)
        // Reads the shared bytes through the content resolver and extracts their text with PDFBox.
        val text = app.contentResolver.openInputStream(pdf)!!.use { PDFTextStripper().getText(Loader.loadPDF(it.readBytes())) }
        // The extracted text is the assertion message, so a failure shows what the PDF actually
        // contains.
        assertTrue(text, listOf(sent.orderNumber, "Apex Distributors", "Paracetamol 500", "Cetirizine 10").all { it in text })
    }

    @Test
    fun invoiceLinesAreCheckedEditedAddedRemovedAndMapped() {
        val sent = placeOrder()
        // Adds a line for SKU-9, which matches no product, so the screen offers Add to Item Master
        // for it.
        stub.invoiceOrder(sent.erpReferenceId!!, lines + StubServer.InvoiceLine("SKU-9", 2, "Z1", "01/2031", 70.0, mrp = 120.0, gstRate = 12.0))
        // Refreshes statuses directly, so the list already shows Verify Inward when it opens.
        runBlocking { Graph.orderRepository.refreshOrderStatuses() }
        openOrders()
        compose.waitForText("Verify Inward")
        compose.onNodeWithText("Verify Inward").performClick()
        compose.waitForText("Invoice: INV-0001")

        scrollTo(hasContentDescription("Edit Paracetamol 500")).performClick()
        // The received quantity goes from the invoiced 11 to 10.
        field("Received Qty").performTextReplacement("10")
        compose.onNodeWithText("Save").performClick()
        snackbar("Paracetamol 500 updated successfully.")
        // Cetirizine is removed and then added again by hand with batch C4 and quantity 3.
        scrollTo(hasContentDescription("Remove Cetirizine 10")).performClick()
        snackbar("Item removed from invoice.")

        compose.onNodeWithContentDescription("Add Item").performClick()
        field("Product Name").performTextInput("Cetirizine 10")
        field("Received Qty").performTextInput("3")
        field("Rate").performTextInput("12")
        field("Batch").performTextInput("C4")
        field("Expiry (MM/yyyy)").performTextInput("07/2030")
        field("MRP").performTextInput("25")
        compose.onNodeWithText("Save").performClick()
        snackbar("Cetirizine 10 added to invoice.")

        scrollTo(hasContentDescription("Edit Invoice")).performClick()
        field("Invoice Number").performTextReplacement("INV-77")
        compose.onNodeWithText("Save").performClick()
        compose.waitForText("Invoice: INV-77")

        scrollTo(hasText("Add to Item Master")).performSemanticsAction(SemanticsActions.OnClick) // a snackbar may lie over it
        compose.onNodeWithText("Save").performClick() // no name yet: the dialog stays
        field("Product Name").performTextInput("Azithro 500")
        compose.onNodeWithText("Save").performClick()
        snackbar("Azithro 500 Item Master me add aur invoice se map ho gaya.")

        // Keyed by product name; the three lines here all have different names.
        val inward = runBlocking { Graph.orderRepository.getInwardVerifications(sent.orderId).first() }.associateBy { it.productName }
        // 10 comes from the edit, and 3 and C4 from the re-added line.
        assertEquals(listOf(10, 3, "C4"), listOf(inward.getValue("Paracetamol 500").receivedQty, inward.getValue("Cetirizine 10").receivedQty,
            inward.getValue("Cetirizine 10").batchNumber))
        // The hand-added line was matched to the existing product p2 by its name.
        assertEquals("p2", inward.getValue("Cetirizine 10").productId)
        val azithro = runBlocking { Graph.masterRepository.getProductById(inward.getValue("Azithro 500").productId) }!!
        // The new product takes the SKU as its barcode and the invoice line's MRP of 120.
        assertEquals(listOf("SKU-9", 120.0), listOf(azithro.barcode, azithro.mrp))
        // Three lines remain: the edited Paracetamol, the re-added Cetirizine and the mapped
        // Azithro.
        assertEquals(3, inward.size)
    }

    @Test
    fun cloudInvoiceIsAcceptedIntoStockAndAnotherRejected() {
        val retailer = "MRT-SAIMEDICAL01"
        // Registers the retailer with the stub using the same token and the app's public key PEM,
        // which the settings below use.
        stub.registerRetailer(retailer, "s3cret", MayaConnectCrypto.publicKeyPem())
        Graph.mayaConnectSettingsRepository.save(MayaConnectSettings(MayaConnectMode.CLOUD, apiToken = "s3cret", retailerConnectId = retailer))
        val accepted = placeOrder()
        val rejected = placeOrder()
        // In cloud mode the stub invoices by order number, not by ERP reference.
        stub.invoiceOrder(accepted.orderNumber, lines)
        runBlocking { Graph.orderRepository.refreshOrderStatuses() }
        openOrders()
        compose.waitForText("Verify Inward")
        compose.onNodeWithText("Verify Inward").performClick()
        compose.waitForText("Invoice: INV-0001")
        compose.onNodeWithText("Accept & Inward").performClick() // the lines aren't verified yet
        snackbar("Verify batch and expiry for every received item")
        compose.onNodeWithText("Verify All").performClick()
        // Two, one for each invoice line.
        snackbar("2 received item(s) verified")
        compose.onNodeWithText("Accept & Inward").performClick()
        snackbar("Order inward saved.")

        val batches = runBlocking { listOf("p1" to "B7", "p2" to "C3").map { (p, b) -> Graph.database.inventoryDao().getBatchByNumber(p, b)!!.id } }
        // 11 and 5 are the invoiced quantities of B7 and C3, the 11 including the free unit.
        assertEquals(listOf(11L, 5L), runBlocking { batches.map { Graph.database.inventoryDao().availableQuantity(it) } })
        assertEquals("DELIVERED", runBlocking { Graph.orderRepository.getOrderById(accepted.orderId)!!.status })

        compose.onNodeWithContentDescription("Back").performClick()
        // The second order gets a one-line invoice, numbered INV-0002 by the stub.
        stub.invoiceOrder(rejected.orderNumber, lines.take(1))
        compose.onNodeWithContentDescription("Refresh").performClick()
        compose.waitForText("Verify Inward")
        compose.onNodeWithText("Verify Inward").performClick()
        compose.waitForText("Invoice: INV-0002")
        compose.onNodeWithText("Reject").performClick()
        compose.onNodeWithText("Reject Invoice").performClick() // no reason yet: the dialog stays
        field("Reason").performTextInput("Short expiry")
        compose.onNodeWithText("Reject Invoice").performClick()
        compose.waitForText("Supplier invoice rejected.") // back on the list once the distributor has the decision
        // Decisions are listed in order, accept first and then reject.
        assertEquals(listOf(true, false), stub.invoiceDecisions().map { it.getBoolean("accepted") })
        assertEquals("CANCELLED", runBlocking { Graph.orderRepository.getOrderById(rejected.orderId)!!.status })
    }
}
