/*
 * Room access for sales invoices, their items and customer ledger rows, plus the stored invoice
 * number counter. Lookups accept either an invoice id or its invoice number, and inserts replace a
 * row that has the same key.
 */
package com.example.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface SalesDao {
    /**
     * With REPLACE, inserting an invoice whose id or unique invoice number already exists deletes
     * the conflicting row first.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertInvoice(invoice: SalesInvoiceEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertInvoiceItems(items: List<SalesItemEntity>)

    @Update
    suspend fun updateInvoice(invoice: SalesInvoiceEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCustomerLedger(ledger: CustomerLedgerEntity)

    @Query("SELECT * FROM sales_invoices ORDER BY invoiceDate DESC")
    fun getAllInvoices(): Flow<List<SalesInvoiceWithCustomer>>

    @Transaction
    @Query("SELECT * FROM sales_invoices WHERE id = :invoiceId LIMIT 1")
    suspend fun getInvoiceWithCustomerById(invoiceId: String): SalesInvoiceWithCustomer?

    @Query("SELECT * FROM sales_invoices WHERE id = :invoiceId LIMIT 1")
    suspend fun getInvoiceById(invoiceId: String): SalesInvoiceEntity?

    @Query("SELECT * FROM sales_invoices WHERE id = :idOrNum OR invoiceNumber = :idOrNum LIMIT 1")
    suspend fun getInvoiceByIdOrNumber(idOrNum: String): SalesInvoiceEntity?

    @Transaction
    @Query("SELECT * FROM sales_invoices WHERE id = :idOrNum OR invoiceNumber = :idOrNum LIMIT 1")
    suspend fun getInvoiceWithCustomerByIdOrNumber(idOrNum: String): SalesInvoiceWithCustomer?

    @Query("SELECT * FROM sales_items WHERE invoiceId = :invoiceId")
    suspend fun getInvoiceItems(invoiceId: String): List<SalesItemEntity>

    @Transaction
    @Query("SELECT * FROM sales_items WHERE invoiceId = :invoiceId")
    suspend fun getDetailedInvoiceItems(invoiceId: String): List<SalesItemWithProduct>

    @Query("SELECT * FROM customer_ledger WHERE customerId = :customerId ORDER BY timestamp DESC")
    fun getCustomerLedger(customerId: String): Flow<List<CustomerLedgerEntity>>

    /**
     * Takes the balance stored on the customer's latest ledger row by timestamp, and emits null
     * when the customer has no rows.
     */
    @Query("SELECT balance FROM customer_ledger WHERE customerId = :customerId ORDER BY timestamp DESC LIMIT 1")
    fun getCustomerBalance(customerId: String): Flow<Double?>

    /**
     * Reads the single counter row named 'invoice_number', which is null until setSequence first
     * writes it; setSequence inserts or overwrites that row.
     */
    @Query("SELECT currentValue FROM counters WHERE counterName = 'invoice_number'")
    suspend fun getSequence(): Long?

    @Query("INSERT OR REPLACE INTO counters (counterName, currentValue) VALUES ('invoice_number', :value)")
    suspend fun setSequence(value: Long)

    /**
     * Matches items whose invoiceId is the argument itself or the id of the first invoice whose
     * number equals it.
     */
    @Transaction
    @Query("SELECT * FROM sales_items WHERE invoiceId = :idOrNum OR invoiceId = (SELECT id FROM sales_invoices WHERE invoiceNumber = :idOrNum LIMIT 1)")
    suspend fun getDetailedInvoiceItemsByIdOrNumber(idOrNum: String): List<SalesItemWithProduct>

    @Query("SELECT * FROM sales_items WHERE invoiceId = :idOrNum OR invoiceId = (SELECT id FROM sales_invoices WHERE invoiceNumber = :idOrNum LIMIT 1)")
    suspend fun getInvoiceItemsByIdOrNumber(idOrNum: String): List<SalesItemEntity>

    /**
     * Counts invoices whose invoiceNumberKey is NULL; the Flow re-emits as that count changes.
     */
    @Query("SELECT COUNT(*) FROM sales_invoices WHERE invoiceNumberKey IS NULL")
    fun unresolvedLegacyNumbers(): Flow<Int>

    /**
     * Compares invoiceNumberKey case-insensitively; LIMIT 2 is enough to tell a single match from
     * duplicates.
     */
    @Query("SELECT * FROM sales_invoices WHERE invoiceNumberKey = :number COLLATE NOCASE LIMIT 2")
    suspend fun findInvoicesByNumber(number: String): List<SalesInvoiceEntity>

    @Query("SELECT invoiceNumber FROM sales_invoices")
    suspend fun getInvoiceNumbers(): List<String>

    @Query("DELETE FROM sales_invoices WHERE id = :invoiceId")
    suspend fun deleteInvoice(invoiceId: String)

    @Query("DELETE FROM sales_items WHERE invoiceId = :invoiceId")
    suspend fun deleteInvoiceItems(invoiceId: String)

    @Query("DELETE FROM customer_ledger WHERE invoiceId = :invoiceId")
    suspend fun deleteCustomerLedger(invoiceId: String)
}
