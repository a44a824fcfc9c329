/*
 * Handles purchase invoices and returns on top of Room DAOs. Reads pass straight through to the
 * purchase DAO. Posting, returning and deleting each run inside one database transaction, so a
 * failed check rolls back every write made so far. Deleting an invoice first checks that it may be
 * removed. It then undoes the invoice's stock effect batch by batch, recomputing each batch's
 * purchase rate from the stock that remains, and only then removes the ledger, items and header.
 */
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
    internal val purchaseDao: PurchaseDao,
    internal val inventoryDao: InventoryDao,
    internal val productDao: ProductDao,
    internal val supplierDao: SupplierDao,
    internal val db: AppDatabase
) {
    /**
     * Room's withTransaction commits when block returns and rolls back if it throws, so a failing
     * require inside any caller undoes its earlier writes.
     */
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
        // The schema-18 body is PostPurchaseInvoiceAction; the checks and the writes share one
        // transaction.
        runInTransaction {
            PostPurchaseInvoiceAction(existingInvoiceId, items, this, supplierId, invoiceNumber, purchaseType, billDiscount, authoritativeNetAmount, invoiceDate, sourceDocumentId)()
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
        // The schema-18 body (PostPurchaseReturnLambda.kt) allocates the return over the original
        // purchases of this batch and posts each share as a debit note.
        runInTransaction {
            // The arguments start with the Int quantity, so this call goes to a different
            // postPurchaseReturn overload rather than recursing into this method; null remarks are
            // passed as an empty string.
            postPurchaseReturn(quantity, productId, batchNumber, supplierId, returnDate, purchaseRate, gstPercent, remarks.orEmpty(), returnInvoiceNumber)
        }
    }

    /**
     * Throws IllegalArgumentException if a batch is missing, was drawn from after the invoice
     * date, or would be left with too little stock or value to take this invoice back out.
     */
    internal suspend fun revertPurchaseStock(invoice: PurchaseInvoiceEntity) {
        val invoiceItems = purchaseDao.getInvoiceItems(invoice.id)
        // Each item's taxable amount is keyed by item id, so the bill discount can later be spread
        // across batches in proportion to it.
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
        val itemsByBatch = invoiceItems.groupBy { it.productId to it.batchNumber }

        for ((key, batchItems) in itemsByBatch) {
            val batch = requireNotNull(inventoryDao.getBatchByNumber(key.first, key.second))
            require(!inventoryDao.hasDeductionsSince(batch.id, invoice.invoiceDate, invoice.id)) {
                "Batch has subsequent stock deductions; reverse dependent transactions before changing the purchase"
            }
            val available = inventoryDao.availableQuantity(batch.id)
            // Free units count as received stock too, and summing as Long avoids Int overflow.
            val reversedQty = batchItems.sumOf { it.quantity.toLong() + it.freeQuantity }
            // A batch group whose paid and free quantities are both zero is also rejected.
            require(available >= reversedQty && reversedQty > 0)

            val batchTaxable = batchItems.sumOf { taxableByItem.getValue(it.id) }
            // Example: with billDiscount 10, batchTaxable 40 and itemBase 100, the batch's
            // discount share is 4 and batchNet is 36; an itemBase of zero skips the division.
            val batchNet = batchTaxable - (if (itemBase > 0.0) invoice.billDiscount * batchTaxable / itemBase else 0.0)
            // Value left in the batch once this invoice's share is taken out
            val remainingValue = available * batch.purchaseRate - batchNet
            // The small tolerance absorbs rounding. Example: 10 units at rate 12 minus a batchNet
            // of 36 leaves 84, which passes.
            require(remainingValue >= -0.01) {
                "Batch valuation requires reconciliation before purchase reversal"
            }
            // Removing every remaining unit leaves nothing to price, so the rate becomes 0 and
            // division by zero is avoided. Otherwise, continuing the example, 84 / (10 − 4) gives
            // a new rate of 14.
            val remainingRate = if (available == reversedQty) {
                0.0
            } else {
                remainingValue.coerceAtLeast(0.0) / (available - reversedQty)
            }
            inventoryDao.updateBatch(batch.copy(purchaseRate = remainingRate))
        }

        // Stock movements are deleted only after every batch has passed its checks and been
        // repriced.
        purchaseDao.deletePurchaseStockMovements(invoice.id)
    }

    suspend fun deletePurchaseInvoice(invoiceId: String) {
        runInTransaction {
            // A missing invoice makes the delete a silent no-op.
            val invoice = purchaseDao.getInvoice(invoiceId) ?: return@runInTransaction
            // Invoices flagged by this DAO check are never removed here.
            require(!purchaseDao.isMayaConnectInvoice(invoice.invoiceNumber)) {
                "Maya Connect invoice cannot be deleted"
            }
            // Returns are matched by invoice number and must be reversed first, because reverting
            // the stock would otherwise double-count returned units.
            require(db.returnDao().purchaseReturnReferences(invoice.invoiceNumber) == 0) {
                "Invoice has returns; reverse them first"
            }
            // This must run before deleteInvoiceItems, because revertPurchaseStock reads the
            // invoice's items.
            revertPurchaseStock(invoice)
            purchaseDao.deletePurchaseLedger(invoiceId)
            purchaseDao.deleteInvoiceItems(invoiceId)
            purchaseDao.deleteInvoice(invoiceId)
        }
    }
}
