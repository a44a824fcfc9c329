/*
 * Posts, edits, deletes and looks up sales invoices in a Room database, keeping the invoice row,
 * its item rows, stock-ledger movements, customer-ledger debits and H1 register rows consistent
 * with one another. Posting and editing compute GST totals from the incoming items before opening
 * a transaction. Inside one withTransaction they validate stock, write the invoice, raise the
 * numbering sequence, insert finalized items, rebuild H1 entries, and then write negative stock
 * movements and, for credit sales only, a debit. Edits and deletes first refuse any invoice that
 * sales returns reference, then clear its dependent rows by reference id.
 */
package com.example.data

import androidx.room.withTransaction
import com.example.database.AppDatabase
import com.example.database.AuditLogEntity
import com.example.database.CustomerLedgerEntity
import com.example.database.H1RegisterEntity
import com.example.database.InventoryDao
import com.example.database.SalesDao
import com.example.database.SalesInvoiceEntity
import com.example.database.SalesInvoiceWithCustomer
import com.example.database.SalesItemEntity
import com.example.database.SalesItemWithProduct
import com.example.database.StockLedgerEntity
import com.example.utils.GstAccountingCalculator
import com.example.utils.PostingRules
import kotlinx.coroutines.flow.Flow

/**
 * The db handle serves both for transactions and for reaching DAOs beyond the two injected ones
 * (returns, H1 register, customers, products, doctors, audit log).
 */
class SalesRepository(
    private val salesDao: SalesDao,
    private val inventoryDao: InventoryDao,
    private val db: AppDatabase
) {
    fun unresolvedLegacyNumbers() = salesDao.unresolvedLegacyNumbers()
    fun getAllInvoices(): Flow<List<SalesInvoiceWithCustomer>> = salesDao.getAllInvoices()
    suspend fun getInvoiceWithCustomerById(invoiceId: String) =
        salesDao.getInvoiceWithCustomerById(invoiceId)
    suspend fun getInvoiceById(invoiceId: String) = salesDao.getInvoiceById(invoiceId)
    /**
     * An id match always wins. Otherwise the number is searched: no match returns null, one match
     * returns it, and two or more throw, so a duplicated historical number can only be opened by
     * id.
     */
    suspend fun getInvoiceByIdOrNumber(idOrNum: String): SalesInvoiceEntity? {
        salesDao.getInvoiceById(idOrNum)?.let { return it }
        val matches = salesDao.findInvoicesByNumber(idOrNum)
        if (matches.size > 1) {
            throw IllegalArgumentException(
                "Multiple historical invoices have this number. Open the bill by " +
                    "ID and reconcile its number."
            )
        }
        return matches.singleOrNull()
    }
    /**
     * Resolves through getInvoiceByIdOrNumber, so the duplicate-number exception propagates, then
     * re-reads the customer join by the resolved id.
     */
    suspend fun getInvoiceWithCustomerByIdOrNumber(idOrNum: String): SalesInvoiceWithCustomer? {
        val invoice = getInvoiceByIdOrNumber(idOrNum) ?: return null
        return salesDao.getInvoiceWithCustomerById(invoice.id)
    }
    suspend fun getInvoiceItems(invoiceId: String) = salesDao.getInvoiceItems(invoiceId)
    suspend fun getDetailedInvoiceItems(invoiceId: String) = salesDao.getDetailedInvoiceItems(invoiceId)
    /**
     * Returns an empty list both when no invoice resolves and when the DAO yields null for its
     * items.
     */
    suspend fun getDetailedInvoiceItemsByIdOrNumber(idOrNum: String): List<SalesItemWithProduct> {
        val invoice = getInvoiceByIdOrNumber(idOrNum) ?: return emptyList()
        return salesDao.getDetailedInvoiceItems(invoice.id) ?: emptyList()
    }
    suspend fun getInvoiceItemsByIdOrNumber(idOrNum: String): List<SalesItemEntity> {
        val invoice = getInvoiceByIdOrNumber(idOrNum) ?: return emptyList()
        return salesDao.getInvoiceItems(invoice.id) ?: emptyList()
    }

    /**
     * Runs in one transaction, so a failed check or delete leaves nothing half removed. Returns
     * are matched by invoice number, not id. Every dependent row keyed by the invoice id is
     * removed before the invoice row itself; a missing invoice throws IllegalArgumentException
     * from requireNotNull.
     */
    suspend fun deleteSalesInvoice(invoiceId: String) {
        db.withTransaction {
            val returnDao = db.returnDao()
            val invoice = requireNotNull(salesDao.getInvoiceById(invoiceId))
            require(returnDao.salesReturnReferences(invoice.invoiceNumber) == 0) {
                "Invoice has returns; reverse returns before changing it"
            }
            inventoryDao.deleteStockMovementsByReference(invoiceId)
            salesDao.deleteCustomerLedger(invoiceId)
            salesDao.deleteInvoiceItems(invoiceId)
            db.h1RegisterDao().deleteByInvoice(invoiceId)
            salesDao.deleteInvoice(invoiceId)
        }
    }

    suspend fun updateSalesInvoice(
        invoiceId: String,
        customerId: String,
        salesType: String,
        items: List<SalesItemEntity>,
        customInvoiceNumber: String? = null,
        customInvoiceDate: Long? = null
    ) {
        // These checks run before any database work. A credit sale to the walk-in customer id is
        // rejected; cash sales to it pass.
        require(items.isNotEmpty()) { "Sales invoice must contain at least one item" }
        require(salesType != "CREDIT" || customerId != "system-walk-in-customer") {
            "Walk-in customer cannot be used for credit sales"
        }
        // Totals come only from the new items, and every line is built with the same trailing true
        // flag used in postSalesInvoice and finalizedItems.
        val totals = GstAccountingCalculator.calculateInvoice(items.map {
            GstAccountingCalculator.Line(it.quantity, it.salesRate, it.discountPercent, it.gstPercent, true)
        })
        db.withTransaction {
            val existing = salesDao.getInvoiceById(invoiceId)
                ?: throw IllegalArgumentException("Invoice no longer exists")
            val returnDao = db.returnDao()
            require(
                returnDao.salesReturnReferences(
                    requireNotNull(salesDao.getInvoiceById(invoiceId)).invoiceNumber
                ) == 0
            ) {
                "Invoice has returns; reverse returns before changing it"
            }
            // Stock movements are dated with the invoice date saved here, never the edit timestamp.
            inventoryDao.deleteStockMovementsByReference(invoiceId)
            salesDao.deleteCustomerLedger(invoiceId)
            salesDao.deleteInvoiceItems(invoiceId)
            // Validation is ordered after this invoice's old stock movements are deleted, so
            // whatever PostingRules.validateDeduction reads from db no longer includes the
            // previous version of this invoice.
            validateStock(items)

            // A null, empty or whitespace-only custom number keeps the existing number and key.
            // Otherwise both take the same trimmed text.
            val newNumber = customInvoiceNumber?.trim()?.takeIf { it.isNotEmpty() }
                ?: existing.invoiceNumber
            val newKey = customInvoiceNumber?.trim()?.takeIf { it.isNotEmpty() }
                ?: existing.invoiceNumberKey
            // Copying keeps the id and any unlisted fields. Bill discount is reset to 0.0 and
            // status is forced to POSTED on every edit.
            val invoice = existing.copy(
                customerId = customerId,
                invoiceNumber = newNumber,
                invoiceDate = customInvoiceDate ?: existing.invoiceDate,
                salesType = salesType,
                subTotal = totals.taxableAmount,
                billDiscount = 0.0,
                taxAmount = totals.taxAmount,
                roundOff = totals.roundOff,
                netAmount = totals.netAmount,
                status = "POSTED",
                invoiceNumberKey = newKey
            )
            salesDao.updateInvoice(invoice)
            // An audit row is written only when the number text actually changed. A new date or
            // new totals alone leave no audit entry.
            if (existing.invoiceNumber != invoice.invoiceNumber) {
                db.collectDao().insertAuditLog(
                    AuditLogEntity(
                        module = "SALES",
                        action = "RECONCILE_NUMBER",
                        targetId = invoiceId,
                        summary = "Invoice $invoiceId: ${existing.invoiceNumber} -> ${invoice.invoiceNumber}"
                    )
                )
            }
            // Only numbers starting with "INV-" whose remainder parses as a Long move the
            // sequence, and maxOf keeps it from ever decreasing. For example, INV-42 with a stored
            // 40 sets 42, INV-7 leaves 40, and BILL-9 is ignored.
            invoice.invoiceNumber.removePrefix("INV-").toLongOrNull()
                ?.takeIf { invoice.invoiceNumber.startsWith("INV-") }
                ?.let { salesDao.setSequence(maxOf(it, salesDao.getSequence() ?: 0L)) }

            val calculatedItems = finalizedItems(items, invoiceId)
            salesDao.insertInvoiceItems(calculatedItems)
            // replaceH1Entries can throw on missing customer, doctor or prescription data, and any
            // throw rolls back the deletes and the update above.
            replaceH1Entries(invoice, calculatedItems)

            // Quantities are negated so each sale reduces stock. The movement is dated with the
            // invoice date, not the time of the edit.
            calculatedItems.forEach { item ->
                inventoryDao.insertStockMovement(
                    StockLedgerEntity(
                        productId = item.productId, batchId = item.batchId,
                        movementType = "SALE", transactionDate = invoice.invoiceDate,
                        referenceId = invoice.id, quantity = -item.quantity,
                        freeQuantity = -item.freeQuantity,
                        remarks = "Sales Invoice (Edited) ${invoice.invoiceNumber}"
                    )
                )
            }
            // Only credit sales get a ledger debit of the net amount. An edit from CREDIT to cash
            // leaves no debit, because the old one was deleted above.
            if (salesType == "CREDIT") {
                salesDao.insertCustomerLedger(
                    CustomerLedgerEntity(
                        customerId = customerId, date = invoice.invoiceDate,
                        type = "SALE", referenceId = invoice.id,
                        debit = totals.netAmount, credit = 0.0
                    )
                )
            }
        }
    }

    /**
     * Takes the largest all-digit suffix among "INV-" numbers and the stored sequence, then adds
     * one. For example, INV-3, INV-10, INV-A1 and a sequence of 12 give INV-13. With no invoices
     * and no sequence it gives INV-1. addExact throws ArithmeticException instead of wrapping at
     * Long.MAX_VALUE.
     */
    suspend fun getNextInvoiceNumber(): String {
        val numericMax = salesDao.getInvoiceNumbers().mapNotNull { number ->
            number.removePrefix("INV-").takeIf { number.startsWith("INV-") && it.all { c -> c.isDigit() } }?.toLongOrNull()
        }.maxOrNull() ?: 0L
        return "INV-${Math.addExact(maxOf(numericMax, salesDao.getSequence() ?: 0L), 1L)}"
    }

    suspend fun postSalesInvoice(
        customerId: String,
        salesType: String,
        items: List<SalesItemEntity>,
        customInvoiceNumber: String? = null,
        customInvoiceDate: Long? = null
    ): String {
        require(items.isNotEmpty()) { "Sales invoice must contain at least one item" }
        require(salesType != "CREDIT" || customerId != "system-walk-in-customer") {
            "Walk-in customer cannot be used for credit sales"
        }
        val totals = GstAccountingCalculator.calculateInvoice(items.map {
            GstAccountingCalculator.Line(
                it.quantity,
                it.salesRate,
                it.discountPercent,
                it.gstPercent,
                true
            )
        })
        // Assigned inside the transaction block and returned only after it completes. A throw
        // inside skips the return entirely.
        var postedInvoiceId = ""
        db.withTransaction {
            // Stock is checked before the invoice row is inserted, so a shortage throws with
            // nothing written.
            validateStock(items)
            // A blank custom number falls back to getNextInvoiceNumber, read inside the same
            // transaction. A missing custom date falls back to the current wall-clock time.
            val invoice = SalesInvoiceEntity(
                customerId = customerId,
                invoiceNumber = customInvoiceNumber?.trim()?.takeIf { it.isNotEmpty() } ?: getNextInvoiceNumber(),
                invoiceDate = customInvoiceDate ?: System.currentTimeMillis(),
                salesType = salesType,
                subTotal = totals.taxableAmount,
                billDiscount = 0.0,
                taxAmount = totals.taxAmount,
                roundOff = totals.roundOff,
                netAmount = totals.netAmount,
                status = "POSTED"
            )
            salesDao.insertInvoice(invoice)
            // Uses the same sequence rule as updateSalesInvoice, so a custom INV- number above the
            // sequence raises it, and getNextInvoiceNumber continues from there.
            invoice.invoiceNumber.removePrefix("INV-").toLongOrNull()
                ?.takeIf { invoice.invoiceNumber.startsWith("INV-") }
                ?.let { salesDao.setSequence(maxOf(it, salesDao.getSequence() ?: 0L)) }
            postedInvoiceId = invoice.id

            val calculatedItems = finalizedItems(items, invoice.id)
            salesDao.insertInvoiceItems(calculatedItems)
            replaceH1Entries(invoice, calculatedItems)

            calculatedItems.forEach { item ->
                inventoryDao.insertStockMovement(
                    StockLedgerEntity(
                        productId = item.productId,
                        batchId = item.batchId,
                        movementType = "SALE",
                        transactionDate = invoice.invoiceDate,
                        referenceId = invoice.id,
                        quantity = -item.quantity,
                        freeQuantity = -item.freeQuantity,
                        remarks = "Sales Invoice ${invoice.invoiceNumber}"
                    )
                )
            }

            if (salesType == "CREDIT") {
                salesDao.insertCustomerLedger(
                    CustomerLedgerEntity(
                        customerId = customerId,
                        date = invoice.invoiceDate,
                        type = "SALE",
                        referenceId = invoice.id,
                        debit = totals.netAmount,
                        credit = 0.0
                    )
                )
            }
        }
        return postedInvoiceId
    }

    /**
     * Paid quantity must be above zero and free quantity zero or more. Lines are then grouped by
     * batch, a batch may carry only one product id, and each batch's deduction is checked once as
     * paid plus free summed in Long. For example, lines of 3+1 and 2+0 on one batch are checked as
     * 6.
     */
    private suspend fun validateStock(items: List<SalesItemEntity>) {
        require(items.all { it.quantity > 0 && it.freeQuantity >= 0 }) {
            "Paid quantity must be positive and free quantity nonnegative"
        }
        items.groupBy { it.batchId }.forEach { (batchId, batchItems) ->
            require(batchItems.map { it.productId }.distinct().size == 1) {
                "Invalid batch/product mapping"
            }
            PostingRules.validateDeduction(
                db, batchItems.first().productId, batchId,
                batchItems.sumOf { it.quantity.toLong() + it.freeQuantity }, true
            )
        }
    }

    /**
     * Each item gets the invoice id, a line net amount recomputed by GstAccountingCalculator, and
     * the batch's purchase rate as costPerUnit. A missing batch throws.
     */
    private suspend fun finalizedItems(
        items: List<SalesItemEntity>,
        invoiceId: String
    ) = items.map { item ->
        val batch = inventoryDao.getBatchById(item.batchId)
            ?: throw IllegalArgumentException("Required value was null.")
        item.copy(
            invoiceId = invoiceId,
            netAmount = GstAccountingCalculator.calculateLine(
                GstAccountingCalculator.Line(
                    item.quantity, item.salesRate, item.discountPercent, item.gstPercent, true
                )
            ).netAmount,
            costPerUnit = batch.purchaseRate
        )
    }

    /**
     * Rebuilds the register rows for this invoice by deleting and then inserting. An invoice with
     * no H1 products therefore ends with none, and repeated edits never leave duplicates.
     */
    private suspend fun replaceH1Entries(
        invoice: SalesInvoiceEntity,
        items: List<SalesItemEntity>
    ) {
        val customer = db.customerDao().getById(invoice.customerId)
            ?: throw IllegalArgumentException("Required value was null.")
        // Values from the first item that carries each field become fallbacks for the other H1
        // lines, so a doctor or prescription entered on one line covers the whole bill.
        val groupDoctorId = items.firstOrNull { it.h1DoctorId != null }?.h1DoctorId
        val prescriptionNo = items.firstOrNull { it.h1PrescriptionNo?.isNotBlank() == true }?.h1PrescriptionNo.orEmpty()
        val prescriptionDate = items.firstOrNull { it.h1PrescriptionDate != null }?.h1PrescriptionDate
        val prescriptionPhotoUri = items
            .firstOrNull { it.h1PrescriptionPhotoUri?.isNotBlank() == true }
            ?.h1PrescriptionPhotoUri.orEmpty()
        val entries = items.mapNotNull { item ->
            val product = db.productDao().getProductById(item.productId)
                ?: throw IllegalArgumentException("Required value was null.")
            // Non-H1 products yield no row, so customer and doctor requirements apply only when at
            // least one H1 product is sold.
            if (!product.isScheduleH1) return@mapNotNull null
            val itemDoctorId = item.h1DoctorId ?: groupDoctorId
            val doctor = itemDoctorId?.let { db.doctorDao().getById(it) }
            require(
                customer.id != "system-walk-in-customer" &&
                    customer.name.isNotBlank()
            ) {
                "Select an identified customer for H1 medicines"
            }
            // A null doctor fails here, because the safe-call comparison to true is false. The
            // check also smart-casts doctor as non-null for the entity below.
            require(doctor?.name?.isNotBlank() == true && doctor.registrationNumber.isNotBlank()) {
                "H1 medicine requires a registered doctor"
            }
            val itemPrescription = item.h1PrescriptionNo?.takeIf { it.isNotBlank() } ?: prescriptionNo
            require(itemPrescription.isNotBlank()) { "H1 prescription number is required" }
            val batch = inventoryDao.getBatchById(item.batchId)
                ?: throw IllegalArgumentException("Required value was null.")
            H1RegisterEntity(
                salesItemId = item.id, invoiceId = invoice.id,
                invoiceNumber = invoice.invoiceNumber, invoiceDate = invoice.invoiceDate,
                customerName = customer.name, customerMobile = customer.mobile,
                productId = product.id, productName = product.name,
                composition = product.composition, batchNumber = batch.batchNumber,
                quantity = item.quantity, mrp = item.mrp, doctorId = itemDoctorId,
                doctorName = doctor.name, doctorRegNo = doctor.registrationNumber,
                prescriptionNo = itemPrescription,
                prescriptionDate = item.h1PrescriptionDate ?: prescriptionDate,
                prescriptionPhotoUri = item.h1PrescriptionPhotoUri?.takeIf { it.isNotBlank() }
                    ?: prescriptionPhotoUri
            )
        }
        // Delete and insert run inside the caller's transaction, so a failure during insert also
        // restores the old rows.
        db.h1RegisterDao().run {
            deleteByInvoice(invoice.id)
            insertAll(entries)
        }
    }

    /**
     * Delegates to a newly built ReturnRepository with one CREDIT_NOTE item. The number given here
     * is passed on as the original invoice number, and the three unfilled text fields of the item
     * are sent as empty strings.
     */
    suspend fun postSalesReturn(
        customerId: String,
        returnInvoiceNumber: String,
        returnDate: Long,
        productId: String,
        batchId: String,
        quantity: Int,
        salesRate: Double,
        gstPercent: Double,
        remarks: String
    ) {
        ReturnRepository(db.returnDao(), inventoryDao, db).saveSalesReturn(
            customerId = customerId,
            returnDate = returnDate,
            originalInvoiceNumber = returnInvoiceNumber,
            returnType = "CREDIT_NOTE",
            items = listOf(
                SalesReturnItemInput(
                    productId,
                    "",
                    batchId,
                    "",
                    "",
                    quantity,
                    salesRate,
                    gstPercent
                )
            ),
            remarks = remarks
        )
    }
}
