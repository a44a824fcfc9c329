/*
 * Records customer payment collections for the collect feature and exposes its receipts, audit
 * logs and pending sync entries as Room flows. The read methods pass straight through to
 * CollectDao. recordMayaCollection checks the amount, then writes a receipt, a sync queue entry, a
 * customer ledger credit and an audit row in one database transaction. enqueueSync and logAudit
 * are single inserts that callers can also use on their own.
 */
package com.example.data

import androidx.room.withTransaction
import com.example.database.AppDatabase
import com.example.database.AuditLogEntity
import com.example.database.CollectDao
import com.example.database.CollectReceiptWithCustomer
import com.example.database.CustomerLedgerEntity
import com.example.database.MayaCollectReceiptEntity
import com.example.database.SalesDao
import com.example.database.SyncQueueEntity
import java.util.UUID
import org.json.JSONObject
import kotlinx.coroutines.flow.Flow

class CollectRepository(
    private val collectDao: CollectDao,
    private val salesDao: SalesDao,
    private val db: AppDatabase
) {
    /**
     * These flows come straight from CollectDao, with no filtering or mapping here.
     */
    fun getAllCollectionReceipts(): Flow<List<CollectReceiptWithCustomer>> = collectDao.getAllCollectionReceipts()

    fun getRecentAuditLogs(): Flow<List<AuditLogEntity>> = collectDao.getRecentAuditLogs()

    fun getPendingSyncQueue(): Flow<List<SyncQueueEntity>> = collectDao.getPendingSyncQueue()

    suspend fun recordMayaCollection(
        customerId: String,
        amount: Double,
        paymentMode: String,
        collectorName: String,
        referenceNotes: String
    ) {
        // Zero, negative, NaN and infinite amounts throw IllegalArgumentException before any
        // write. For example, 0.0 is rejected and 250.0 passes.
        require(amount.isFinite() && amount > 0) { "Collection amount must be positive" }
        // Receipt, sync queue entry, ledger entry and audit log commit together; if any insert
        // throws, none of them persist.
        db.withTransaction {
            // The receipt number is "REC-" plus a random UUID string, 40 characters long, not
            // taken from any counter.
            val collectNo = "REC-" + UUID.randomUUID().toString()
            val receipt = MayaCollectReceiptEntity(
                customerId = customerId,
                receiptNumber = collectNo,
                collectionDate = System.currentTimeMillis(),
                amount = amount,
                paymentMode = paymentMode,
                collectorName = collectorName.ifBlank { "Collector - Maya Collect" },
                referenceNotes = referenceNotes,
                syncState = "PENDING_SYNC"
            )
            // The receipt object's own id, not a value returned by this insert, links the sync
            // entry, ledger row and audit row back to this receipt.
            collectDao.insertReceipt(receipt)
            // Queued for the server with the receipt; it stays PENDING_SYNC until sent.
            enqueueSync("RECEIPT", receipt.id, "INSERT", JSONObject().put("receiptNumber", collectNo).put("customerId", customerId)
                .put("collectionDate", receipt.collectionDate).put("amount", amount).put("paymentMode", paymentMode).toString())

            // Record reduction in Customer ledger
            val ledger = CustomerLedgerEntity(
                customerId = customerId,
                date = receipt.collectionDate,
                type = "RECEIPT",
                referenceId = receipt.id,
                debit = 0.0,
                credit = amount
            )
            // Collecting 500.0 gives a row with debit 0.0 and credit 500.0, stamped with the same
            // timestamp as the receipt.
            salesDao.insertCustomerLedger(ledger)

            // Write audit log
            collectDao.insertAuditLog(
                AuditLogEntity(
                    module = "MAYA_COLLECT",
                    action = "RECORD_COLLECTION",
                    targetId = receipt.id,
                    summary = "Collection ₹$amount received from customer via $paymentMode by $collectorName"
                )
            )
        }
    }

    /**
     * Runs outside any transaction, and performedBy is "Admin" unless the caller passes another
     * value.
     */
    suspend fun logAudit(module: String, action: String, targetId: String, summary: String, performedBy: String = "Admin") {
        collectDao.insertAuditLog(
            AuditLogEntity(
                module = module,
                action = action,
                targetId = targetId,
                summary = summary,
                performedBy = performedBy
            )
        )
    }

    /**
     * The action argument is stored as the entry's action.
     */
    suspend fun enqueueSync(entityType: String, entityId: String, action: String, payload: String) {
        // Called from recordMayaCollection, this insert joins that transaction. Called alone, it
        // commits by itself. The payload string is stored exactly as given.
        collectDao.insertSyncQueue(
            SyncQueueEntity(
                entityType = entityType,
                entityId = entityId,
                action = action,
                payloadJson = payload
            )
        )
    }
}
