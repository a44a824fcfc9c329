/*
 * Room access for distributor orders and the rows tied to them by order id: items, inward
 * verification lines, received invoices and a retry queue. Flow reads re-emit when their tables
 * change, and suspend reads return one snapshot. Targeted UPDATE queries change only the columns
 * they name, while whole-row @Update calls rewrite every column from the entity passed.
 */
package com.example.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface OrderDao {
    @Transaction
    @Query("SELECT * FROM distributor_orders ORDER BY orderedAt DESC")
    fun getAllOrders(): Flow<List<OrderWithDistributor>>

    /**
     * Returns null when no order has this id; the Flow variant below emits null in that case.
     */
    @Query("SELECT * FROM distributor_orders WHERE id = :orderId")
    suspend fun getOrderById(orderId: String): DistributorOrderEntity?

    @Query("SELECT * FROM distributor_orders WHERE id = :orderId")
    fun getOrderByIdFlow(orderId: String): Flow<DistributorOrderEntity?>

    /**
     * The default conflict strategy aborts, so inserting an order whose id already exists throws
     * instead of overwriting it.
     */
    @Insert
    suspend fun insertOrder(order: DistributorOrderEntity)

    /**
     * Matches the row by primary key and rewrites all its columns; if no row has that id, nothing
     * changes.
     */
    @Update
    suspend fun updateOrder(order: DistributorOrderEntity)

    /**
     * Room fills OrderItemDetail from item columns with matching names. getOrderItemDetailsList
     * returns the same rows once, without observing.
     */
    @Query("SELECT * FROM distributor_order_items WHERE orderId = :orderId")
    fun getOrderItems(orderId: String): Flow<List<OrderItemDetail>>

    @Query("SELECT * FROM distributor_order_items WHERE orderId = :orderId")
    suspend fun getOrderItemEntities(orderId: String): List<DistributorOrderItemEntity>

    @Query("SELECT * FROM distributor_order_items WHERE orderId = :orderId")
    suspend fun getOrderItemDetailsList(orderId: String): List<OrderItemDetail>

    /**
     * The list insert runs in one transaction, so a duplicate key in any item rolls back the whole
     * batch.
     */
    @Insert
    suspend fun insertOrderItems(items: List<DistributorOrderItemEntity>)

    @Insert
    suspend fun insertInwardVerifications(items: List<MayaInwardVerificationEntity>)

    @Query("SELECT * FROM maya_inward_verifications WHERE orderId = :orderId")
    fun getInwardVerificationsForOrder(orderId: String): Flow<List<MayaInwardVerificationEntity>>

    @Query("SELECT * FROM maya_inward_verifications WHERE orderId = :orderId")
    suspend fun getInwardVerificationsForOrderList(orderId: String): List<MayaInwardVerificationEntity>

    @Query("SELECT COUNT(*) FROM maya_inward_verifications WHERE orderId = :orderId")
    suspend fun getInwardVerificationsCount(orderId: String): Int

    @Update
    suspend fun updateInwardVerification(item: MayaInwardVerificationEntity)

    /**
     * Removes every verification line of the order at once, clearing the way for a fresh set to be
     * inserted.
     */
    @Query("DELETE FROM maya_inward_verifications WHERE orderId = :orderId")
    suspend fun deleteInwardVerifications(orderId: String)

    /**
     * Writes only the invoice number and date. If the id is unknown, no row changes.
     */
    @Query("UPDATE distributor_orders SET invoice = :invoiceNumber, invoiceDate = :invoiceDate WHERE id = :orderId")
    suspend fun updateInvoiceHeader(orderId: String, invoiceNumber: String, invoiceDate: String)

    /**
     * Matches on the PO number or the order id. A null reference never equals poNumber in SQL, so
     * the lookup then rests on the id alone.
     */
    @Query("SELECT * FROM distributor_orders WHERE poNumber = :reference OR id = :orderNumber LIMIT 1")
    suspend fun findOrderForInvoice(reference: String?, orderNumber: String): DistributorOrderEntity?

    @Query("SELECT * FROM maya_connect_invoices WHERE orderId = :orderId ORDER BY receivedAt DESC LIMIT 1")
    fun getInvoiceForOrder(orderId: String): Flow<MayaConnectInvoiceEntity?>

    /**
     * Returns the most recently received invoice for the order, or null when none exists.
     */
    @Query("SELECT * FROM maya_connect_invoices WHERE orderId = :orderId ORDER BY receivedAt DESC LIMIT 1")
    suspend fun getInvoiceForOrderOnce(orderId: String): MayaConnectInvoiceEntity?

    @Query("UPDATE maya_connect_invoices SET status = :status, decidedAt = :decidedAt, decisionReason = :reason WHERE documentId = :documentId")
    suspend fun updateInvoiceDecision(documentId: String, status: String, decidedAt: Long, reason: String)

    @Insert
    suspend fun insertSingleInwardVerification(item: MayaInwardVerificationEntity)

    @Delete
    suspend fun deleteSingleInwardVerification(item: MayaInwardVerificationEntity)

    /**
     * Returns the new rowid, or -1 when a conflicting row already exists and the insert is
     * skipped.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertInvoiceIfAbsent(invoice: MayaConnectInvoiceEntity): Long

    @Query("SELECT COUNT(*) FROM maya_connect_retry_queue")
    fun observeRetryCount(): Flow<Int>

    /**
     * REPLACE deletes the clashing row and inserts this one, so rescheduling an existing entry
     * overwrites all its fields.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertRetry(item: MayaConnectRetryEntity)

    /**
     * Retries whose time has come, earliest first; now must use the same units as nextAttemptAt.
     */
    @Query("SELECT * FROM maya_connect_retry_queue WHERE nextAttemptAt <= :now ORDER BY nextAttemptAt ASC")
    suspend fun getDueRetries(now: Long): List<MayaConnectRetryEntity>

    @Query("DELETE FROM maya_connect_retry_queue WHERE orderId = :orderId")
    suspend fun deleteRetry(orderId: String)

    /**
     * Only undecided (RECEIVED) invoices are removed; decided ones are kept.
     */
    @Query("DELETE FROM maya_connect_invoices WHERE orderId = :orderId AND status = 'RECEIVED'")
    suspend fun deletePendingLanInvoices(orderId: String)

    /**
     * Selects orders still queued for sync or whose last attempt timed out. Both status strings
     * are compared literally.
     */
    @Query("SELECT * FROM distributor_orders WHERE orderSyncStatus = 'QUEUED' OR status = 'TIMEOUT'")
    suspend fun getTrackableOrders(): List<DistributorOrderEntity>

    /**
     * Passing null as referenceId stores NULL and clears any earlier reference. The variant below
     * also sets totalAmount.
     */
    @Query("UPDATE distributor_orders SET status = :status, orderSyncStatus = :syncStatus, supplierReferenceId = :referenceId WHERE id = :orderId")
    suspend fun updateOrderSync(orderId: String, status: String, syncStatus: String, referenceId: String?)

    @Query("UPDATE distributor_orders SET status = :status, orderSyncStatus = :syncStatus, supplierReferenceId = :referenceId, totalAmount = :totalAmount WHERE id = :orderId")
    suspend fun updateOrderSyncWithAmount(orderId: String, status: String, syncStatus: String, referenceId: String?, totalAmount: Double)

    @Query("SELECT COUNT(*) FROM distributor_orders")
    suspend fun getOrderCount(): Int
}
