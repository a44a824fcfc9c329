/*
 * Drives the sales screen's view model against a TestDb, then checks stock, invoices, ledgers and
 * the H1 register through the DAOs and repositories. Helpers seed stocked batches, add cart lines,
 * post bills and read what is still available. The tests expect post to give null when a bill
 * posts and the refusal message otherwise, and they compare that message word for word. Each test
 * seeds its own batches and customers.
 */
package com.example.ui

import android.app.Application
import com.example.TestDb
import com.example.add
import com.example.asha
import com.example.available
import com.example.await
import com.example.awaitMain
import com.example.database.DoctorEntity
import com.example.database.SalesItemEntity
import com.example.h1RegisterRepository
import com.example.post
import com.example.reportRepository
import com.example.salesRepository
import com.example.salesScreen
import com.example.stockedBatch
import com.example.ui.screens.inventory.InventoryViewModel
import com.example.ui.screens.reports.ReportViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Robolectric runs with the plain Application class, so the manifest's application class is not
 * started and all wiring comes from TestDb.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SalesJobsTest {
    /**
     * JUnit makes a new instance for each test method, so every test gets its own TestDb.
     */
    private val t = TestDb()

    /**
     * Runs after every test, whether it passed or failed.
     */
    @After
    fun close() = t.close()

    @Test
    fun cashAndCreditSalesTakeStockByBatchAndDebitTheCreditCustomer() {
        // Two batches of the same product with 10 each, so the assertions can tell which batch
        // each sale took from.
        val b1 = t.stockedBatch("p1", "B1", 10)
        val b2 = t.stockedBatch("p1", "B2", 10)
        runBlocking { t.masterRepository.saveCustomer(asha) }
        t.salesScreen().apply {
            // On an empty database the first number is INV-1, so the credit bill below is expected
            // to get INV-2.
            assertEquals("INV-1", runBlocking { getNextInvoiceNumber() })
            add("p1", b1, 2)
            assertNull(post())
        }
        t.salesScreen().apply {
            // A credit sale needs a selected customer; the last test shows that posting stays
            // disabled without one.
            setSalesType("CREDIT")
            selectCustomer(asha)
            add("p1", b2, 3)
            assertNull(post())
        }
        // Worked numbers: B1 is 10 - 2 = 8 after the cash bill, and B2 is 10 - 3 = 7 after the
        // credit bill.
        assertEquals(listOf(8L, 7L), listOf(t.available(b1), t.available(b2)))
        // Waits until the invoices flow emits both bills, because the posted rows reach the flow
        // later than post returns.
        val invoices = t.salesScreen().invoices.await { it.size == 2 }
        assertEquals(listOf("INV-1", "INV-2"), invoices.map { it.invoiceNumber }.sorted())
        val credit = invoices.single { it.customerName == "Asha" }
        // single() fails if the cash bill also wrote a ledger row for c1, so only the credit bill
        // may debit the customer.
        val ledger = runBlocking { t.db.salesDao().getCustomerLedger("c1").first() }.single()
        // The row debits the invoice's net amount, credits nothing and points back to the invoice
        // id.
        assertEquals(listOf("SALE", credit.id, credit.netAmount, 0.0), listOf(ledger.type, ledger.referenceId, ledger.debit, ledger.credit))
    }

    @Test
    fun h1SaleWritesRegisterRowWithDoctorAndPrescription() {
        // h1 = true puts the batch's product under the H1 rules, so posting it requires a
        // registered doctor.
        val batch = t.stockedBatch("h1", "H1B", 5, h1 = true)
        runBlocking {
            t.masterRepository.saveCustomer(asha)
            t.doctorRepository.saveDoctor(DoctorEntity("d1", "Dr Rao", "MCI-42"))
        }
        t.salesScreen().apply {
            selectCustomer(asha)
            add("h1", batch, 1, rx = "RX-7")
            // A prescription number alone is refused; the doctor id is required as well.
            assertEquals("H1 medicine requires a registered doctor", post())
        }
        t.salesScreen().apply {
            selectCustomer(asha)
            add("h1", batch, 1, doctorId = "d1", rx = "RX-7")
            assertNull(post())
        }
        // Built from the TestDb repositories so that the register is read through the same view
        // model the reports screen uses.
        val register = ReportViewModel(t.reportRepository, t.companyRepository, t.masterRepository, t.h1RegisterRepository, t.salesRepository)
        val row = register.h1RegisterEntries.await { it.isNotEmpty() }.single()
        assertEquals(listOf("Asha", "Med h1", "H1B", "Dr Rao", "MCI-42", "RX-7"),
            listOf(row.customerName, row.productName, row.batchNumber, row.doctorName, row.doctorRegNo, row.prescriptionNo))
        // 5 stocked minus the one bill that posted; the refused attempt took nothing.
        assertEquals(4L, t.available(batch))
    }

    @Test
    fun editAndDeleteReverseStock() {
        val b1 = t.stockedBatch("p1", "B1", 10)
        runBlocking { t.masterRepository.saveCustomer(asha) }
        // A sale of 2 from 10, which leaves 8 before the edit.
        t.salesScreen().apply { selectCustomer(asha); add("p1", b1, 2); assertNull(post()) }
        val id = t.salesScreen().invoices.await { it.isNotEmpty() }.single().id
        runBlocking { t.masterRepository.archiveCustomer(asha) } // the bill stays hers
        t.salesScreen().apply {
            // Loading the invoice fills the cart with its saved line, which updateCartItem then
            // changes from 2 to 5.
            loadInvoiceForEdit(id)
            val line = cartItems.await { it.isNotEmpty() }.single()
            updateCartItem(line, "p1", b1, 5, mrp = 100.0, rate = 90.0, discountPercent = 0.0, gst = 12.0)
            assertNull(post())
        }
        // 10 - 5 = 5: the edit gives back the first 2 before it takes 5, rather than leaving 10 -
        // 2 - 5 = 3.
        assertEquals(5L, t.available(b1))
        // The edit keeps the invoice number and the customer id, even though the customer was
        // archived in between.
        assertEquals(listOf("INV-1", "c1"), runBlocking { t.db.salesDao().getInvoiceById(id) }.let { listOf(it?.invoiceNumber, it?.customerId) })
        t.salesScreen().apply {
            var deleted = false
            // The block gives null until the callback has set deleted, and true after that.
            deleteInvoice(id) { deleted = true }
            check(awaitMain { deleted.takeIf { it } })
        }
        // Deleting gives back the 5 units taken by the edited bill, so the batch returns to 10.
        assertEquals(10L, t.available(b1))
        assertNull(runBlocking { t.db.salesDao().getInvoiceById(id) })
    }

    @Test
    fun itemLedgerListsOpeningStockAndSale() {
        val b1 = t.stockedBatch("p1", "B1", 10)
        t.salesScreen().apply { add("p1", b1, 4); assertNull(post()) }
        // Reads the movements through the repository held by an InventoryViewModel, which is where
        // the item ledger screen gets them.
        val movements = runBlocking { InventoryViewModel(t.inventoryRepository).inventoryRepository.getStockMovementsForProduct("p1").first() }
        // The rows are compared as a set, so their order does not matter. Quantities carry a sign:
        // +10 in and -4 out.
        assertEquals(setOf(Triple("OPENING_STOCK", 10, "Opening Stock"), Triple("SALE", -4, "Sales Invoice INV-1")),
            movements.map { Triple(it.movementType, it.quantity, it.remarks) }.toSet())
    }

    @Test
    fun salesRefuseWalkInCreditExpiredBatchAndStockBelowZero() {
        val b1 = t.stockedBatch("p1", "B1", 10)
        // An expiry of 01/2020 is in the past, so this batch counts as expired.
        val old = t.stockedBatch("p1", "OLD", 3, expiry = "01/2020")
        t.salesScreen().apply {
            setSalesType("CREDIT")
            // Switching to credit selects no customer, so canPostInvoice below must be false.
            assertNull(selectedCustomer.value)
            add("p1", b1, 1)
            assertFalse(canPostInvoice())
        }
        // A hand-built line with an empty invoiceId goes straight to the repository and skips the
        // screen's own checks.
        val line = SalesItemEntity(invoiceId = "", productId = "p1", batchId = b1, quantity = 1, freeQuantity = 0, mrp = 100.0, salesRate = 90.0, discountPercent = 0.0, gstPercent = 12.0, netAmount = 90.0)
        // runCatching turns the thrown exception into its message, which shows that the repository
        // also refuses the walk-in id for credit.
        assertEquals("Walk-in customer cannot be used for credit sales",
            runCatching { runBlocking { t.salesRepository.postSalesInvoice("system-walk-in-customer", "CREDIT", listOf(line)) } }.exceptionOrNull()?.message)
        t.salesScreen().apply { add("p1", old, 1); assertEquals("Expired batch cannot be sold", post()) }
        // 11 is more than the 10 in B1, and the message names the batch number.
        t.salesScreen().apply { add("p1", b1, 11); assertEquals("Insufficient stock for batch B1", post()) }
        // Neither refused post changed the stock of either batch.
        assertEquals(listOf(10L, 3L), listOf(t.available(b1), t.available(old)))
    }
}
