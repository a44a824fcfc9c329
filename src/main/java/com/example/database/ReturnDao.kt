/*
 * Room access for sales and purchase returns: listing and lookups, plus inserts and deletes for
 * return headers, their items and the matching customer or supplier ledger rows. Inserts replace
 * any row with the same primary key, so saving a return again overwrites it. The quantity queries
 * sum what earlier returns already took back from one original line. The reference queries report
 * whether any return points at a given invoice number.
 */
package com.example.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow

@Dao
interface ReturnDao {
    @Query("SELECT * FROM sales_return_items WHERE returnId = :returnId")
    suspend fun getSalesReturnItems(returnId: String): List<SalesReturnItemWithProduct>

    @Query("SELECT * FROM purchase_return_items WHERE returnId = :returnId")
    suspend fun getPurchaseReturnItems(returnId: String): List<PurchaseReturnItemWithProduct>

    @Transaction
    @Query("SELECT * FROM sales_returns ORDER BY returnDate DESC")
    fun getAllSalesReturns(): Flow<List<SalesReturnWithCustomer>>

    /**
     * Columns are listed to match PurchaseReturnWithSupplier field by field; the inner join leaves
     * out returns whose supplier row is missing.
     */
    @Transaction
    @Query("""
        SELECT r.id, r.returnNumber, r.returnDate, r.supplierId, s.name AS supplierName, s.mobile AS supplierMobile,
            r.originalInvoiceNumber, r.returnType, r.netAmount, r.status, r.remarks
        FROM purchase_returns r
        JOIN suppliers s ON r.supplierId = s.id
        ORDER BY r.returnDate DESC
    """)
    fun getAllPurchaseReturns(): Flow<List<PurchaseReturnWithSupplier>>

    @Query("SELECT * FROM sales_returns WHERE id = :id")
    suspend fun getSalesReturnById(id: String): SalesReturnEntity?

    @Query("""
        SELECT EXISTS(
        SELECT returnId AS referenceId FROM sales_returns WHERE originalInvoiceNumber = :number
        UNION ALL SELECT id AS referenceId FROM sales_returns WHERE originalInvoiceNumber = :number
        UNION ALL SELECT id AS referenceId FROM sales_returns WHERE originalInvoiceNumber = printf('SRET-%06d', CASE
            WHEN :number LIKE 'SINV-%' THEN CAST(substr(:number, 6) AS INTEGER)
            WHEN :number LIKE 'INV-%' THEN CAST(substr(:number, 5) AS INTEGER)
            ELSE CAST(:number AS INTEGER) END)
        )
    """)
    /**
     * Returns 1 when any sales return's originalInvoiceNumber equals the argument, or equals a
     * return number built from its numeric part; otherwise 0. For 'SINV-42' the digits after the
     * prefix give 42, so 'SRET-000042' also matches. 'INV-7' gives 'SRET-000007', and text that is
     * not a number casts to 0.
     */
    suspend fun salesReturnReferences(number: String): Int

    @Query("""
        SELECT EXISTS(
        SELECT returnId AS referenceId FROM purchase_returns WHERE originalInvoiceNumber = :number
        UNION ALL SELECT id AS referenceId FROM purchase_returns WHERE originalInvoiceNumber = :number
        UNION ALL SELECT id AS referenceId FROM purchase_returns WHERE originalInvoiceNumber = printf('PRET-%06d', CASE
            WHEN :number LIKE 'PINV-%' THEN CAST(substr(:number, 6) AS INTEGER)
            ELSE CAST(:number AS INTEGER) END)
        )
    """)
    /**
     * Same check for purchase returns: 'PINV-15' also matches 'PRET-000015', and any other input
     * is cast to an integer as a whole.
     */
    suspend fun purchaseReturnReferences(number: String): Int
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSalesReturn(salesReturn: SalesReturnEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSalesReturnItems(items: List<SalesReturnItemEntity>)

    @Query("SELECT * FROM purchase_returns WHERE id = :id")
    suspend fun getPurchaseReturnById(id: String): PurchaseReturnEntity?
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertPurchaseReturn(purchaseReturn: PurchaseReturnEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertPurchaseReturnItems(items: List<PurchaseReturnItemEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCustomerLedger(ledger: CustomerLedgerEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSupplierLedger(ledger: SupplierLedgerEntity)

    @Query("SELECT COUNT(*) FROM sales_returns")
    suspend fun getSalesReturnCount(): Int

    @Query("SELECT COUNT(*) FROM purchase_returns")
    suspend fun getPurchaseReturnCount(): Int

    @Query("DELETE FROM sales_returns WHERE id = :id")
    suspend fun deleteSalesReturn(id: String)

    @Query("DELETE FROM sales_return_items WHERE returnId = :returnId")
    suspend fun deleteSalesReturnItems(returnId: String)

    /**
     * Matches customer ledger rows by referenceId rather than invoiceId, unlike
     * SalesDao.deleteCustomerLedger.
     */
    @Query("DELETE FROM customer_ledger WHERE referenceId = :referenceId")
    suspend fun deleteCustomerLedgerByReference(referenceId: String)

    @Query("DELETE FROM purchase_returns WHERE id = :id")
    suspend fun deletePurchaseReturn(id: String)

    @Query("DELETE FROM purchase_return_items WHERE returnId = :returnId")
    suspend fun deletePurchaseReturnItems(returnId: String)

    @Query("DELETE FROM supplier_ledger WHERE referenceId = :referenceId")
    suspend fun deleteSupplierLedgerByReference(referenceId: String)

    /**
     * Lists the purchase invoices of one supplier that carry the given number; the result may hold
     * several rows or none.
     */
    @Query("SELECT * FROM purchase_invoices WHERE supplierId = :supplierId AND invoiceNumber = :number")
    suspend fun originalPurchases(supplierId: String, number: String): List<PurchaseInvoiceEntity>


    @Query("SELECT invoiceNumber FROM sales_invoices")
    suspend fun salesNumbers(): List<String>
    @Query("SELECT invoiceNumber FROM purchase_invoices")
    suspend fun purchaseNumbers(): List<String>

    /**
     * Sums returnQuantity over earlier sales returns of one original line, product and batch,
     * where the return's original invoice number or its own id equals number. Returns of 2 and 3
     * give 5, and COALESCE gives 0 when none exist.
     */
    @Query("SELECT COALESCE(SUM(returnQuantity),0) FROM sales_return_items si JOIN sales_returns s ON s.id=si.returnId WHERE si.originalItemId=:lineId AND (s.originalInvoiceNumber=:number OR s.id=:number) AND si.productId=:productId AND si.batchId=:batchId")
    suspend fun returnedSalesQuantity(lineId: String, number: String, productId: String, batchId: String): Long

    /**
     * Purchase-side version of the same sum, over purchase return items.
     */
    @Query("SELECT COALESCE(SUM(returnQuantity),0) FROM purchase_return_items si JOIN purchase_returns s ON s.id=si.returnId WHERE si.originalItemId=:lineId AND (s.originalInvoiceNumber=:number OR s.id=:number) AND si.productId=:productId AND si.batchId=:batchId")
    suspend fun returnedPurchaseQuantity(lineId: String, number: String, productId: String, batchId: String): Long
}
