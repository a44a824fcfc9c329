/*
 * Room queries for purchase invoices: a live list with supplier names, single-invoice and item
 * lookups, inserts that fail on duplicate ids, and deletes keyed by invoice id.
 */
package com.example.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface PurchaseDao {
    /**
     * The inner join leaves out invoices whose supplier row is missing. Room emits the list again
     * when these tables change, with the newest date first.
     */
    @Query("""
        SELECT pi.id, pi.invoiceNumber, pi.invoiceDate, pi.netAmount, pi.status, s.name as supplierName
        FROM purchase_invoices pi
        INNER JOIN suppliers s ON pi.supplierId = s.id
        ORDER BY pi.invoiceDate DESC, pi.invoiceNumber DESC
    """)
    fun getAllInvoices(): Flow<List<PurchaseInvoiceWithSupplier>>

    @Query("SELECT * FROM purchase_invoices WHERE id = :invoiceId")
    suspend fun getInvoice(invoiceId: String): PurchaseInvoiceEntity?

    @Query("SELECT * FROM purchase_items WHERE invoiceId = :invoiceId")
    suspend fun getInvoiceItems(invoiceId: String): List<PurchaseItemEntity>

    /**
     * A repeated primary key throws instead of replacing the existing row.
     */
    @Insert(onConflict = OnConflictStrategy.FAIL)
    suspend fun insertInvoice(invoice: PurchaseInvoiceEntity)

    @Insert(onConflict = OnConflictStrategy.FAIL)
    suspend fun insertInvoiceItems(items: List<PurchaseItemEntity>)

    @Insert(onConflict = OnConflictStrategy.FAIL)
    suspend fun insertSupplierLedger(ledger: SupplierLedgerEntity)

    @Query("DELETE FROM purchase_invoices WHERE id = :invoiceId")
    suspend fun deleteInvoice(invoiceId: String)

    @Query("DELETE FROM purchase_items WHERE invoiceId = :invoiceId")
    suspend fun deleteInvoiceItems(invoiceId: String)

    /**
     * Invoice id 'abc' gives the pattern 'abc_item_%', which matches movement ids such as
     * 'abc_item_1'.
     */
    @Query("DELETE FROM stock_movements WHERE id LIKE :invoiceId || '_item_%'")
    suspend fun deletePurchaseStockMovements(invoiceId: String)

    /**
     * The ledger entry for a purchase shares the invoice's id.
     */
    @Query("DELETE FROM supplier_ledger WHERE id = :invoiceId")
    suspend fun deletePurchaseLedger(invoiceId: String)

    /**
     * LIMIT 1 means the list holds zero or one invoice.
     */
    @Query("SELECT * FROM purchase_invoices WHERE invoiceNumber = :number AND supplierId = :supplierId LIMIT 1")
    suspend fun bySupplierNumber(supplierId: String, number: String): List<PurchaseInvoiceEntity>

    @Query("""
        SELECT pi.* FROM purchase_invoices pi
        INNER JOIN purchase_items piit ON pi.id = piit.invoiceId
        WHERE pi.supplierId = :supplierId AND piit.productId = :productId AND piit.batchNumber = :batchNumber
    """)
    /**
     * Returns one row per matching item, so the same invoice can appear more than once.
     */
    suspend fun sourcesForBatch(supplierId: String, productId: String, batchNumber: String): List<PurchaseInvoiceEntity>

    /**
     * True if any invoice with this number has a supplier id starting with SUP-MC-, whichever
     * supplier that is.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM purchase_invoices WHERE invoiceNumber = :invoiceNumber AND supplierId LIKE 'SUP-MC-%')")
    suspend fun isMayaConnectInvoice(invoiceNumber: String): Boolean
}
