/*
 * Robolectric tests that drive screen view models on top of a test database and check ledgers,
 * reports, collections, expiry write-offs and shortage orders. Each test creates a fresh `TestDb`
 * field, and `close` shuts it after the test. View-model work runs asynchronously, so each check
 * calls `await` on a state flow with a predicate and then asserts on the value it returns.
 * `creditSale` prepares a stocked batch and customer Asha with an opening of 1000, posts a credit
 * invoice and returns the stored invoice. Expected amounts are read from that stored invoice
 * instead of being recomputed in the tests.
 */
package com.example.ui

import android.app.Application
import com.example.TestDb
import com.example.asha
import com.example.available
import com.example.await
import com.example.data.AnalyticsRepository
import com.example.data.CollectRepository
import com.example.data.PurchaseRepository
import com.example.data.ShortageRepository
import com.example.database.SalesItemEntity
import com.example.database.SupplierEntity
import com.example.h1RegisterRepository
import com.example.reportRepository
import com.example.salesRepository
import com.example.stockedBatch
import com.example.ui.screens.analytics.AnalyticsViewModel
import com.example.ui.screens.collect.MayaCollectViewModel
import com.example.ui.screens.inventory.ShortageViewModel
import com.example.ui.screens.masters.CustomerKhataViewModel
import com.example.ui.screens.reports.ExpiryReportViewModel
import com.example.ui.screens.reports.FinancialReportsViewModel
import com.example.ui.screens.reports.ReportPeriod
import com.example.ui.screens.reports.ReportViewModel
import com.example.awaitMain
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ReportJobsTest {
    private val t = TestDb()
    /**
     * The opening of 1000 and the mobile number are both checked below. After a payment of 300 the
     * balance must be 700, and the mobile number is the target of the WhatsApp order.
     */
    private val supplier = SupplierEntity("s1", "Apex Pharma", "", "Addr", "Delhi", "9811122233", "", 30, 1000.0, "DL-1", "Ravi")

    @After
    fun close() = t.close()

    /** A posted credit sale of [qty] units to Asha (opening balance 1000); returns the invoice. */
    private fun creditSale(qty: Int) = runBlocking {
        // Stocks 10 units of p1 in batch B1 and keeps the returned batch id for the sale line.
        val batch = t.stockedBatch("p1", "B1", 10)
        t.masterRepository.saveCustomer(asha.copy(openingBalance = 1000.0))
        // The line passes an empty invoiceId and a netAmount of 0. The posted totals are whatever
        // postSalesInvoice stores, and that stored row is what the tests compare against.
        val id = t.salesRepository.postSalesInvoice("c1", "CREDIT", listOf(SalesItemEntity(invoiceId = "", productId = "p1", batchId = batch,
            quantity = qty, freeQuantity = 0, mrp = 100.0, salesRate = 90.0, discountPercent = 0.0, gstPercent = 12.0, netAmount = 0.0)))
        t.db.salesDao().getInvoiceById(id)!!
    }

    @Test
    fun khataRecordsPaymentAndLowersTheBalance() {
        val sale = creditSale(2)
        val vm = CustomerKhataViewModel("c1", t.masterRepository, t.db.salesDao(), t.reportRepository, t.companyRepository)
        // A zero amount is rejected with the validation message, so only the sale appears in the
        // ledger until the next call.
        vm.recordPayment(0.0, "UPI", "")
        assertEquals("Kripya valid amount darj karein (> 0)", vm.errorMessage.value)
        vm.recordPayment(50.0, "UPI", "T1")
        vm.successMessage.await { it != null }
        // The ledger must hold exactly two rows, the sale and this receipt, before the receipt is
        // picked out.
        val receipt = vm.ledgerEntries.await { it.size == 2 }.single { it.type == "RECEIPT" }
        // The receipt's referenceId joins the mode and the reference as "UPI - T1".
        assertEquals(listOf("UPI - T1", 50.0), listOf(receipt.referenceId, receipt.credit))
        // Worked balance: an opening of 1000, plus the sale's net amount, minus the payment of 50.
        vm.currentBalance.await { it == 1000.0 + sale.netAmount - 50.0 }
    }

    @Test
    fun dashboardReceiptAndPaymentPostToTheLedgers() {
        runBlocking {
            t.masterRepository.saveCustomer(asha.copy(openingBalance = 1000.0))
            t.masterRepository.saveSupplier(supplier)
        }
        val vm = ReportViewModel(t.reportRepository, t.companyRepository, t.masterRepository, t.h1RegisterRepository, t.salesRepository)
        vm.postCustomerReceipt("c1", 200.0, "R1")
        vm.postSupplierPayment("s1", 300.0, "P1")
        // The customer goes from 1000 to 800 after the receipt of 200. The supplier goes from 1000
        // to 700 after the payment of 300.
        assertEquals(800.0, vm.customerOutstanding.await { it.singleOrNull()?.balance == 800.0 }.single().balance, 0.0)
        assertEquals(700.0, vm.supplierOutstanding.await { it.singleOrNull()?.balance == 700.0 }.single().balance, 0.0)
    }

    @Test
    fun financialReportsFollowThePeriod() {
        val sale = creditSale(2)
        val vm = FinancialReportsViewModel(t.reportRepository)
        // The default period includes the sale just posted, so the output GST equals the invoice's
        // tax amount.
        assertEquals(sale.taxAmount, vm.gstSummary.await { it != null }!!.outputGst, 0.001)
        assertEquals(listOf(12.0), vm.gstSlabs.await { it.isNotEmpty() }.map { it.gstRate })
        assertEquals(listOf(sale.invoiceNumber), vm.dayBook.await { it.isNotEmpty() }.map { it.reference })
        // The single credit sale to Asha is counted as one B2C invoice.
        assertEquals(1, vm.b2bB2cSummary.await { it != null }!!.b2cInvoiceCount)
        assertEquals(sale.subTotal, vm.profitLoss.await { it != null }!!.totalRevenue, 0.01)
        assertEquals(listOf(2), vm.productProfitability.await { it.isNotEmpty() }.map { it.quantitySold })
        // LAST_MONTH excludes today's sale, so the day book empties and GST payable falls to 0.
        // Switching to ALL_TIME brings the sale's tax back.
        vm.setPeriod(ReportPeriod.LAST_MONTH)
        vm.dayBook.await { it.isEmpty() }
        assertEquals(0.0, vm.gstSummary.await { it?.outputGst == 0.0 }!!.netGstPayable, 0.0)
        vm.setPeriod(ReportPeriod.ALL_TIME)
        vm.gstSummary.await { it?.outputGst == sale.taxAmount }
    }

    @Test
    fun analyticsSummarisesSales() {
        val sale = creditSale(3)
        val vm = AnalyticsViewModel(AnalyticsRepository(t.db.analyticsDao()))
        val summary = vm.businessSummary.await { it != null }!!
        // The receivable is Asha's opening of 1000 plus the credit sale's net amount.
        assertEquals(listOf(sale.netAmount, 1000.0 + sale.netAmount), listOf(summary.totalSalesValue, summary.totalOutstandingReceive))
        assertEquals(listOf(sale.netAmount), vm.dailySalesTrend.await { it.isNotEmpty() }.map { it.totalSales })
        assertEquals(3, vm.topSellingProducts.await { it.isNotEmpty() }.single().totalQuantity)
    }

    @Test
    fun collectionCreditsTheLedgerAndTheSyncQueueShows() {
        runBlocking { t.masterRepository.saveCustomer(asha) }
        val collect = CollectRepository(t.db.collectDao(), t.db.salesDao(), t.db)
        runBlocking {
            // One call writes a ledger credit of 250, a receipt marked PENDING_SYNC and a
            // RECEIPT/INSERT entry in the sync queue, and each of these is checked below.
            collect.recordMayaCollection("c1", 250.0, "CASH", "Ravi", "visit")
            assertEquals(250.0, t.db.salesDao().getCustomerLedger("c1").first().single().credit, 0.0)
        }
        val receipt = runBlocking { collect.getAllCollectionReceipts().first().single() }
        assertEquals(listOf("Ravi", "PENDING_SYNC"), listOf(receipt.collectorName, receipt.syncState))
        val queued = MayaCollectViewModel(collect).syncQueue.await { it.isNotEmpty() }.single()
        assertEquals(listOf("RECEIPT", receipt.id, "INSERT"), listOf(queued.entityType, queued.entityId, queued.action))
    }

    @Test
    fun expiryHubWritesOffAnExpiredBatch() {
        // An expiry of 01/2020 is already past, so only OLD appears in the alert list, while B1
        // counts as safe.
        val old = t.stockedBatch("p1", "OLD", 3, expiry = "01/2020")
        t.stockedBatch("p1", "B1", 10)
        val db = t.db
        val vm = ExpiryReportViewModel(t.inventoryRepository, PurchaseRepository(db.purchaseDao(), db.inventoryDao(), db.productDao(), db.supplierDao(), db), t.companyRepository)
        val alert = vm.filteredItems.await { it.isNotEmpty() }.single()
        assertEquals("OLD", alert.item.batchNumber)
        assertEquals(1, vm.summaryMetrics.await { it.expiredCount == 1 }.safeCount)
        // Writes off all 3 units. awaitMain then waits until the OLD batch's available stock
        // reaches 0.
        vm.writeOffStock(alert.item, 3, "")
        awaitMain { t.available(old).takeIf { it == 0L } }
    }

    @Test
    fun shortageBookOrdersLowStockFromTheSupplier() {
        // Stock of 5 against a reorder level of 20 puts p2 on the automatic shortage list.
        t.stockedBatch("p2", "B1", 5, reorder = 20)
        runBlocking { t.masterRepository.saveSupplier(supplier) }
        val vm = ShortageViewModel(ShortageRepository(t.db.shortageDao(), t.db.companyDao()), t.masterRepository, t.companyRepository)
        val item = vm.autoShortageItems.await { it.isNotEmpty() }.single()
        // The increment raises the ordered quantity by one, which the message check below expects
        // as suggestedOrderQty + 1.
        vm.incrementOrderQuantity(item)
        val (mobile, message) = vm.generateWhatsAppSupplierOrder(listOf(item), vm.suppliers.await { it.isNotEmpty() }.single())
        assertEquals("9811122233", mobile)
        assertTrue(message, message.contains("*To:* Apex Pharma") && message.contains("1. *Med p2* (10x10) : *${item.suggestedOrderQty + 1} units*"))
    }

    @Test
    fun customerDemandIsRecordedUpdatedAnnouncedAndDeleted() {
        val vm = ShortageViewModel(ShortageRepository(t.db.shortageDao(), t.db.companyDao()), t.masterRepository, t.companyRepository)
        // A quantity of 0 is rejected with the error message and no demand is stored. The
        // completion callback is left empty.
        vm.addCustomerDemand("Dolo 650", 0, "Asha", "9876543210", "Dr Rao", "HIGH", "") {}
        assertEquals("Quantity must be greater than 0", vm.errorMessage.value)
        vm.addCustomerDemand("Dolo 650", 2, "Asha", "9876543210", "Dr Rao", "HIGH", "") {}
        val demand = vm.customerDemands.await { it.isNotEmpty() }.single()
        vm.updateDemandStatus(demand.id, "ARRIVED")
        // The waiting step confirms that the status change has reached the demand list before the
        // arrival message is built from the demand.
        vm.customerDemands.await { it.single().status == "ARRIVED" }
        val (mobile, message) = vm.generateCustomerArrivalMessage(demand)
        assertEquals("9876543210", mobile)
        // The message greets the customer by name and lists the medicine with the quantity
        // requested.
        assertTrue(message, message.startsWith("Namaste Asha Ji,") && message.contains("*Dolo 650* (2 units)"))
        vm.deleteCustomerDemand(demand.id)
        vm.customerDemands.await { it.isEmpty() }
    }
}
