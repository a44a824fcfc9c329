/*
 * Posts purchases, sales and returns through PurchaseViewModel, PurchaseReturnViewModel,
 * SalesReturnViewModel and ExpiryReportViewModel, or straight through the repositories, on a real
 * Room database. After each step it checks stock, batch cost, supplier payable and customer
 * balance. Every test starts from supplier sup1, product p1 and customer c1, and every purchase
 * line uses batch B1, so stock() and the other helpers read one batch. View models work on the
 * main looper, which await runs until a probe gives a value. The later tests hold the limits:
 * returns capped by what was bought or sold, return numbers in sequence, previews equal to posted
 * totals, and bills locked once a return or a linked invoice record exists.
 */
package com.example.data

import android.app.Application
import android.os.Looper
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.TestDb
import com.example.database.CustomerEntity
import com.example.database.MayaConnectInvoiceEntity
import com.example.database.ProductEntity
import com.example.database.SalesItemEntity
import com.example.database.SupplierEntity
import com.example.ui.screens.purchase.PurchaseReturnViewModel
import com.example.ui.screens.purchase.PurchaseViewModel
import com.example.ui.screens.reports.ExpiryReportViewModel
import com.example.ui.screens.sales.SalesReturnViewModel
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Purchases, returns and the expiry report's return to supplier, through their view models on the real database. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PurchaseAndReturnJobsTest {
    /**
     * JUnit builds a new instance for each test, so each test opens its own TestDb.
     */
    private val t = TestDb()
    private val db = t.db
    // Built as di/Graph builds them.
    private val purchases = PurchaseRepository(db.purchaseDao(), db.inventoryDao(), db.productDao(), db.supplierDao(), db)
    /**
     * The same database backs all three repositories, so a return changes the stock and balances
     * the purchase and sales checks read.
     */
    private val returns = ReturnRepository(db.returnDao(), db.inventoryDao(), db)
    private val sales = SalesRepository(db.salesDao(), db.inventoryDao(), db)
    private val vms = mutableListOf<ViewModel>()
    /**
     * A fixed timestamp in milliseconds; day + 1 makes a second bill the newer one.
     */
    private val day = 1_700_000_000_000L

    @Before
    fun masters() = runBlocking {
        // Supplier sup1 with 30 credit days and no opening balance.
        t.masterRepository.saveSupplier(SupplierEntity("sup1", "Apex Pharma", "", "", "", "9000000001", "", 30, 0.0, "", ""))
        t.masterRepository.saveProduct(ProductEntity("p1", "Paracetamol 500", "PCM", "8901", "3004", 12.0, null, "", "", null, null, "10", 80.0, 50.0, 50.0, 50.0, 70.0, 0, 0, 0))
        // Customer c1 starts with a balance of 0.0, which is what customerBalance compares
        // against.
        t.masterRepository.saveCustomer(CustomerEntity("c1", "Ravi", "9000000002", "", "", 0.0, 0, 0.0))
    }

    @After
    fun close() {
        // Cancels the view-model work before the database closes.
        vms.forEach { it.viewModelScope.cancel() }
        t.close()
    }

    private fun <T : ViewModel> vm(v: T) = v.also { vms += it }

    /** Runs the main looper (where viewModelScope works) until [probe] gives a value. */
    private fun <T : Any> await(probe: () -> T?): T {
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            probe()?.let { return it }
            Thread.sleep(5)
        }
        throw AssertionError("timed out")
    }

    /**
     * One line of p1, batch B1, expiring 12/30, with 12% GST; the rate defaults to 50.0, so 10
     * paid units come to 500 + 60 GST = 560.
     */
    private fun line(qty: Int, free: Int = 0, rate: Double = 50.0) =
        PurchaseItemState("p1", "Paracetamol 500", "B1", "12/30", qty, free, rate, 80.0, 70.0, 0.0, 12.0)

    /**
     * Every bill posted this way is a credit bill, so its total is owed to sup1.
     */
    private fun post(number: String, item: PurchaseItemState, date: Long = day) =
        runBlocking { purchases.postPurchaseInvoice("sup1", number, date, "CREDIT", listOf(item), 0.0) }

    /**
     * single fails if two bills of sup1 carry the same number.
     */
    private fun invoiceId(number: String) = runBlocking { db.purchaseDao().bySupplierNumber("sup1", number).single().id }
    private fun batchId() = runBlocking { db.inventoryDao().getBatchByNumber("p1", "B1")!!.id }
    private fun stock() = runBlocking { db.inventoryDao().availableQuantity(batchId()) }
    /**
     * Takes the first emission; with no outstanding row, as after a delete, the payable is 0.0.
     */
    private fun payable() = runBlocking { db.reportDao().getSupplierOutstanding().first().singleOrNull()?.balance ?: 0.0 }
    private fun customerBalance() = runBlocking { t.masterRepository.getCustomersWithBalance().first().single { it.id == "c1" }.currentBalance }
    private fun supplier() = runBlocking { t.masterRepository.getSupplierById("sup1")!! }

    /**
     * Purchase returns are priced at 50.0 before GST: 4 units give 200 + 24 = 224.
     */
    private fun purchaseInput(qty: Int) = PurchaseReturnItemInput("p1", "Paracetamol 500", batchId(), "B1", "12/30", qty, 50.0, 12.0)
    /**
     * The sales-return rate 56.0 includes the 12% GST: one unit previews as 50 + 6 = 56.
     */
    private fun salesInput(qty: Int) = SalesReturnItemInput("p1", "Paracetamol 500", batchId(), "B1", "12/30", qty, 56.0, 12.0)

    /** A posted cash sale of [qty] units at 56.00 incl. 12% GST. */
    private fun sell(number: String, qty: Int) = runBlocking {
        // netAmount is passed as 0.0; the return tests read a sales return of 2 units as 112,
        // which is 2 × 56.
        sales.postSalesInvoice("c1", "CASH", listOf(SalesItemEntity(invoiceId = "", productId = "p1", batchId = batchId(), quantity = qty,
            freeQuantity = 0, mrp = 80.0, salesRate = 56.0, discountPercent = 0.0, gstPercent = 12.0, netAmount = 0.0)), number, day)
    }

    @Test
    fun postPurchaseInvoice() {
        val vm = vm(PurchaseViewModel(purchases, t.masterRepository))
        var posted = 0
        vm.addItem(line(10, free = 2))
        // The lambda runs once the bill is posted; the counter lets await tell the two posts
        // apart.
        vm.postInvoice("sup1", "INV-1", day, "CREDIT", 0.0, { posted++ })
        await { posted.takeIf { it == 1 } }
        val batch = runBlocking { db.inventoryDao().getBatchById(batchId())!! }
        assertEquals("12/30", batch.expiryDate)
        // The 2 free units are stocked as well: 10 + 2 = 12.
        assertEquals(12L, stock())
        assertEquals(500.0 / 12, batch.purchaseRate, 1e-9) // free units lower the cost
        assertEquals(560.0, payable(), 1e-9) // credit purchase: 500 + 12% GST owed to the supplier
        // The cart is cleared after a post.
        assertTrue(vm.currentInvoiceItems.value.isEmpty())

        // A cash bill on the same batch adds stock at the weighted cost (500 + 600) / 22 and owes nothing.
        vm.addItem(line(10, rate = 60.0))
        vm.postInvoice("sup1", "INV-2", day, "CASH", 0.0, { posted++ })
        await { posted.takeIf { it == 2 } }
        assertEquals(22L, stock())
        // The first bill's cost was 500 / 12 ≈ 41.667 a unit over 12 units, that is 500 in all,
        // which is why the weighted cost comes out as exactly 50.0.
        assertEquals(50.0, runBlocking { db.inventoryDao().getBatchById(batchId())!!.purchaseRate }, 1e-9)
        // Unchanged, because a cash bill adds nothing to the payable.
        assertEquals(560.0, payable(), 1e-9)
    }

    @Test
    fun editThenDeletePurchaseInvoice() {
        post("INV-1", line(10, free = 2))
        val id = invoiceId("INV-1")
        val vm = vm(PurchaseViewModel(purchases, t.masterRepository))
        vm.loadInvoiceForEdit(id)
        // The loaded line is the one the update below replaces.
        val loaded = await { vm.currentInvoiceItems.value.singleOrNull() }
        assertEquals(id, vm.editingInvoice.value?.id)
        var done = 0
        vm.updateItem(loaded, loaded.copy(quantity = 5))
        // Passing existingInvoiceId rewrites the bill in place rather than adding a second one.
        vm.postInvoice("sup1", "INV-1", day, "CREDIT", 0.0, { done++ }, existingInvoiceId = id)
        await { done.takeIf { it == 1 } }
        // 5 paid units plus the 2 free units kept on the line = 7.
        assertEquals(7L, stock())
        // 5 × 50 × 1.12 = 280.
        assertEquals(280.0, payable(), 1e-9)
        assertEquals(listOf(5), runBlocking { purchases.getInvoiceItems(id).map { it.quantity } })

        vm.deleteInvoice(id) { done++ }
        await { done.takeIf { it == 2 } }
        // Deleting takes back all the bill's stock and its payable, and the bill itself is gone.
        assertEquals(0L, stock())
        assertEquals(0.0, payable(), 1e-9)
        assertNull(runBlocking { purchases.getInvoice(id) })
    }

    @Test
    fun purchaseInvoiceList() {
        post("INV-1", line(10), date = day)
        post("INV-2", line(5), date = day + 1)
        val vm = vm(PurchaseViewModel(purchases, t.masterRepository))
        // Starts a collector, as a screen would, so that invoices produces values.
        vm.viewModelScope.launch { vm.invoices.collect() }
        val list = await { vm.invoices.value.takeIf { it.size == 2 } }
        // Newest bill date first.
        assertEquals(listOf("INV-2", "INV-1"), list.map { it.invoiceNumber })
        // 5 × 50 × 1.12 = 280 and 10 × 50 × 1.12 = 560.
        assertEquals(listOf(280.0, 560.0), list.map { it.netAmount })
        assertEquals("Apex Pharma", list.first().supplierName)
    }

    @Test
    fun purchaseReturnWithPreview() {
        post("INV-1", line(10, free = 2))
        val vm = vm(PurchaseReturnViewModel(returns, t.masterRepository, t.inventoryRepository, t.companyRepository))
        vm.selectSupplier(supplier())
        vm.setOriginalInvoiceNumber("INV-1")
        // 12 is the batch stock, free units included.
        vm.addItemToCart(purchaseInput(4), maxAvailableStock = 12)
        assertEquals(ReturnPreview(200.0, 24.0, 224.0), await { vm.preview.value })
        var number: String? = null
        vm.submitReturn { number = it }
        assertEquals("PR-1", await { number })
        // 12 − 4 = 8.
        assertEquals(8L, stock())
        assertEquals(560.0 - 224.0, payable(), 1e-9) // the debit note lowers what is owed
        // The cart empties once the return is submitted.
        assertTrue(vm.cartItems.value.isEmpty())
    }

    @Test
    fun purchaseReturnListAndDelete() {
        post("INV-1", line(10, free = 2))
        // Saved straight through the repository with the remark damaged, which the list row shows.
        runBlocking { returns.savePurchaseReturn("sup1", day, "INV-1", "DEBIT_NOTE", listOf(purchaseInput(4)), "damaged") }
        val vm = vm(PurchaseReturnViewModel(returns, t.masterRepository, t.inventoryRepository, t.companyRepository))
        vm.viewModelScope.launch { vm.returns.collect() }
        val row = await { vm.returns.value.singleOrNull() }
        assertEquals(listOf("PR-1", "Apex Pharma", "INV-1", "damaged"), listOf(row.returnNumber, row.supplierName, row.originalInvoiceNumber, row.remarks))
        assertEquals(listOf(4), runBlocking { vm.getReturnItems(row.id).map { it.quantity } })
        var deleted = false
        vm.deleteReturn(row.id) { deleted = true }
        await { deleted.takeIf { it } }
        // Deleting the return puts back the 4 units and restores the full 560 payable.
        assertEquals(12L, stock())
        assertEquals(560.0, payable(), 1e-9)
        // The list flow drops the deleted row.
        await { vm.returns.value.takeIf { it.isEmpty() } }
    }

    @Test
    fun salesReturnWithPreview() {
        post("INV-1", line(10, free = 2))
        sell("S-1", 4)
        val vm = vm(SalesReturnViewModel(returns, t.masterRepository, t.inventoryRepository, t.companyRepository))
        assertEquals(CustomerEntity.WALK_IN_CUSTOMER_ID, await { vm.selectedCustomer.value }.id)
        // The walk-in customer is selected at start, and asking for a credit note for it leaves
        // CASH_REFUND in place with an error shown.
        vm.setReturnType("CREDIT_NOTE") // the walk-in customer gets no credit note
        assertEquals("CASH_REFUND", vm.returnType.value)
        assertNotNull(vm.errorMessage.value)

        vm.selectCustomer(runBlocking { t.masterRepository.getCustomerById("c1") })
        vm.setReturnType("CREDIT_NOTE")
        vm.setOriginalInvoiceNumber("S-1")
        vm.addItemToCart(salesInput(1))
        assertEquals(ReturnPreview(50.0, 6.0, 56.0), await { vm.preview.value })
        var number: String? = null
        vm.submitReturn { number = it }
        assertEquals("SR-1", await { number })
        // 12 bought − 4 sold + 1 returned = 9.
        assertEquals(9L, stock())
        // The sale was cash, so only the credit note shows: 56 owed to the customer appears as
        // −56.
        assertEquals(-56.0, customerBalance(), 1e-9) // credit note
    }

    @Test
    fun salesReturnListAndDelete() {
        post("INV-1", line(10, free = 2))
        sell("S-1", 4)
        runBlocking { returns.saveSalesReturn("c1", day, "S-1", "CREDIT_NOTE", listOf(salesInput(2)), "") }
        val vm = vm(SalesReturnViewModel(returns, t.masterRepository, t.inventoryRepository, t.companyRepository))
        vm.viewModelScope.launch { vm.returns.collect() }
        val row = await { vm.returns.value.singleOrNull() }
        assertEquals(listOf("SR-1", "Ravi", "S-1"), listOf(row.returnNumber, row.customerName, row.originalInvoiceNumber))
        // 2 × 56 = 112.
        assertEquals(112.0, row.netAmount, 1e-9)
        assertEquals(listOf(2), runBlocking { vm.getReturnItems(row.id).map { it.quantity } })
        var deleted = false
        vm.deleteReturn(row.id) { deleted = true }
        await { deleted.takeIf { it } }
        // The 2 returned units leave again, back to 12 − 4 = 8.
        assertEquals(8L, stock())
        // The −112 credit goes and the balance returns to zero.
        assertEquals(0.0, customerBalance(), 1e-9)
    }

    @Test
    fun returnToSupplierFromExpiryReport() {
        post("INV-1", line(10, free = 2), date = day)
        // A second bill on the same batch: 12 + 10 = 22 units.
        post("INV-2", line(10, rate = 60.0), date = day + 1)
        val vm = vm(ExpiryReportViewModel(t.inventoryRepository, purchases, t.companyRepository))
        vm.viewModelScope.launch { vm.allAnalyzedItems.collect() }
        val batch = await { vm.allAnalyzedItems.value.singleOrNull() }.item
        // Both bills are on batch B1, so the report shows one row of 22 units for sup1.
        assertEquals(listOf(22, "sup1"), listOf(batch.currentStock, batch.supplierId))
        // 15 units go back against the newest bills first: 10 of INV-2, then 5 of INV-1.
        vm.returnToSupplier(batch, "sup1", "EXP-1", 15, "")
        // One debit note is written for each bill returned against, so two are awaited.
        await { runBlocking { db.returnDao().getPurchaseReturnCount() }.takeIf { it == 2 } }
        val rows = runBlocking { returns.getAllPurchaseReturns().first() }
        // INV-2 is 10 × 60 = 600 + 72 = 672; INV-1 is 5 × 50 = 250 + 30 = 280.
        assertEquals(mapOf("INV-2" to 672.0, "INV-1" to 280.0), rows.associate { it.originalInvoiceNumber to it.netAmount })
        assertTrue(rows.all { it.returnType == "DEBIT_NOTE" && it.remarks == "Expiry Return: Batch B1 (EXP-1)" })
        assertEquals(7L, stock())
        // 560 + 672 owed before, minus 672 + 280 returned = 280.
        assertEquals(560.0 + 672.0 - 672.0 - 280.0, payable(), 1e-9)
    }

    @Test
    fun returnsBeyondWhatWasBoughtOrSoldAreRefused() = runBlocking {
        post("INV-1", line(10, free = 2))
        // Free units are not returnable against the bill, and earlier returns count.
        assertThrows(IllegalArgumentException::class.java) { runBlocking { returns.savePurchaseReturn("sup1", day, "INV-1", "DEBIT_NOTE", listOf(purchaseInput(11)), "") } }
        // After this, 10 − 4 = 6 units stay returnable against INV-1.
        returns.savePurchaseReturn("sup1", day, "INV-1", "DEBIT_NOTE", listOf(purchaseInput(4)), "")
        // A preview is checked against the same limit: 7 is more than the 6 left.
        assertThrows(IllegalArgumentException::class.java) { runBlocking { returns.previewPurchaseReturn("sup1", "INV-1", listOf(purchaseInput(7))) } }

        sell("S-1", 4)
        // Only 4 units were sold on S-1.
        assertThrows(IllegalArgumentException::class.java) { runBlocking { returns.saveSalesReturn("c1", day, "S-1", "CASH_REFUND", listOf(salesInput(5)), "") } }
        returns.saveSalesReturn("c1", day, "S-1", "CASH_REFUND", listOf(salesInput(3)), "")
        // 4 − 3 leaves 1 unit returnable, so 2 is refused.
        assertThrows(IllegalArgumentException::class.java) { runBlocking { returns.previewSalesReturn("c1", "S-1", listOf(salesInput(2))) } }

        // From the expiry report: 7 of 6 still returnable; the debit note already written is rolled back.
        val stockBefore = stock()
        assertThrows(IllegalArgumentException::class.java) {
            runBlocking { purchases.postPurchaseReturn("sup1", "EXP-1", day, "p1", "B1", 7, 50.0, 0.0, null) }
        }
        // Only the earlier debit note of 4 is counted; sales returns are counted separately.
        assertEquals(1, db.returnDao().getPurchaseReturnCount())
        // 12 − 4 − 4 + 3 = 7, unchanged by the refused return.
        assertEquals(stockBefore, stock())
    }

    @Test
    fun returnNumbersRunInSequenceAndAreNotReused() = runBlocking {
        post("INV-1", line(10))
        // 6 units sold so that three single-unit returns fit.
        sell("S-1", 6)
        assertEquals("PR-1", returns.savePurchaseReturn("sup1", day, "INV-1", "CASH_RECEIVED", listOf(purchaseInput(1)), ""))
        // Reading the next number does not use it up.
        assertEquals("PR-2", returns.getNextPurchaseReturnNumber())
        val first = returns.saveSalesReturn("c1", day, "S-1", "CASH_REFUND", listOf(salesInput(1)), "")
        val second = returns.saveSalesReturn("c1", day, "S-1", "CASH_REFUND", listOf(salesInput(1)), "")
        assertEquals(listOf("SR-1", "SR-2"), listOf(first, second))
        returns.deleteSalesReturn(returns.getAllSalesReturns().first().single { it.returnNumber == "SR-2" }.id)
        // The number of the deleted SR-2 is not given out again.
        assertEquals("SR-3", returns.saveSalesReturn("c1", day, "S-1", "CASH_REFUND", listOf(salesInput(1)), ""))
    }

    @Test
    fun previewTotalsEqualWhatIsPosted() = runBlocking {
        // 7 x 33.33 + 12% = 261.31, billed as 261.00: a part return takes a rounded share.
        post("INV-1", line(7, rate = 33.33))
        // All 7 units sold, so a sales return of 3 stays within the limit.
        sell("S-1", 7)
        val salesPreview = returns.previewSalesReturn("c1", "S-1", listOf(salesInput(3)))
        val srNumber = returns.saveSalesReturn("c1", day, "S-1", "CREDIT_NOTE", listOf(salesInput(3)), "")
        val sr = returns.getSalesReturnById(returns.getAllSalesReturns().first().single { it.returnNumber == srNumber }.id)!!
        // The preview and the posted return agree on all three amounts.
        assertEquals(listOf(salesPreview.subTotal, salesPreview.tax, salesPreview.net), listOf(sr.subTotal, sr.taxAmount, sr.netAmount))
        assertEquals(-salesPreview.net, customerBalance(), 1e-9)

        val preview = returns.previewPurchaseReturn("sup1", "INV-1", listOf(purchaseInput(3)))
        val prNumber = returns.savePurchaseReturn("sup1", day, "INV-1", "DEBIT_NOTE", listOf(purchaseInput(3)), "")
        val pr = returns.getPurchaseReturnById(returns.getAllPurchaseReturns().first().single { it.returnNumber == prNumber }.id)!!
        // 3 / 7 of the billed 261.00 = 111.857, kept as 111.86, not 3 × 33.33 × 1.12 = 111.99.
        assertEquals(111.86, preview.net, 1e-9)
        assertEquals(listOf(preview.subTotal, preview.tax, preview.net), listOf(pr.subTotal, pr.taxAmount, pr.netAmount))
        // 261.00 − 111.86 = 149.14 still owed.
        assertEquals(261.0 - preview.net, payable(), 1e-9)
    }

    @Test
    fun purchaseInvoiceChangesRefused() = runBlocking {
        post("INV-1", line(10))
        // The same bill number from the same supplier is refused.
        assertThrows(IllegalArgumentException::class.java) { post(" INV-1 ", line(1)) }
        // Once a return exists, the bill can be neither edited nor deleted.
        returns.savePurchaseReturn("sup1", day, "INV-1", "DEBIT_NOTE", listOf(purchaseInput(1)), "")
        val id = invoiceId("INV-1")
        assertThrows(IllegalArgumentException::class.java) {
            // Editing is refused once a return of 1 unit exists against the bill.
            runBlocking { purchases.postPurchaseInvoice("sup1", "INV-1", day, "CREDIT", listOf(line(2)), 0.0, existingInvoiceId = id) }
        }
        assertThrows(IllegalArgumentException::class.java) { runBlocking { purchases.deletePurchaseInvoice(id) } }
        // A bill that came through Maya Connect can't be changed by hand either.
        post("MC-7", line(3))
        // An invoice record for sup1 carrying the number MC-7 is enough to lock that bill.
        db.orderDao().insertInvoiceIfAbsent(MayaConnectInvoiceEntity("doc1", "o1", "sup1", "x", "MC-7", "2024-01-01", "PO-1", null, 168.0, "sha"))
        assertThrows(IllegalArgumentException::class.java) { runBlocking { purchases.deletePurchaseInvoice(invoiceId("MC-7")) } }
        // INV-1's 10 less the 1 returned, plus MC-7's 3.
        assertEquals(9L + 3L, stock())
    }
}
