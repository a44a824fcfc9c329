package com.example.ui.reports

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import android.content.ComponentName
import androidx.test.core.app.ActivityScenario
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.example.TestDb
import com.example.add
import com.example.asha
import com.example.data.AnalyticsRepository
import com.example.data.CollectRepository
import com.example.database.DoctorEntity
import com.example.database.SalesItemEntity
import com.example.database.SupplierEntity
import com.example.h1RegisterRepository
import com.example.post
import com.example.reportRepository
import com.example.salesRepository
import com.example.salesScreen
import com.example.stockedBatch
import com.example.ui.screens.analytics.AnalyticsDashboardScreen
import com.example.ui.screens.analytics.AnalyticsViewModel
import com.example.ui.screens.collect.MayaCollectViewModel
import com.example.ui.screens.collect.SyncStatusScreen
import com.example.ui.screens.reports.FinancialReportsScreen
import com.example.ui.screens.reports.FinancialReportsViewModel
import com.example.ui.screens.reports.H1RegisterScreen
import com.example.ui.screens.reports.ReportViewModel
import com.example.ui.screens.reports.ReportsDashboardScreen
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** J40-J44 on the real database. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ReportsScreensTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val t = TestDb()

    @After fun close() = t.close()

    private fun waitForText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    private fun show(content: @Composable () -> Unit) {
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        ActivityScenario.launch(ComponentActivity::class.java).onActivity { it.setContent(content = content) }
    }

    /** The next Intent the app hands to Android, once its coroutine (PDF, database) has got that far. */
    private fun nextIntent(): Intent {
        compose.waitUntil(10_000) { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).nextStartedActivity
    }

    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))

    private fun reportViewModel() = ReportViewModel(t.reportRepository, t.companyRepository, t.masterRepository, t.h1RegisterRepository, t.salesRepository)

    @Test fun j40ReceivablesRemindAndReceivePayablesPayAndStockValue() {
        runBlocking {
            t.masterRepository.saveCustomer(asha.copy(openingBalance = 1000.0))
            t.masterRepository.saveCustomer(asha.copy(id = "c2", name = "Ravi", mobile = "9811100000", openingBalance = 500.0))
            t.masterRepository.saveSupplier(SupplierEntity("s1", "Apex Pharma", "", "", "", "9000000001", "", 30, 1000.0, "", ""))
            t.masterRepository.saveSupplier(SupplierEntity("s2", "Zen Distributors", "", "", "", "9000000002", "", 30, 400.0, "", ""))
        }
        t.stockedBatch("p1", "B1", 10); t.stockedBatch("p2", "B2", 4)
        var khata = ""
        show { ReportsDashboardScreen({}, {}, { khata = it }, reportViewModel()) }
        waitForText("Ravi")
        compose.onNodeWithText("₹1000.00").assertExists()
        compose.onAllNodesWithText("Khata")[0].performClick()
        assertEquals("c1", khata)
        compose.onAllNodesWithContentDescription("WhatsApp Reminder")[0].performClick()
        val reminder = nextIntent()
        assertEquals("com.whatsapp", reminder.`package`)
        val text = Uri.parse(reminder.dataString).getQueryParameter("text")!!
        assertTrue(text, text.contains("*Asha*") && text.contains("₹1000.00"))
        compose.onAllNodesWithText("Receive")[0].performClick()
        compose.onNodeWithText("Confirm").performClick()
        compose.onNodeWithText("Enter an amount above 0").assertExists()
        field("Amount").performTextInput("200")
        compose.onNodeWithText("Confirm").performClick()
        waitForText("₹800.00")
        compose.onNodeWithText("Payables").performClick()
        waitForText("Zen Distributors")
        compose.onAllNodesWithText("Pay")[0].performClick()
        field("Amount").performTextInput("300")
        compose.onNodeWithText("Confirm").performClick()
        waitForText("₹700.00")
        compose.onNodeWithText("Stock Value").performClick()
        waitForText("Med p2")
        compose.onNodeWithText("Med p1").assertExists()
    }

    /** A posted credit sale to Asha of [qty] units of [productId] at [gst]%; returns the invoice number. */
    private fun sale(productId: String, qty: Int, gst: Double = 12.0, h1: Boolean = false, rx: String = "") = runBlocking {
        val batch = t.stockedBatch(productId, "B-$productId", 10, h1 = h1)
        if (t.masterRepository.getCustomerById("c1") == null) t.masterRepository.saveCustomer(asha)
        val id = t.salesRepository.postSalesInvoice("c1", "CREDIT", listOf(SalesItemEntity(invoiceId = "", productId = productId, batchId = batch,
            quantity = qty, freeQuantity = 0, mrp = 100.0, salesRate = 90.0, discountPercent = 0.0, gstPercent = gst, netAmount = 0.0,
            h1DoctorId = if (h1) "d1" else null, h1PrescriptionNo = rx)))
        t.db.salesDao().getInvoiceById(id)!!.invoiceNumber
    }

    @Test fun j41GstReportsFollowThePeriod() {
        val first = sale("p1", 2, 12.0)
        sale("p2", 1, 5.0)
        show { FinancialReportsScreen({}, FinancialReportsViewModel(t.reportRepository)) }
        waitForText("GST 5.0% (1 bills)")
        compose.onNode(hasScrollToNodeAction() and hasAnyDescendant(hasText("GST Summary"))).performScrollToNode(hasText("GST 12.0% (1 bills)"))
        compose.onNodeWithText("Day Book").performClick()
        waitForText(first)
        compose.onNodeWithText("Last Month").performClick()
        waitForText("No entries in this period.")
        compose.onNodeWithText("P&L").performClick()
        waitForText("Med p2")
        compose.onNodeWithText("Med p1").assertExists()
    }

    @Test fun j42H1RegisterPreviewsPrintsSharesAndExports() {
        runBlocking {
            t.companyRepository.saveCompany(com.example.database.CompanyEntity(businessName = "Sai Medical", tradeName = "Sai Medical", ownerName = "", address = "", state = "",
                pinCode = "", mobile = "", email = "", gstin = "", drugLicenseNumber = "", financialYearStart = "", financialYearEnd = "", invoicePrefix = "INV-",
                invoiceStartingNumber = 1, businessType = ""))
            t.doctorRepository.saveDoctor(DoctorEntity("d1", "Dr Rao", "MCI-42"))
        }
        val first = sale("h1", 1, h1 = true, rx = "RX-7")
        val second = sale("h2", 2, h1 = true, rx = "RX-8")
        show { H1RegisterScreen({}, reportViewModel()) }
        waitForText(second)
        compose.onNodeWithText("1. $second", substring = true).assertExists() // newest first
        compose.onAllNodesWithText("Preview")[0].performClick()
        waitForText("Bill $second")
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
        val register = nextIntent()
        assertEquals("Schedule H1 Drug Register - Sai Medical\nRule 65(9) Compliant", register.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test fun j43AnalyticsShowsSummaryTrendAndTopProducts() {
        sale("p1", 3); sale("p2", 1)
        show { AnalyticsDashboardScreen({}, AnalyticsViewModel(AnalyticsRepository(t.db.analyticsDao()))) }
        waitForText("Med p1")
        compose.onNodeWithText("Qty: 3").assertExists()
        compose.onNodeWithText("Net Sales").assertExists()
    }

    @Test fun j44SyncStatusListsThePendingQueue() {
        val collect = CollectRepository(t.db.collectDao(), t.db.salesDao(), t.db)
        runBlocking {
            collect.enqueueSync("CUSTOMER", "c1", "UPDATE", "{}")
            collect.enqueueSync("RECEIPT", "r1", "INSERT", "{}")
        }
        show { SyncStatusScreen({}, MayaCollectViewModel(collect)) }
        waitForText("2 pending")
        compose.onNodeWithText("CUSTOMER UPDATE").assertExists()
        compose.onNodeWithText("RECEIPT INSERT").assertExists()
    }
}
