package com.example.data

import androidx.room.withTransaction

import com.example.database.AppDatabase
import com.example.database.AuditLogEntity
import com.example.database.BatchEntity
import com.example.database.InventoryDao
import com.example.database.ProductDao
import com.example.database.ProductEntity
import com.example.database.PurchaseDao
import com.example.database.PurchaseInvoiceEntity
import com.example.database.PurchaseInvoiceWithSupplier
import com.example.database.PurchaseItemEntity
import com.example.database.SupplierDao
import com.example.utils.GstAccountingCalculator
import com.google.gson.Gson

import java.util.UUID

import kotlinx.coroutines.flow.Flow

class PurchaseRepository(
    private val purchaseDao: PurchaseDao,
    private val inventoryDao: InventoryDao,
    private val productDao: ProductDao,
    private val supplierDao: SupplierDao,
    private val db: AppDatabase
) {
    private suspend fun <T> runInTransaction(block: suspend () -> T): T {
        return db.withTransaction { block() }
    }

    fun getAllInvoices(): Flow<List<PurchaseInvoiceWithSupplier>> {
        return purchaseDao.getAllInvoices()
    }

    suspend fun getInvoice(id: String): PurchaseInvoiceEntity? {
        return purchaseDao.getInvoice(id)
    }

    suspend fun getInvoiceItems(id: String): List<PurchaseItemEntity> {
        return purchaseDao.getInvoiceItems(id)
    }

    suspend fun postPurchaseInvoice(
        supplierId: String,
        invoiceNumber: String,
        invoiceDate: Long,
        purchaseType: String,
        items: List<PurchaseItemState>,
        billDiscount: Double,
        existingInvoiceId: String? = null,
        authoritativeNetAmount: Double? = null,
        sourceDocumentId: String? = null
    ) {
        runInTransaction {
            // When editing, the stock this invoice added earlier is reverted before anything is
            // reposted. If the stored invoice is missing, the revert is skipped and posting goes
            // on.
            existingInvoiceId?.let { revertPurchaseStock(purchaseDao.getInvoice(it) ?: return@let) }

            val invoiceId = existingInvoiceId ?: UUID.randomUUID().toString()

            val purchaseItems = mutableListOf<PurchaseItemEntity>()

            val taxableByItem = items.associate { item ->
                item.id to GstAccountingCalculator.calculateLine(
                    GstAccountingCalculator.Line(
                        item.qty,
                        item.purchaseRate,
                        item.disc,
                        item.gst
                    )
                ).taxableAmount
            }
            val itemBase = taxableByItem.values.sum()
            // The bill discount is only shared out when the lines have a positive taxable base.
            // This keeps the pro-rata split below from dividing by zero.
            val effectiveBillDiscount = if (itemBase > 0) billDiscount else 0.0

            for (item in items) {
                var product = productDao.getProductByBarcode(item.barcode)
                // Each line gets a share of the bill discount in proportion to its taxable amount.
                // For example, a base of 1000, a line of 400 and a bill discount of 50 give a
                // share of 20, so netLaid is 380.
                val discountShare = if (itemBase > 0) effectiveBillDiscount * taxableByItem.getValue(item.id) / itemBase else 0.0
                val netLaid = taxableByItem.getValue(item.id) - discountShare

                if (product == null) {
                    // Auto create product
                    product = ProductEntity(
                        id = UUID.randomUUID().toString(),
                        barcode = item.barcode,
                        name = item.name,
                        category = "General",
                        gstPercentage = item.gst,
                        hsnCode = item.hsn
                    )
                    productDao.insertProduct(product)
                }

                // Check existing batch
                var batch = inventoryDao.getBatchByNumber(product.id, item.batch)
                if (batch == null) {
                    // For supplier purchases, the unit purchase rate spreads netLaid over billed
                    // plus free units. For example, 380 / (10 + 2) ≈ 31.67.
                    batch = BatchEntity(
                        id = UUID.randomUUID().toString(),
                        productId = product.id,
                        batchNumber = item.batch,
                        expiryDate = item.expiry,
                        costPrice = if (purchaseType == "SUPPLIER") item.purchaseRate else 0.0,
                        mrp = item.mrp,
                        purchaseRate = if (purchaseType == "SUPPLIER") netLaid / (item.qty + item.free) else item.purchaseRate,
                        sellingPrice = item.rate,
                        purchaseBilledQuantity = item.qty,
                        purchaseFreeQuantity = item.free,
                        purchaseType = purchaseType,
                        invoiceId = invoiceId,
                        quantityInStock = item.qty + item.free
                    )
                    inventoryDao.insertBatch(batch)
                } else {
                    // Weighted moving average - existing regenerated quantity is already excluded.
                    val oldStock = inventoryDao.availableQuantity(batch.id)
                    val addedStock = item.qty + item.free
                    val oldVal = batch.purchaseRate * oldStock
                    val newVal = netLaid
                    val totalValue = oldVal + newVal
                    val totalQty = oldStock + addedStock
                    // This is a weighted average of the stock on hand and this line's net cost.
                    // For example, 20 units at 30 (600) plus 380 for 12 units gives 980 / 32 =
                    // 30.625. With no stock at all, the old rate is kept.
                    val newAvg = if (totalQty > 0) totalValue / totalQty else batch.purchaseRate

                    batch = batch.copy(
                        quantityInStock = batch.quantityInStock + addedStock,
                        costPrice = if (purchaseType == "SUPPLIER") item.purchaseRate else batch.costPrice,
                        purchaseRate = if (purchaseType == "SUPPLIER") newAvg else item.purchaseRate, // movable average purchase rate
                        mrp = item.mrp,
                        sellingPrice = item.rate,
                        purchaseType = purchaseType
                    )
                    inventoryDao.updateBatch(batch)
                }

                // Save invoice item
                val invoiceItem = PurchaseItemEntity(
                    id = UUID.randomUUID().toString(),
                    invoiceId = invoiceId,
                    productId = product.id,
                    productName = item.name,
                    batchNumber = item.batch,
                    expiryDate = item.expiry,
                    quantity = item.qty,
                    freeQuantity = item.free,
                    purchaseRate = item.purchaseRate,
                    discountPercent = item.disc,
                    gstPercent = item.gst,
                    mrp = item.mrp,
                    rate = item.rate,
                    totalAmount = item.rate * (item.qty + item.free),
                    hsnCode = item.hsn,
                    taxableAmount = netLaid,
                    netAmount = BillingTotals.calculate(
                        netLaid,
                        verifyGroupTax(listOf(PostingTaxLine(netLaid, item.gst, VendorTaxCode.GST), PostingTaxLine(item.qty + item.free, 0.0, VendorTaxCode.BONUS))),
                        item.qty + item.free,
                        0.0
                    ).netAmount,
                    financeLineId = stablePurchaseFinanceLineId(
                        invoiceId,
                        sourceDocumentId,
                        listOf(
                            stablePurchaseProductKey(product.id, product.barcode),
                            stablePurchaseBatchKey(item.batch),
                            item.qty.toString(),
                            item.free.toString(),
                            item.purchaseRate.toString(),
                            item.mrp.toString(),
                            item.rate.toString()
                        )
                    )
                )
                purchaseItems.add(invoiceItem)
            }

            // Create Invoice Header AFTER updating batches and quantities!
            val subTotal = purchaseItems.sumOf { it.taxableAmount }
            // Tax is summed from qty × purchaseRate per line, separately from the discounted
            // subTotal.
            val totalTax = verifyGroupTax(items.map { PostingTaxLine(it.qty * it.purchaseRate, it.gst) })
            val computedTotals = BillingTotals.calculate(subTotal, totalTax, billDiscount, 0.0)
            val automaticTotals = if (authoritativeNetAmount == null) {
                computedTotals
            } else {
                computedTotals.withAuthoritativeNetAmount(authoritativeNetAmount)
            }
            val invoice = PurchaseInvoiceEntity(
                id = invoiceId,
                supplierId = supplierId,
                invoiceNumber = invoiceNumber,
                invoiceDate = invoiceDate,
                totalAmount = subTotal,
                taxAmount = totalTax,
                billDiscount = billDiscount,
                billDiscountAmount = automaticTotals.appliedBillDiscountAmount,
                roundOffAmount = authoritativeNetAmount?.let { it - automaticTotals.netAmount } ?: automaticTotals.roundOffAmount,
                netAmount = automaticTotals.netAmount,
                purchaseType = purchaseType,
                status = "FINALIZED",
                finalizedAt = System.currentTimeMillis()
            )
            // An edit keeps the same invoice id, so the header is updated rather than inserted.
            if (existingInvoiceId == null) purchaseDao.insertInvoice(invoice) else purchaseDao.updateInvoice(invoice)

            purchaseDao.insertInvoiceItems(purchaseItems)

            // Sync supplier outstanding balance (payable liability)
            if (existingInvoiceId == null && invoice.netAmount > 0 && purchaseType == "SUPPLIER") {
                val supplier = supplierDao.getSupplierById(supplierId)
                if (supplier != null) {
                    supplierDao.updateSupplier(
                        supplier.copy(
                            outstandingBalance = supplier.outstandingBalance + invoice.netAmount
                        )
                    )
                }
            }

            // Log Audit
            db.auditDao().insertAuditLog(
                AuditLogEntity(
                    entityName = "PurchaseInvoice",
                    entityId = invoiceId,
                    action = "CREATE",
                    newValue = Gson().toJson(invoice),
                    changedBy = "MEDICAL_REP_USER",
                    deviceId = "terminal-MR-01"
                )
            )
        }
    }

    suspend fun postPurchaseReturn(
        supplierId: String,
        returnInvoiceNumber: String,
        returnDate: Long,
        productId: String,
        batchNumber: String,
        quantity: Int,
        purchaseRate: Double,
        gstPercent: Double,
        remarks: String?
    ) {
        runInTransaction {
            val batch = inventoryDao.getBatchByNumber(productId, batchNumber)
            if (batch == null) {
                throw IllegalArgumentException("Batch not found.")
            }
            // Returns are limited by the available quantity. The batch's stock is then reset from
            // that figure minus the returned units.
            val available = inventoryDao.availableQuantity(batch.id)

            if (available < quantity) {
                throw IllegalArgumentException("Cannot return more than the available stock ($available units).")
            }

            // Deduct from stock
            val updatedBatch = batch.copy(quantityInStock = available - quantity)
            inventoryDao.updateBatch(updatedBatch)

            // Deduct from Supplier outstanding balance
            val supplier = supplierDao.getSupplierById(supplierId)
            if (supplier != null) {
                // The payable is reduced by the return's value plus its GST and is floored at
                // zero. For example, a balance of 80 and a return worth 112 leave 0, not -32.
                val taxable = quantity * purchaseRate
                val lineTax = GstAccountingCalculator.calculateLine(
                    GstAccountingCalculator.Line(quantity, purchaseRate, gstPercent = gstPercent)
                ).taxAmount
                val totalWithTax = taxable + lineTax
                supplierDao.updateSupplier(
                    supplier.copy(
                        outstandingBalance = (supplier.outstandingBalance - totalWithTax).coerceAtLeast(0.0)
                    )
                )
            }

            // Log stock movement
            db.auditDao().insertAuditLog(
                AuditLogEntity(
                    entityName = "StockItem",
                    entityId = batch.id,
                    action = "DEDUCT",
                    oldValue = available.toString(),
                    newValue = (available - quantity).toString(),
                    changedBy = "MEDICAL_REP_USER",
                    deviceId = "terminal-MR-01"
                )
            )
        }
    }

    /**
     * This runs inside the caller's transaction. Any failed require rolls back the whole edit or
     * delete.
     */
    private suspend fun revertPurchaseStock(invoice: PurchaseInvoiceEntity) {
        val invoiceItems = purchaseDao.getInvoiceItems(invoice.id)
        val taxableByItem = invoiceItems.associate { item ->
            item.id to GstAccountingCalculator.calculateLine(
                GstAccountingCalculator.Line(
                    item.quantity,
                    item.purchaseRate,
                    item.discountPercent,
                    item.gstPercent
                )
            ).taxableAmount
        }
        val itemBase = taxableByItem.values.sum()
        // Several invoice lines can target the same product and batch, so they are reversed
        // together as one group.
        val itemsByBatch = invoiceItems.groupBy { it.productId to it.batchNumber }

        for ((key, batchItems) in itemsByBatch) {
            val batch = requireNotNull(inventoryDao.getBatchByNumber(key.first, key.second))
            // Reversal is refused once the batch has deductions after the invoice date. Otherwise
            // those deductions could end up drawing on stock that is being removed.
            require(!inventoryDao.hasDeductionsSince(batch.id, invoice.invoiceDate, invoice.id)) {
                "Batch has subsequent stock deductions; reverse dependent transactions before changing the purchase"
            }
            val available = inventoryDao.availableQuantity(batch.id)
            // The sum is taken as Long so adding quantity and free quantity cannot overflow Int.
            val reversedQty = batchItems.sumOf { it.quantity.toLong() + it.freeQuantity }
            // The batch must still hold every unit this invoice added, and the group must have
            // added at least one.
            require(available >= reversedQty && reversedQty > 0)

            val batchTaxable = batchItems.sumOf { taxableByItem.getValue(it.id) }
            // This recomputes the same pro-rata bill discount share that was applied when posting,
            // so the value removed matches what was added.
            val batchNet = batchTaxable - (if (itemBase > 0.0) invoice.billDiscount * batchTaxable / itemBase else 0.0)
            // Value left in the batch once this invoice's share is taken out
            val remainingValue = available * batch.purchaseRate - batchNet
            // A tolerance of 0.01 absorbs floating-point drift. Anything more negative means the
            // valuation no longer matches this invoice.
            require(remainingValue >= -0.01) {
                "Batch valuation requires reconciliation before purchase reversal"
            }
            // A batch emptied by the reversal gets a rate of 0 and avoids dividing by zero.
            val remainingRate = if (available == reversedQty) {
                0.0
            } else {
                // This undoes the weighted average. For example, 32 units at 30.625 (980) minus
                // 380 leaves 600 over 20 units, which gives 30.
                remainingValue.coerceAtLeast(0.0) / (available - reversedQty)
            }
            // Only the rate is changed here. Quantities go back through the stock movements
            // deleted below.
            inventoryDao.updateBatch(batch.copy(purchaseRate = remainingRate))
        }

        purchaseDao.deletePurchaseStockMovements(invoice.id)
    }

    suspend fun deletePurchaseInvoice(invoiceId: String) {
        runInTransaction {
            // Deleting an unknown invoice does nothing.
            val invoice = purchaseDao.getInvoice(invoiceId) ?: return@runInTransaction
            require(!purchaseDao.isMayaConnectInvoice(invoice.invoiceNumber)) {
                "Maya Connect invoice cannot be deleted"
            }
            require(db.returnDao().purchaseReturnReferences(invoice.invoiceNumber) == 0) {
                "Invoice has returns; reverse them first"
            }
            // Stock must be reverted before the rows are deleted, because the revert reads this
            // invoice's items.
            revertPurchaseStock(invoice)
            purchaseDao.deletePurchaseLedger(invoiceId)
            purchaseDao.deleteInvoiceItems(invoiceId)
            purchaseDao.deleteInvoice(invoiceId)
        }
    }
}
