/*
 * Splits a return of one batch across the supplier's earlier purchase invoices for that batch, and
 * posts a separate debit note against each invoice. The stock deduction is validated first. The
 * invoices from sourcesForBatch are then taken in order, and each is charged no more than it still
 * has unreturned. Any quantity left uncovered at the end causes a throw.
 */
package com.example.data

import com.example.utils.PostingRules

internal suspend fun PurchaseRepository.postPurchaseReturn(quantity: Int, productId: String, batchNumber: String, supplierId: String, returnDate: Long, purchaseRate: Double, gstPercent: Double, remarks: String, returnInvoiceNumber: String) {
    require(quantity > 0)
    val batch = inventoryDao.getBatchByNumber(productId, batchNumber) ?: throw IllegalArgumentException("Batch not found")
    PostingRules.validateDeduction(db, productId, batch.id, quantity.toLong())
    var remaining = quantity
    purchaseDao.sourcesForBatch(supplierId, productId, batchNumber).forEach { source ->
        val sourceItems = purchaseDao.getInvoiceItems(source.id).filter { it.productId == productId && it.batchNumber == batchNumber }
        // Quantity of this batch still returnable against the source invoice
        val allocation = sourceItems.sumOf { item ->
            val returned = db.returnDao().returnedPurchaseQuantity(item.id, source.invoiceNumber, productId, batch.id)
            (item.quantity - returned).coerceAtLeast(0L)
        }
        // For example, with 10 remaining and 4 still returnable on this invoice, 4 is charged here
        // and 6 carries over.
        val charge = minOf(remaining.toLong(), allocation).toInt()
        // A zero charge means this invoice's batch quantity is already fully returned, so it is
        // skipped.
        if (charge == 0) return@forEach
        ReturnRepository(db.returnDao(), inventoryDao, db).savePurchaseReturn(supplierId, returnDate, source.invoiceNumber, "DEBIT_NOTE", listOf(PurchaseReturnItemInput(productId, "", batch.id, batchNumber, batch.expiryDate, charge, purchaseRate, gstPercent)), "$remarks ($returnInvoiceNumber)")
        remaining -= charge
        // This return exits the whole function, not just the loop, so the uncovered-quantity check
        // below is skipped.
        if (remaining == 0) return
    }
    if (remaining != 0) throw IllegalArgumentException("No original supplier purchase covers the requested return quantity")
}
