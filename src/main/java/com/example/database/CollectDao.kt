/*
 * Room data access for collection receipts, the sync queue and audit logs. Inserts are suspend
 * calls that replace any row with the same key. Reads return Flows that emit again when the
 * queried table changes.
 */
package com.example.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow

@Dao
interface CollectDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertReceipt(receipt: MayaCollectReceiptEntity)

    /**
     * Selects only the listed columns, which map by name onto CollectReceiptWithCustomer, with the
     * newest collection first.
     */
    @Transaction
    @Query("SELECT id, customerId, customerName, receiptNumber, collectionDate, amount, paymentMode, collectorName, syncState FROM collection_receipts ORDER BY collectionDate DESC")
    fun getAllCollectionReceipts(): Flow<List<CollectReceiptWithCustomer>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSyncQueue(item: SyncQueueEntity)

    @Query("DELETE FROM sync_queue WHERE id = :id")
    suspend fun deleteSyncItem(id: String)

    /**
     * Returns the oldest entries first, so queued items come out in creation order.
     */
    @Query("SELECT * FROM sync_queue ORDER BY createdAt ASC")
    fun getPendingSyncQueue(): Flow<List<SyncQueueEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAuditLog(log: AuditLogEntity)

    @Query("SELECT * FROM audit_logs ORDER BY timestamp DESC")
    fun getRecentAuditLogs(): Flow<List<AuditLogEntity>>
}
