/*
 * Posts a supplier purchase invoice, either as a new invoice or as a replacement for an existing
 * posted one. It first checks the supplier, the invoice number, the quantities and the rates
 * before any database write. When editing, it reverses the old invoice's stock and removes its
 * ledger and item rows. For each line it then finds or creates the product and batch, recomputes
 * the batch's weighted average cost and records a PURCHASE stock movement. Finally it writes the
 * invoice header, the optional source-document link, the item rows and, for credit purchases only,
 * a supplier ledger credit.
 */
package com.example.data

import com.example.database.BatchEntity
import com.example.database.InwardPosting
import com.example.database.ProductEntity
import com.example.database.PurchaseInvoiceEntity
import com.example.database.PurchaseItemEntity
import com.example.database.StockLedgerEntity
import com.example.database.SupplierLedgerEntity
import com.example.utils.GstAccountingCalculator
import com.example.utils.PostingRules
import java.util.UUID

/**
 * A null existingInvoiceId means a new invoice; otherwise the invoice with that id is edited in
 * place. All other fields are the invoice inputs, and invoke is the single entry point.
 */
class PostPurchaseInvoiceAction(
    private val existingInvoiceId: String?,
    private val items: List<PurchaseItemState>,
    private val repository: PurchaseRepository,
    private val supplierId: String,
    private val invoiceNumber: String,
    private val purchaseType: String,
    private val billDiscount: Double,
    private val authoritativeNetAmount: Double?,
    private val invoiceDate: Long,
    private val sourceDocumentId: String?
) {
    suspend operator fun invoke() {
        // Editing keeps the old id, so the deletes below and the rows written later all refer to
        // the same invoice.
        val invoiceId = existingInvoiceId ?: UUID.randomUUID().toString()
        require(items.isNotEmpty()) { "Purchase invoice must contain at least one item" }
        repository.supplierDao.getById(supplierId)
            ?: throw IllegalArgumentException("Select an existing supplier")
        require(invoiceNumber.isNotBlank()) { "Supplier invoice number is required" }
        require(purchaseType in setOf("CASH", "CREDIT"))
        // Every stored invoice with this supplier and trimmed number must be the one being edited.
        // For a new invoice, existingInvoiceId is null, so any match with a non-null id rejects
        // the post.
        require(repository.purchaseDao.bySupplierNumber(supplierId, invoiceNumber.trim()).all { it.id == existingInvoiceId }) { "Supplier invoice already posted" }
        // The sum is taken in Long so it cannot wrap. For example, a quantity of Int.MAX_VALUE
        // plus 1 free is rejected rather than overflowing.
        items.forEach { item -> require(item.quantity > 0 && item.freeQuantity >= 0 && item.quantity.toLong() + item.freeQuantity <= Int.MAX_VALUE) { "Invalid purchase quantities" } }
        // PostingRules.expiry runs for each item before any write, and its result is discarded
        // here.
        items.forEach { item ->
            PostingRules.expiry(item.expiryDate)
            // isFinite rejects NaN and infinities. Zero is allowed and, for an existing product,
            // means the master value is kept.
            require(listOf(item.mrp, item.salesRate).all { it.isFinite() && it >= 0.0 }) { "Invalid MRP or sales rate" }
        }

        // Three checks come before any reversal: the old invoice number has no purchase returns,
        // its status is POSTED, and it is not a Maya Connect invoice.
        if (existingInvoiceId != null) {
            val old = repository.purchaseDao.getInvoice(existingInvoiceId)
                ?: throw IllegalStateException("Purchase invoice not found")
            require(repository.db.returnDao().purchaseReturnReferences(old.invoiceNumber) == 0) { "Invoice has returns; reverse them first" }
            require(old.status == "POSTED") { "Only posted manual purchase can be modified" }
            require(!repository.purchaseDao.isMayaConnectInvoice(old.invoiceNumber)) { "Maya Connect invoice cannot be manually modified" }
            // Stock is reverted from the old entity before its ledger and item rows are deleted
            // under the shared id.
            repository.revertPurchaseStock(old)
            repository.purchaseDao.deletePurchaseLedger(invoiceId)
            repository.purchaseDao.deleteInvoiceItems(invoiceId)
        }

        val total = GstAccountingCalculator.calculateInvoice(
            items.map { GstAccountingCalculator.Line(it.quantity, it.purchaseRate, it.discountPercent, it.gstPercent) },
            billDiscount
        )
        // A finite, non-negative authoritative amount replaces the computed net amount.
        val netAmount = authoritativeNetAmount?.takeIf { it.isFinite() && it >= 0.0 } ?: total.netAmount
        // Any difference is folded into roundOff. For example, computed net 1000.00 with roundOff
        // 0.25 and authoritative 1000.50 gives roundOff 0.75.
        val roundOff = total.roundOff + (netAmount - total.netAmount)
        // This total is the base for spreading the bill discount across lines in proportion to
        // each line's taxable amount.
        val itemTotalTaxable = items.sumOf { it.taxableAmount }
        val purchaseItems = items.map { item ->
            // Product matching order:
            // 1. Try internal ID
            // 2. Try name match
            // 3. Try barcode match (product ID used as barcode)
            // 4. Try identifier-backed ERP ID (erp-ID)
            // 5. Create new
            val currentProduct = repository.productDao.getProductById(item.productId)
                ?: repository.productDao.getProductByName(item.productName)
                ?: (if (item.productId.isNotBlank()) repository.productDao.getProductByBarcode(item.productId) else null)
                ?: (if (item.productId.isNotBlank()) repository.productDao.getProductById("erp-${item.productId}") else null)

            // Only positive invoice values overwrite the product's MRP, purchase rate and sales
            // rate; zero keeps the current master value.
            val productId = if (currentProduct != null) {
                val updatedPurchaseRate = if (item.purchaseRate > 0) item.purchaseRate else currentProduct.purchaseRate
                val salesRate = if (item.salesRate > 0) item.salesRate else currentProduct.salesRate
                
                // Update existing product's master fields from this invoice line
                val updated = currentProduct.copy(
                    mrp = if (item.mrp > 0) item.mrp else currentProduct.mrp,
                    purchaseRate = updatedPurchaseRate,
                    salesRate = salesRate
                )
                repository.productDao.update(updated)
                updated.id
            } else {
                // A non-blank incoming productId becomes the new product's id, so the first lookup
                // finds it on later invoices.
                val newId = if (item.productId.isNotBlank()) item.productId else UUID.randomUUID().toString()
                val newProduct = ProductEntity(
                    newId,
                    item.productName.ifBlank { "Product $newId" },
                    item.productName.take(30).ifBlank { "Product" },
                    item.productId,
                    "30049099",
                    item.gstPercent,
                    null,
                    "",
                    "",
                    null,
                    null,
                    "1",
                    item.mrp,
                    item.purchaseRate,
                    item.purchaseRate,
                    item.purchaseRate,
                    item.mrp,
                    0,
                    0,
                    0,
                    true
                )
                repository.productDao.insert(newProduct)
                newId
            }

            // Batch Identity: Use Repository to get existing batch
            val batch = repository.inventoryDao.getBatchByNumber(productId, item.batchNumber)
                ?: BatchEntity(
                    productId = productId,
                    batchNumber = item.batchNumber,
                    manufacturingDate = "",
                    expiryDate = item.expiryDate,
                    mrp = item.mrp,
                    purchaseRate = item.purchaseRate,
                    salesRate = item.salesRate
                ).also { repository.inventoryDao.insertBatch(it) }
            
            // Inventory Stock: Calculate previous stock for Weighted Average Cost (WAC)
            val previousStock = repository.inventoryDao.availableQuantity(batch.id)
            // A negative starting quantity would distort the weighted average below, so posting
            // stops here.
            require(previousStock >= 0) { "Reconcile negative stock before receiving this batch" }
            // Free units add to stock but not to cost, so they lower the average cost per unit.
            val incomingQty = item.quantity.toLong() + item.freeQuantity
            // Example: line taxable 600 out of 1000 in total, with bill discount 50, gets 30
            // allocated, leaving an item net taxable of 570.
            val allocatedDiscount = if (itemTotalTaxable > 0) item.taxableAmount * billDiscount / itemTotalTaxable else 0.0
            val itemNetTaxable = (item.taxableAmount - allocatedDiscount).coerceAtLeast(0.0)
            // An existing batch must keep the same normalized expiry; a different expiry for the
            // same batch number is rejected.
            require(PostingRules.expiry(batch.expiryDate) == PostingRules.expiry(item.expiryDate)) { "Conflicting expiry for existing batch ${item.batchNumber}" }
            // Example: 10 units in stock at 5.0 (value 50) plus 570 for 100 paid and 20 free units
            // gives 620 / 130 ≈ 4.77. The divisor is positive because quantity > 0 and
            // previousStock >= 0.
            val newWAC = ((previousStock * batch.purchaseRate) + itemNetTaxable) / (previousStock + incomingQty)
            
            val updatedBatch = batch.copy(
                mrp = item.mrp,
                purchaseRate = newWAC,
                salesRate = item.salesRate,
                isActive = true
            )
            // Receiving stock reactivates the batch and resets its MRP and sales rate to the
            // invoice values.
            repository.inventoryDao.updateBatch(updatedBatch)

            // Inventory Ledger: Record the PURCHASE movement
            repository.inventoryDao.insertStockMovement(StockLedgerEntity(
                productId = productId,
                batchId = batch.id,
                movementType = "PURCHASE",
                transactionDate = invoiceDate,
                referenceId = invoiceId,
                quantity = item.quantity,
                freeQuantity = item.freeQuantity,
                remarks = "Purchase Invoice $invoiceNumber"
            ))

            // Create transient entity with finalized productId
            PurchaseItemEntity(
                productId = productId, // Use the final productId
                batchNumber = item.batchNumber,
                expiryDate = item.expiryDate,
                quantity = item.quantity,
                freeQuantity = item.freeQuantity,
                purchaseRate = item.purchaseRate,
                mrp = item.mrp,
                salesRate = item.salesRate,
                discountPercent = item.discountPercent,
                gstPercent = item.gstPercent,
                netAmount = item.netAmount,
                invoiceId = invoiceId
            )
        }

        // The header is written with the invoice-level totals; netAmount and roundOff include any
        // authoritative override.
        repository.purchaseDao.insertInvoice(
            PurchaseInvoiceEntity(
                id = invoiceId,
                supplierId = supplierId,
                invoiceNumber = invoiceNumber.trim(),
                invoiceDate = invoiceDate,
                purchaseType = purchaseType,
                subTotal = total.taxableAmount,
                billDiscount = billDiscount,
                taxAmount = total.taxAmount,
                roundOff = roundOff,
                netAmount = netAmount,
                status = "POSTED"
            )
        )

        // When a source document id is given, it is linked to this invoice id.
        sourceDocumentId?.let { repository.db.postingControlDao().insertPosting(InwardPosting(it, invoiceId)) }

        // The item rows carry the resolved productId rather than the id from the invoice input.
        repository.purchaseDao.insertInvoiceItems(purchaseItems)

        // Only credit purchases add a credit (the amount payable) to the supplier ledger; cash
        // purchases add nothing there.
        if (purchaseType == "CREDIT") {
            // The credit equals the final netAmount, so an authoritative override also changes the
            // amount owed to the supplier.
            repository.purchaseDao.insertSupplierLedger(
                SupplierLedgerEntity(
                    supplierId = supplierId,
                    date = invoiceDate,
                    type = "PURCHASE",
                    referenceId = invoiceId,
                    debit = 0.0,
                    credit = netAmount
                )
            )
        }
    }
}
