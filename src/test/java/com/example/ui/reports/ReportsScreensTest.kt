/*
 * Drives MainActivity's report screens under Robolectric: outstanding receivables and payables,
 * GST and day-book reports, the Schedule H1 register, analytics and sync status. Each test seeds
 * the store, creates customers, stocked products and posted credit sales through the Graph
 * repositories, then opens one dashboard entry through launch. Intents that the app hands to
 * Android, such as WhatsApp reminders, PDF shares and print choosers, are read from Robolectric's
 * shadow application through nextIntent, which waits for them and consumes them. Assertions check
 * both the visible text and those intents' actions, types, packages and extras.
 */
package com.example.ui.reports

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.AppTestSupport
import com.example.AppTestSupport.login
import com.example.AppTestSupport.waitForText
import com.example.MainActivity
import com.example.database.CustomerEntity
import com.example.database.DoctorEntity
import com.example.database.ProductEntity
import com.example.database.SalesItemEntity
import com.example.database.SupplierEntity
import com.example.di.Graph
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The report screens driven from MainActivity on the real Graph database. */
@RunWith(RobolectricTestRunner::class)
class ReportsScreensTest {
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * The application context, whose Robolectric shadow records the activities the app starts.
     */
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Before fun store() = AppTestSupport.seedStore()

    private fun launch(label: String) {
        ActivityScenario.launch(MainActivity::class.java)
        compose.login()
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(label)) // the dashboard's list composes what shows
        compose.onNodeWithText(label).performClick()
    }

    /** The next Intent the app hands to Android, once its coroutine (database, PDF) has got that far. */
    private fun nextIntent(): Intent {
        // Waits up to 30 seconds because the intent follows database and PDF work; peeking leaves
        // it in place for the call below to take.
        compose.waitUntil(30_000) { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).nextStartedActivity
    }

    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))

    private fun customer(id: String, name: String, mobile: String = "9876500001", openingBalance: Double = 0.0) = runBlocking {
        Graph.masterRepository.saveCustomer(CustomerEntity(id, name, mobile, "Pune", "", 5000.0, 30, openingBalance))
    }

    /** Product [productId] ("Med [productId]") with 10 in opening stock; returns the batch id. */
    private fun stocked(productId: String, h1: Boolean = false): String = runBlocking {
        Graph.masterRepository.saveProduct(ProductEntity(productId, "Med $productId", productId, productId, "3004", 12.0, null, "Brand", "Salt", null, null, "10x10", 100.0, 0.0, 0.0, 60.0, 90.0, 0, 0, 0, isScheduleH1 = h1))
        Graph.inventoryRepository.addOpeningStock(productId, "B-$productId", "01/2024", "12/2099", 100.0, 60.0, 90.0, 10, 0)
        Graph.database.inventoryDao().getBatchByNumber(productId, "B-$productId")!!.id
    }

    /** A posted credit sale to customer c1 of [qty] units of [productId] at [gst]%; returns the invoice number. */
    private fun sale(productId: String, qty: Int, gst: Double = 12.0, h1: Boolean = false, rx: String = "") = runBlocking {
        val batch = stocked(productId, h1)
        val id = Graph.salesRepository.postSalesInvoice("c1", "CREDIT", listOf(SalesItemEntity(invoiceId = "", productId = productId, batchId = batch,
            quantity = qty, freeQuantity = 0, mrp = 100.0, salesRate = 90.0, discountPercent = 0.0, gstPercent = gst, netAmount = 0.0,
            h1DoctorId = if (h1) "d1" else null, h1PrescriptionNo = rx)))
        // Returns the printed invoice number, not the invoice id that postSalesInvoice gives back.
        Graph.database.salesDao().getInvoiceById(id)!!.invoiceNumber
    }

    @Test fun receivablesRemindAndReceivePayablesPayAndStockValue() {
        customer("c1", "Asha", "9876500001", 1000.0); customer("c2", "Ravi", "9876500002", 500.0)
        runBlocking {
            Graph.masterRepository.saveSupplier(SupplierEntity("s1", "Apex Pharma", "", "", "", "9000000001", "", 30, 1000.0, "", ""))
            Graph.masterRepository.saveSupplier(SupplierEntity("s2", "Zen Distributors", "", "", "", "9000000002", "", 30, 400.0, "", ""))
        }
        stocked("p1"); stocked("p2")
        launch("Outstanding")
        compose.waitForText("Ravi")
        // Asha's opening balance of 1000.
        compose.onNodeWithText("₹1000.00").assertExists()
        compose.onAllNodesWithContentDescription("WhatsApp Reminder")[0].performClick()
        val reminder = nextIntent()
        // The WhatsApp phone parameter is 91 followed by the customer's mobile.
        assertEquals(listOf("com.whatsapp", "919876500001"), listOf(reminder.`package`, Uri.parse(reminder.dataString).getQueryParameter("phone")))
        val text = Uri.parse(reminder.dataString).getQueryParameter("text")!!
        assertTrue(text, text.contains("*Asha*") && text.contains("₹1000.00") && text.contains("*Sai Medical*"))
        compose.onAllNodesWithText("Receive")[0].performClick()
        compose.onNodeWithText("Confirm").performClick()
        // An empty amount is refused before anything is posted.
        compose.onNodeWithText("Enter an amount above 0").assertExists() // an empty amount is not posted
        field("Amount").performTextInput("200")
        compose.onNodeWithText("Confirm").performClick()
        // 1000 − 200 received leaves 800.
        compose.waitForText("₹800.00")
        compose.onNodeWithText("Payables").performClick()
        compose.waitForText("Zen Distributors")
        compose.onAllNodesWithText("Pay")[0].performClick()
        field("Amount").performTextInput("300")
        compose.onNodeWithText("Confirm").performClick()
        // The first Pay row is Apex, since 1000 − 300 = 700.
        compose.waitForText("₹700.00")
        compose.onNodeWithText("Stock Value").performClick()
        compose.waitForText("Med p2")
        compose.onNodeWithText("Med p1").assertExists()
        compose.onNodeWithText("Receivables").performClick()
        compose.onAllNodesWithText("Khata")[0].performClick()
        // Khata opens a customer's ledger, which shows its current balance.
        compose.waitForText("Current Balance")
    }

    @Test fun gstReportsFollowThePeriod() {
        customer("c1", "Asha")
        val first = sale("p1", 2, 12.0)
        sale("p2", 1, 5.0)
        launch("GST Reports")
        // Both credit sales to Asha count as B2C bills, one at 12% and one at 5% GST.
        compose.waitForText("B2C: 2 bills")
        val report = compose.onNode(hasScrollToNodeAction() and !hasAnyDescendant(hasText("This Month"))) // not the period chips
        report.performScrollToNode(hasText("GST 5.0% (1 bills)"))
        report.performScrollToNode(hasText("GST 12.0% (1 bills)"))
        compose.onNodeWithText("Day Book").performClick()
        compose.waitForText(first)
        compose.onNodeWithText("Last Month").performClick()
        // Both sales were posted today, so last month has no entries.
        compose.waitForText("No entries in this period.")
        compose.onNodeWithText("P&L").performClick()
        compose.waitForText("Profit & Loss (all time)")
        report.performScrollToNode(hasText("Med p1"))
        report.performScrollToNode(hasText("Med p2"))
    }

    @Test fun h1RegisterPreviewsPrintsSharesAndExports() {
        customer("c1", "Asha")
        runBlocking { Graph.doctorRepository.saveDoctor(DoctorEntity("d1", "Dr Rao", "MCI-42")) }
        sale("h1", 1, h1 = true, rx = "RX-7")
        val second = sale("h2", 2, h1 = true, rx = "RX-8")
        launch("H1 Register")
        compose.waitForText("1. $second") // newest first
        // The first Preview belongs to the newest bill, the second sale.
        compose.onAllNodesWithText("Preview")[0].performClick()
        compose.waitForText("Bill $second")
        compose.onNodeWithText("Share PDF").performClick()
        val shared = nextIntent()
        assertEquals(listOf(Intent.ACTION_SEND, "application/pdf", "com.whatsapp"), listOf(shared.action, shared.type, shared.`package`))
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Schedule H1 Bill: $second"))
        compose.onNodeWithText("Close").performClick()
        compose.onAllNodesWithText("Print")[0].performClick()
        val chooser = nextIntent()
        assertEquals("Print / Share Invoice $second", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
        assertEquals("application/pdf", chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.type)
        compose.onNodeWithContentDescription("Export Register").performClick()
        // Exporting shares a text intent whose EXTRA_TEXT is the register heading.
        assertEquals("Schedule H1 Drug Register - Sai Medical\nRule 65(9) Compliant", nextIntent().getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test fun analyticsShowsSummaryTrendAndTopProducts() {
        customer("c1", "Asha")
        sale("p1", 3); sale("p2", 1)
        launch("Analytics")
        compose.waitForText("Med p1")
        // Med p1 is listed with the 3 units sold in its one sale.
        compose.onNodeWithText("Qty: 3").assertExists()
        compose.onNodeWithText("Net Sales").assertExists()
    }

    @Test fun syncStatusListsThePendingQueue() {
        runBlocking {
            Graph.collectRepository.enqueueSync("CUSTOMER", "c1", "UPDATE", "{}")
            Graph.collectRepository.enqueueSync("RECEIPT", "r1", "INSERT", "{}")
        }
        launch("Sync Status")
        // Two queued entries, each listed as its entity type followed by its operation.
        compose.waitForText("2 pending")
        compose.onNodeWithText("CUSTOMER UPDATE").assertExists()
        compose.onNodeWithText("RECEIPT INSERT").assertExists()
    }
}
