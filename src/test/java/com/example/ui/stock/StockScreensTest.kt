/*
 * Drives the stock screens of MainActivity end to end under Robolectric. Each test seeds products,
 * batches and purchases straight through the Graph repositories, then launches the activity, logs
 * in and opens a home tile by its label before working the Compose UI. The repositories write on
 * background threads, so every wait goes through until(), which keeps polling the semantics tree
 * while pushing snapshot notifications, the Compose clock and the main looper forward. Stock
 * totals are checked again against the repository after UI actions, and outgoing WhatsApp or share
 * intents are read back from the shadow application.
 */
package com.example.ui.stock

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.AppTestSupport
import com.example.AppTestSupport.login
import com.example.MainActivity
import com.example.data.PurchaseItemState
import com.example.database.MovementType
import com.example.database.ProductEntity
import com.example.database.SupplierEntity
import com.example.di.Graph
import java.io.File
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The stock screens driven from MainActivity on the real Graph database. */
@RunWith(RobolectricTestRunner::class)
class StockScreensTest {
    /**
     * An empty rule starts no activity itself; it attaches to whichever activity launch() later
     * starts through ActivityScenario.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * The month after the current one in MM/yy, so a batch with this expiry is not yet expired but
     * is near enough to count as the second of the two alerts in the expiry test.
     */
    private val nextMonth = SimpleDateFormat("MM/yy", Locale.US).format(Calendar.getInstance().apply { add(Calendar.MONTH, 1) }.time)

    /**
     * Runs before every test, ahead of any product, batch or supplier the test saves.
     */
    @Before fun store() = AppTestSupport.seedStore()

    /**
     * Saves a product with fixed prices; only the last three values vary, and only the shortage
     * test sets them, to give a product a maximum or a reorder level.
     */
    private fun product(id: String, name: String, min: Int = 0, max: Int = 0, reorder: Int = 0) = runBlocking {
        Graph.masterRepository.saveProduct(ProductEntity(id, name, "", "", "3004", 12.0, null, "", "", null, null, "10", 80.0, 50.0, 50.0, 50.0, 70.0, min, max, reorder))
    }

    /**
     * Adds an opening-stock batch of qty units with an MM/YY expiry; the expiry test's loss
     * figures come from the 80.0 and 50.0 passed here.
     */
    private fun opening(productId: String, batch: String, expiry: String, qty: Int) = runBlocking {
        Graph.inventoryRepository.addOpeningStock(productId, batch, "", expiry, 80.0, 50.0, 70.0, qty, 0)
    }

    /**
     * Saves supplier sup1 with mobile 9000000001 and posts a credit purchase invoice for one
     * batch, so the product's stock is tied to that supplier; the claim and order tests expect
     * that mobile, prefixed with 91, in the WhatsApp link.
     */
    private fun supplierPurchase(productId: String, name: String, batch: String, expiry: String, qty: Int) = runBlocking {
        Graph.masterRepository.saveSupplier(SupplierEntity("sup1", "Apex Pharma", "", "", "", "9000000001", "", 30, 0.0, "", ""))
        Graph.purchaseRepository.postPurchaseInvoice("sup1", "INV-1", System.currentTimeMillis(), "CREDIT",
            listOf(PurchaseItemState(productId, name, batch, expiry, qty, 0, 50.0, 80.0, 70.0, 0.0, 12.0)), 0.0)
    }

    /**
     * Reads only the first emission of the summary flow; single() throws unless exactly one row
     * has this product id, and the opening-stock test shows that a product with no batches still
     * has a row with 0.
     */
    private fun stockOf(productId: String) = runBlocking { Graph.inventoryRepository.getStockSummary().first().single { it.productId == productId }.totalQuantity }

    /**
     * Matches an editable node whose text contains the label, since a text field's label is part
     * of its semantics text.
     */
    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))

    /**
     * After login the home screen is a scrollable list; the tile is scrolled into the tree and
     * then clicked through its OnClick semantics action, which needs no touch position on screen.
     */
    private fun launch(label: String) {
        ActivityScenario.launch(MainActivity::class.java)
        compose.login()
        compose.onNode(hasScrollAction()).performScrollToNode(hasText(label))
        compose.onNodeWithText(label).performSemanticsAction(SemanticsActions.OnClick)
    }

    /** Lets the app run until [done], with Robolectric's and Compose's clocks moving (the stock search waits 300 ms, a snackbar 4 s). */
    private fun until(done: () -> Boolean) {
        // A wall-clock limit of 15 s for the whole wait, however far the fake clocks are moved.
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            // The condition is checked only once Compose is idle, so a true result reflects a
            // settled frame.
            compose.waitForIdle()
            if (done()) return
            Snapshot.sendApplyNotifications() // state written on Room's threads
            // Each round moves both the frame clock and the main looper by 100 ms, so the 300 ms
            // search wait passes after about three rounds and a 4 s snackbar after about forty.
            compose.mainClock.advanceTimeBy(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // The short real sleep gives Room's background threads time to finish their writes
            // before the next round.
            Thread.sleep(10)
        }
        // The printed tree, up to depth 30, shows what was on screen instead of the awaited state.
        throw AssertionError("timed out on:\n" + compose.onAllNodes(isRoot()).printToString(30))
    }

    /**
     * Substring match over all nodes, so longer text containing the string also counts, as does
     * any number of matches.
     */
    private fun shown(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

    private fun see(text: String) = until { shown(text) }

    /**
     * Takes the next activity intent the app started and removes it from the shadow's queue, so
     * each call returns a later one.
     */
    private fun nextIntent(): Intent = shadowOf(app).nextStartedActivity

    /**
     * Fails unless the intent is an ACTION_VIEW aimed at the WhatsApp package; returns the decoded
     * text query parameter, and the !! fails the test when the link has none.
     */
    private fun whatsAppText(intent: Intent): String {
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("com.whatsapp", intent.`package`)
        return Uri.parse(intent.dataString).getQueryParameter("text")!!
    }

    @Test fun stockSummarySearchesAndOpensBatches() {
        product("p1", "Paracetamol 500"); product("p2", "Cetirizine 10")
        opening("p1", "B1", "12/30", 10)
        launch("Stock Summary")
        see("Paracetamol 500")
        // Only p1 has a batch, so p2 still lists with a zero stock line.
        compose.onNodeWithText("Stock: 10").assertExists()
        compose.onNodeWithText("Stock: 0").assertExists()
        // The search is typed in lowercase, and the list filters only after the search's 300 ms
        // wait, which until() lets pass.
        field("Search product").performTextInput("ceti")
        until { !shown("Paracetamol 500") }
        compose.onNodeWithText("Cetirizine 10").performClick()
        // Cetirizine has no batches, so its detail shows the empty-batch message.
        see("No batches found")
    }

    @Test fun batchStockAdjustmentChecksTheQuantity() {
        product("p1", "Paracetamol 500")
        // B1 holds 10 and B2 holds 5; the first Adjust Stock button belongs to B1, as the refusal
        // at 11 names B1.
        opening("p1", "B1", "06/30", 10); opening("p1", "B2", "12/30", 5)
        launch("Stock Summary")
        see("Paracetamol 500")
        compose.onNodeWithText("Paracetamol 500").performClick()
        see("Batch: B2")
        compose.onAllNodesWithContentDescription("Adjust Stock")[0].performScrollTo().performClick()
        field("Amount to Deduct").performTextReplacement("0")
        compose.onNodeWithText("Save Adjustment").performClick()
        compose.onNodeWithText("Save Adjustment").assertExists() // nothing to deduct: the dialog stays
        field("Amount to Deduct").performTextReplacement("11")
        compose.onNodeWithText("Save Adjustment").performClick()
        see("Insufficient stock for batch B1") // refused: the dialog stays under the message
        compose.onNodeWithText("Save Adjustment").assertExists()
        field("Amount to Deduct").performTextReplacement("3")
        compose.onNodeWithText("Save Adjustment").performClick()
        // Deducting 3 from B1's 10 leaves 7 on that batch, and the product total becomes 7 + 5 =
        // 12.
        see("Stock: 7")
        assertEquals(12, stockOf("p1"))
    }

    @Test fun addOpeningStockRefusesAnExpiredBatch() {
        product("p1", "Paracetamol 500"); product("p2", "Cetirizine 10")
        launch("Stock Summary")
        see("Paracetamol 500")
        compose.onNodeWithText("Paracetamol 500").performClick()
        compose.onNodeWithContentDescription("Add Stock").performClick()
        see("Add Opening Stock")
        field("Batch Number *").performTextInput("B9")
        // An expiry of 01/20 is past, so the save button turns into a disabled Expired (Cannot
        // Save); replacing it with a future date brings back Save Stock Entry.
        field("Exp Date (MM/YY) *").performTextInput("01/20")
        field("MRP *").performTextInput("80")
        field("Quantity *").performTextInput("20")
        compose.onNodeWithText("Expired (Cannot Save)").assertIsNotEnabled()
        field("Exp Date (MM/YY) *").performTextReplacement("12/30")
        compose.onNodeWithText("Save Stock Entry").performScrollTo().performClick()
        see("Batch: B9")
        see("Stock: 20")
        assertEquals(20, stockOf("p1"))
        // The new batch went only to the product that was opened, so p2 stays at 0.
        assertEquals(0, stockOf("p2"))
    }

    @Test fun itemLedgerRunsTheBalance() {
        product("p1", "Paracetamol 500"); product("p2", "Cetirizine 10")
        opening("p1", "B1", "12/30", 10); opening("p2", "C1", "12/30", 4)
        // The damage of -3 is posted through the repository before the app starts, so the ledger
        // must show it from its first load.
        runBlocking {
            val batch = Graph.database.inventoryDao().getBatchByNumber("p1", "B1")!!
            Graph.inventoryRepository.adjustStock("p1", batch.id, MovementType.DAMAGE, -3, "Broken strip")
        }
        launch("Item Ledger")
        see("Paracetamol 500")
        compose.onNodeWithText("Paracetamol 500").performClick()
        see("Broken strip")
        // Opening 10, then the -3 damage, gives a running balance of 10 - 3 = 7, which is also the
        // closing stock.
        compose.onNodeWithText("Balance: 10").assertExists()
        compose.onNodeWithText("-3").assertExists()
        compose.onNodeWithText("Balance: 7").assertExists()
        compose.onNodeWithText("Closing Stock: 7").assertExists()
    }

    @Test fun expiryReportWritesOffReturnsClaimsAndExports() {
        product("p1", "Paracetamol 500"); product("p2", "Cetirizine 10")
        // E1 expired in 01/20 and N1 expires next month, so the report starts with one expired and
        // one near-expiry alert.
        opening("p1", "E1", "01/20", 5)
        supplierPurchase("p2", "Cetirizine 10", "N1", nextMonth, 10)
        launch("Expiry Report")
        see("All Alerts (2)")
        // The loss is 5 units at 50.00 = 250.00 and the MRP value 5 at 80.00 = 400.00, the rates
        // the opening() helper sets.
        compose.onNodeWithText("Expired: 1 batches, Loss ₹250.00 (MRP ₹400.00)").assertExists()
        compose.onNodeWithText("Expired (1)").performClick()
        // The Expired filter hides the near-expiry Cetirizine batch, leaving only E1's Write Off
        // button.
        until { !shown("Cetirizine 10") }
        compose.onNodeWithText("Write Off").performScrollTo().performClick()
        field("Quantity").performTextReplacement("9") // over the batch's 5
        // 9 exceeds E1's 5 units, so the confirm button is disabled rather than the write-off
        // being refused after a click.
        compose.onNodeWithText("Confirm Write-Off").assertIsNotEnabled()
        field("Quantity").performTextReplacement("5")
        compose.onNodeWithText("Confirm Write-Off").performClick()
        see("Batch E1 (5 units) successfully written off.")
        until { !shown("successfully written off") } // the snackbar would take the next click
        // The write-off lands on background threads, so p1's total is polled until it reaches 0;
        // the alert count then drops to 1.
        until { stockOf("p1") == 0 }

        see("All Alerts (1)")
        compose.onNodeWithText("All Alerts (1)").performClick()
        // The search also matches the supplier name, typed in lowercase; N1 is found because it
        // was bought from that supplier.
        field("Search product, batch, supplier").performTextInput("apex")
        see("Cetirizine 10")
        compose.onNodeWithText("Return").performScrollTo().performClick()
        field("Return Invoice No").performTextInput("PR-1")
        field("Quantity").performTextReplacement("2")
        compose.onNodeWithText("Confirm Return").performClick()
        see("Purchase Return PR-1 recorded for Batch N1.")
        until { !shown("recorded for Batch") }
        // Returning 2 of N1's 10 units leaves 8.
        until { stockOf("p2") == 8 }

        // Claim opens WhatsApp to the supplier's mobile with 91 in front, with the batch number in
        // the message.
        compose.onNodeWithText("Claim").performScrollTo().performClick()
        val claim = nextIntent()
        assertTrue(claim.dataString!!.contains("phone=919000000001"))
        assertTrue(whatsAppText(claim).contains("N1"))

        // CSV wraps a text/csv send intent in a chooser and writes expiry_report.csv into the
        // cache folder, where the remaining alert's product and batch appear as quoted fields.
        compose.onNodeWithText("CSV").performClick()
        val chooser = nextIntent()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION") val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/csv", send.type)
        val csv = File(app.cacheDir, "expiry_report.csv").readText()
        assertTrue(csv.contains("\"Cetirizine 10\"") && csv.contains("\"N1\""))
    }

    @Test fun shortageListOrdersFromTheSupplierOnWhatsApp() {
        // p1 has a maximum of 50 and no stock, p2 a reorder level of 20 with 5 bought, and p3 a
        // reorder level of 5 with 100 in stock; only p1 and p2 are short, so p3 must not be
        // listed.
        product("p1", "Amoxicillin 250", max = 50); product("p2", "Azithromycin 500", reorder = 20); product("p3", "Paracetamol 500", reorder = 5)
        supplierPurchase("p2", "Azithromycin 500", "A1", "12/30", 5)
        opening("p3", "B1", "12/30", 100)
        launch("Shortage Book")
        see("Amoxicillin 250")
        compose.onNodeWithText("Azithromycin 500").assertExists()
        assertTrue(compose.onAllNodesWithText("Paracetamol 500").fetchSemanticsNodes().isEmpty())
        compose.onNodeWithText("WhatsApp Order (0)").assertIsNotEnabled() // nothing selected yet

        // Filtering by the supplier leaves only p2, since p1 was never bought from any supplier.
        compose.onNodeWithText("Apex Pharma").performClick()
        until { !shown("Amoxicillin 250") }
        compose.onNodeWithText("Select All").performClick()
        compose.onNodeWithText("20").assertExists() // reorder level with 5 in stock
        // "+" raises the suggested 20 to 21, which the order message must carry as 21 units.
        compose.onNodeWithText("+").performClick()
        see("21")
        compose.onNodeWithText("WhatsApp Order (1)").performClick()
        val order = nextIntent()
        assertTrue(order.dataString!!.contains("phone=919000000001"))
        val text = whatsAppText(order)
        // The message must name the product, the raised quantity and the shop's name.
        assertTrue(text, text.contains("Azithromycin 500") && text.contains("21 units") && text.contains("Sai Medical"))
    }

    @Test fun customerDemandBookRecordsAndTellsTheCustomer() {
        launch("Shortage Book")
        compose.onNodeWithText("Customer Demand").performClick()
        compose.onNodeWithContentDescription("Add Demand").performClick()
        // Saving with no item name shows a validation message instead of saving.
        compose.onNodeWithText("Save Demand").performClick()
        see("Item name is required")
        field("Item Name *").performTextInput("Insulin Pen")
        field("Quantity *").performTextReplacement("2")
        field("Customer Name").performTextInput("Ravi")
        field("Mobile").performTextInput("9000000002")
        compose.onNodeWithText("Save Demand").performClick()
        see("Insulin Pen x 2")
        compose.onNodeWithContentDescription("Add Demand").performClick()
        // Quantity is left untouched here, so the x 1 on the card is the field's starting value.
        field("Item Name *").performTextInput("Vitamin D3")
        compose.onNodeWithText("Save Demand").performClick()
        see("Vitamin D3 x 1")
        until { !shown("saved to Shortage Book") } // the snackbar would take the next click

        compose.onAllNodesWithText("ARRIVED")[1].performScrollTo().performClick() // newest first: Insulin Pen is second
        see("Status: ARRIVED")
        // Index 1 again picks the Insulin Pen card, whose demand has a customer mobile; the
        // message goes to that mobile with 91 in front.
        compose.onAllNodesWithText("Tell Customer")[1].performScrollTo().performClick()
        val message = nextIntent()
        assertTrue(message.dataString!!.contains("phone=919000000002"))
        assertTrue(whatsAppText(message).contains("Insulin Pen"))
        // Index 0 is the newest card, Vitamin D3, so deleting it leaves only the arrived Insulin
        // Pen demand in the repository.
        compose.onAllNodesWithContentDescription("Delete Demand")[0].performScrollTo().performClick()
        until { !shown("Vitamin D3 x 1") }
        assertEquals(listOf("ARRIVED"), runBlocking { Graph.shortageRepository.allCustomerDemands.first().map { it.status } })
    }
}
