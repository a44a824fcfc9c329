/*
 * Plans, previews, saves and deletes sales and purchase returns, each tied to one original
 * invoice. The plan functions spread the original invoice's net and tax totals over its lines by
 * weight, and then over units with cumulative rounding, so that partial returns never add up to
 * more than the invoice. Previews build the same plan inside a transaction and report only its
 * totals. Save and delete run in a single Room transaction, so a failure part way through rolls
 * back every write. New return numbers come from the larger of the highest stored number and the
 * saved posting sequence.
 */
package com.example.data

import androidx.room.withTransaction
import com.example.database.AppDatabase
import com.example.database.DocumentSequence
import com.example.database.InventoryDao
import com.example.database.PurchaseInvoiceEntity
import com.example.database.PurchaseItemEntity
import com.example.database.PurchaseReturnEntity
import com.example.database.PurchaseReturnItemEntity
import com.example.database.PurchaseReturnWithSupplier
import com.example.database.ReturnDao
import com.example.database.SalesInvoiceEntity
import com.example.database.SalesReturnEntity
import com.example.database.SalesReturnItemEntity
import com.example.database.SalesReturnWithCustomer
import com.example.utils.GstAccountingCalculator
import com.example.utils.PostingRules
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.UUID
import kotlinx.coroutines.flow.Flow

class ReturnRepository(
    internal val returnDao: ReturnDao,
    internal val inventoryDao: InventoryDao,
    private val db: AppDatabase
) {
    // Sales Returns
    fun getAllSalesReturns(): Flow<List<SalesReturnWithCustomer>> = returnDao.getAllSalesReturns()
    suspend fun getSalesReturnById(id: String) = returnDao.getSalesReturnById(id)
    suspend fun getSalesReturnItems(id: String) = returnDao.getSalesReturnItems(id)

    // Purchase Returns
    fun getAllPurchaseReturns(): Flow<List<PurchaseReturnWithSupplier>> = returnDao.getAllPurchaseReturns()
    suspend fun getPurchaseReturnById(id: String) = returnDao.getPurchaseReturnById(id)
    suspend fun getPurchaseReturnItems(id: String) = returnDao.getPurchaseReturnItems(id)

    /**
     * Reads the numeric suffix of each existing number that has this prefix, skipping suffixes
     * that don't parse. For example, existing SR-7 and SR-x with a stored sequence of 10 give
     * SR-11. Math.addExact throws ArithmeticException instead of wrapping at Long.MAX_VALUE.
     */
    private suspend fun nextNumber(name: String, prefix: String, existing: List<String>): String {
        val current = existing.mapNotNull { it.takeIf { n -> n.startsWith(prefix) }?.removePrefix(prefix)?.toLongOrNull() }.maxOrNull() ?: 0L
        val sequence = db.postingControlDao().sequence(name) ?: 0L
        return prefix + Math.addExact(maxOf(current, sequence), 1L)
    }

    suspend fun getNextSalesReturnNumber(): String =
        nextNumber("sales_return", "SR-", returnDao.salesNumbers())

    suspend fun getNextPurchaseReturnNumber(): String =
        nextNumber("purchase_return", "PR-", returnDao.purchaseNumbers())

    /**
     * Saves everything after the first '-' as the sequence value, so "SR-11" stores 11; a
     * non-numeric suffix throws NumberFormatException.
     */
    internal suspend fun reserve(name: String, number: String) {
        db.postingControlDao().saveSequence(DocumentSequence(name, number.substringAfter('-').toLong()))
    }

    /**
     * BigDecimal.valueOf goes through the double's shortest decimal string, so 2.675 becomes 2.68
     * under HALF_UP rather than falling victim to binary error.
     */
    internal fun money(value: Double) = BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).toDouble()

    /**
     * Gives the share of units before+1 to before+quantity as the difference of two rounded
     * running totals, so successive returns sum exactly to money(total). For a total of 10.00 over
     * 3 units, returning one unit at a time gives 3.33, 3.34 and 3.33.
     */
    private fun allocation(total: Double, before: Long, quantity: Int, originalQty: Int): Double =
        money(total * (before + quantity) / originalQty) - money(total * before / originalQty)

    /**
     * Splits the total across lines in id order with the same running-total rounding. For example,
     * 10.00 over three equal weights gives 3.33, 3.34 and 3.33. A zero total weight is allowed
     * only when the total is also zero. single() throws if the id is missing or repeated.
     */
    private fun lineCap(total: Double, source: List<Pair<String, Double>>, id: String): Double {
        val ordered = source.sortedBy { it.first }
        val weight = ordered.sumOf { it.second }
        if (weight == 0.0) { require(total == 0.0); return 0.0 }
        val before = ordered.takeWhile { it.first != id }.sumOf { it.second }
        val line = ordered.single { it.first == id }.second
        return money(total * (before + line) / weight) - money(total * before / weight)
    }

    /**
     * If the inner call throws, the withTransaction block rolls back everything it wrote.
     */
    suspend fun saveSalesReturn(
        customerId: String,
        returnDate: Long,
        originalInvoiceNumber: String,
        returnType: String,
        items: List<SalesReturnItemInput>,
        remarks: String
    ): String = db.withTransaction {
        // The schema-18 body is the extension in ReturnRepositorySaveSalesReturn.kt (reached by its
        // own parameter order); it runs inside this transaction.
        saveSalesReturn(returnType, customerId, originalInvoiceNumber, items, returnDate, remarks)
    }

    suspend fun savePurchaseReturn(
        supplierId: String,
        returnDate: Long,
        originalInvoiceNumber: String,
        returnType: String,
        items: List<PurchaseReturnItemInput>,
        remarks: String
    ): String = db.withTransaction {
        // The schema-18 body is the extension in ReturnRepositorySavePurchaseReturn.kt (reached by
        // its own parameter order); it runs inside this transaction.
        savePurchaseReturn(returnType, supplierId, originalInvoiceNumber, items, returnDate, remarks)
    }

    /**
     * Builds the return rows and totals from the original invoice without writing anything.
     * Amounts come from the invoice; the request's refundRate and gstPercent are only
     * range-checked.
     */
    internal suspend fun salesPlan(customerId: String, originalInvoiceNumber: String, items: List<SalesReturnItemInput>, id: String): SalesPlan {
        require(items.isNotEmpty() && items.all { it.quantity > 0 }) { "Positive return quantities required" }
        // The number is trimmed before lookup, and only POSTED invoices of this customer count.
        val candidates = db.salesDao().findInvoicesByNumber(originalInvoiceNumber.trim()).filter { it.customerId == customerId && it.status == "POSTED" }
        // Both zero matches and several matches reject the return.
        if (candidates.size != 1) throw IllegalArgumentException("Enter a unique original invoice for this customer; reconcile duplicate bill numbers first")
        val invoice = candidates.single(); val original = db.salesDao().getInvoiceItems(invoice.id)
        val originalNet = original.sumOf { it.netAmount }
        // A positive sum of line nets keeps the lineCap weight non-zero for the net split.
        require(originalNet > 0.0 && invoice.netAmount >= 0.0) { "Invalid original invoice total" }
        val allocated = mutableMapOf<String, Int>(); val rows = mutableListOf<SalesReturnItemEntity>()
        var net = 0.0
        var tax = 0.0
        items.forEach { request ->
            require(request.refundRate.isFinite() && request.refundRate >= 0.0)
            require(request.gstPercent in 0.0..100.0)
            val selectedBatch = requireNotNull(inventoryDao.getBatchById(request.batchId))
            require(selectedBatch.productId == request.productId)
            var remaining = request.quantity
            original.filter { it.productId == request.productId && it.batchId == request.batchId }
                .sortedBy { it.id }
                .forEach { item ->
                    // Stop consulting further lines once the requested quantity is fully allocated
                    if (remaining == 0) return@forEach
                    // Adds quantities already taken from this line earlier in the same call, so
                    // two requests for one batch can't claim the same units.
                    val previous = returnDao.returnedSalesQuantity(item.id, invoice.invoiceNumber, item.productId, item.batchId) + (allocated[item.id] ?: 0)
                    // Capacity never goes negative on an over-returned line. For example, a line
                    // of 5 with 3 already returned and 4 requested gives q=2, and the other 2 move
                    // on to the next matching line.
                    val q = minOf(remaining.toLong(), (item.quantity - previous).coerceAtLeast(0)).toInt()
                    if (q > 0) {
                        // The invoice net is first shared over lines by line net, then this line's
                        // share over units. For example, a cap of 50.00 on a 3-unit line with
                        // nothing returned and q=1 gives 16.67.
                        val amount = allocation(lineCap(invoice.netAmount, original.map { it.id to it.netAmount }, item.id), previous, q, item.quantity)
                        // Tax weights are each line's tax recomputed by GstAccountingCalculator
                        // from its rate, discount and GST, and the invoice taxAmount is shared in
                        // proportion.
                        val lineTax = allocation(lineCap(invoice.taxAmount, original.map { it.id to GstAccountingCalculator.calculateLine(GstAccountingCalculator.Line(it.quantity, it.salesRate, it.discountPercent, it.gstPercent, true)).taxAmount }, item.id), previous, q, item.quantity)
                        // refundRate is left unrounded, while netAmount carries the rounded
                        // allocation.
                        rows += SalesReturnItemEntity(returnId = id, productId = item.productId, batchId = item.batchId, quantity = q, refundRate = amount / q, gstPercent = item.gstPercent, netAmount = amount, originalSalesItemId = item.id, costPerUnit = item.costPerUnit)
                        net += amount
                        tax += lineTax
                        allocated[item.id] = (allocated[item.id] ?: 0) + q
                        remaining -= q
                    }
                }
            // Any leftover quantity means the matching lines together had too few unreturned
            // units.
            if (remaining != 0) throw IllegalArgumentException("Return exceeds remaining sold quantity for ${request.productName}")
        }
        // net and tax are summed from already rounded pieces and rounded once more to clear double
        // drift.
        return SalesPlan(invoice, rows, money(net), money(tax))
    }

    /**
     * The plan only reads data, so the "preview" id never reaches storage. The preview reports
     * taxable value, tax and gross total.
     */
    suspend fun previewSalesReturn(customerId: String, number: String, items: List<SalesReturnItemInput>): ReturnPreview =
        db.withTransaction { salesPlan(customerId, number, items, "preview").let { p ->
            ReturnPreview(p.net - p.tax, p.tax, p.net)
        } }

    /**
     * Works like salesPlan, but matches original lines by batch number, because purchase lines
     * carry a batchNumber rather than a batch id.
     */
    internal suspend fun purchasePlan(supplierId: String, originalInvoiceNumber: String, items: List<PurchaseReturnItemInput>, id: String): PurchasePlan {
        require(items.isNotEmpty() && items.all { it.quantity > 0 }) { "Positive return quantities required" }
        val candidates = returnDao.originalPurchases(supplierId, originalInvoiceNumber.trim())
        if (candidates.size != 1) throw IllegalArgumentException("Enter a unique original supplier invoice")
        val invoice = candidates.single(); val original = db.purchaseDao().getInvoiceItems(invoice.id)
        val originalTotal = original.sumOf { it.netAmount }
        require(originalTotal > 0.0 && invoice.netAmount >= 0.0)
        // Gives the tax contained in a GST-inclusive line net; a net of 118 at 18% yields 18.
        val baseFor = { item: PurchaseItemEntity -> item.netAmount - (item.netAmount / (1.0 + item.gstPercent / 100.0)) }
        val allocated = mutableMapOf<String, Int>(); val rows = mutableListOf<PurchaseReturnItemEntity>()
        var net = 0.0
        var tax = 0.0
        items.forEach { request ->
            require(request.returnRate.isFinite() && request.returnRate >= 0.0)
            require(request.gstPercent in 0.0..100.0)
            val batch = requireNotNull(inventoryDao.getBatchById(request.batchId))
            require(batch.productId == request.productId)
            var remaining = request.quantity
            original.filter { it.productId == request.productId && it.batchNumber == batch.batchNumber }
                .sortedBy { it.id }
                .forEach { item ->
                    // Stop consulting further lines once the requested quantity is fully allocated
                    if (remaining == 0) return@forEach
                    // Returned quantities are looked up with the selected batch's id, not the
                    // number used for matching.
                    val previous = returnDao.returnedPurchaseQuantity(item.id, invoice.invoiceNumber, item.productId, batch.id) + (allocated[item.id] ?: 0)
                    val q = minOf(remaining.toLong(), (item.quantity - previous).coerceAtLeast(0)).toInt()
                    if (q > 0) {
                        val grossAmount = allocation(lineCap(invoice.netAmount, original.map { it.id to it.netAmount }, item.id), previous, q, item.quantity)
                        val taxAmount = allocation(lineCap(invoice.taxAmount, original.map { it.id to baseFor(it) }, item.id), previous, q, item.quantity)
                        // returnRate is the rounded per-unit amount net of the allocated tax.
                        rows += PurchaseReturnItemEntity(returnId = id, productId = item.productId, batchId = batch.id, quantity = q, gstPercent = item.gstPercent, returnRate = money((grossAmount - taxAmount) / q), netAmount = grossAmount, originalPurchaseItemId = item.id, costPerUnit = item.purchaseRate)
                        net += grossAmount
                        tax += taxAmount
                        allocated[item.id] = (allocated[item.id] ?: 0) + q
                        remaining -= q
                    }
                }
            if (remaining != 0) throw IllegalArgumentException("Return exceeds remaining purchased quantity for ${request.productName}")
        }
        // Rows for one batch are summed and checked once through PostingRules.validateDeduction,
        // and a rejection ends the plan before it is returned.
        rows.groupBy { it.batchId }.forEach { (batchId, batchRows) -> PostingRules.validateDeduction(db, batchRows.first().productId, batchId, batchRows.sumOf { it.quantity.toLong() }) }
        return PurchasePlan(invoice, rows, money(net), money(tax))
    }

    suspend fun previewPurchaseReturn(supplierId: String, number: String, items: List<PurchaseReturnItemInput>): ReturnPreview =
        db.withTransaction { purchasePlan(supplierId, number, items, "preview").let { p ->
            ReturnPreview(p.net - p.tax, p.tax, p.net)
        } }

    /**
     * Carries the matched original invoice, the rows still to be saved, and the rounded gross and
     * tax totals.
     */
    internal data class SalesPlan(val original: SalesInvoiceEntity, val rows: List<SalesReturnItemEntity>, val net: Double, val tax: Double)
    internal data class PurchasePlan(val original: PurchaseInvoiceEntity, val rows: List<PurchaseReturnItemEntity>, val net: Double, val tax: Double)

    suspend fun deleteSalesReturn(id: String) {
        db.withTransaction {
        // Per-batch stock guard before the returned quantities are removed again
        val items = returnDao.getSalesReturnItems(id)
        // A batch that appears on several return rows is checked once, for its total quantity.
        val batchDeductions = items.groupBy { it.batchId }.mapValues { it.value.sumOf { ri -> ri.quantity.toLong() } }
        batchDeductions.forEach { (bId, deductQty) ->
            val productId = items.first { it.batchId == bId }.productId
            PostingRules.validateDeduction(db, productId, bId, deductQty)
        }
        // Stock movements and ledger entries are found by the return id as their reference, then
        // the items and header go. All of this is inside the transaction, so a failure leaves
        // nothing half deleted.
        inventoryDao.deleteStockMovementsByReference(id)
        returnDao.deleteCustomerLedgerByReference(id)

        returnDao.deleteSalesReturnItems(id)
        returnDao.deleteSalesReturn(id)
        }
    }

    /**
     * Clears the return's stock movements, supplier ledger entries, items and header in one
     * transaction. Unlike deleteSalesReturn, it runs no per-batch stock check first.
     */
    suspend fun deletePurchaseReturn(id: String) {
        db.withTransaction {
        inventoryDao.deleteStockMovementsByReference(id)
        returnDao.deleteSupplierLedgerByReference(id)

        returnDao.deletePurchaseReturnItems(id)
        returnDao.deletePurchaseReturn(id)
        }
    }
}
