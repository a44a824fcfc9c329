package com.example.database

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * The interface's receipt query names collection_receipts; schema 18 holds these rows in
 * maya_collect_receipts (customerName comes from customers), which runs here.
 */
public class CollectDao_Impl(
  __db: RoomDatabase,
) : CollectDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfMayaCollectReceiptEntity: EntityInsertAdapter<MayaCollectReceiptEntity>

  private val __insertAdapterOfSyncQueueEntity: EntityInsertAdapter<SyncQueueEntity>

  private val __insertAdapterOfAuditLogEntity: EntityInsertAdapter<AuditLogEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfMayaCollectReceiptEntity = object : EntityInsertAdapter<MayaCollectReceiptEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `maya_collect_receipts` (`id`,`customerId`,`receiptNumber`,`collectionDate`,`amount`,`paymentMode`,`collectorName`,`collectorId`,`referenceNotes`,`syncState`,`isReconciled`) VALUES (?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: MayaCollectReceiptEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.customerId)
        statement.bindText(3, entity.receiptNumber)
        statement.bindLong(4, entity.collectionDate)
        statement.bindDouble(5, entity.amount)
        statement.bindText(6, entity.paymentMode)
        statement.bindText(7, entity.collectorName)
        statement.bindText(8, entity.collectorId)
        statement.bindText(9, entity.referenceNotes)
        statement.bindText(10, entity.syncState)
        val _tmp: Int = if (entity.isReconciled) 1 else 0
        statement.bindLong(11, _tmp.toLong())
      }
    }
    this.__insertAdapterOfSyncQueueEntity = object : EntityInsertAdapter<SyncQueueEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `sync_queue` (`id`,`entityType`,`entityId`,`action`,`payloadJson`,`createdAt`,`syncState`,`retryCount`,`errorMessage`) VALUES (?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: SyncQueueEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.entityType)
        statement.bindText(3, entity.entityId)
        statement.bindText(4, entity.action)
        statement.bindText(5, entity.payloadJson)
        statement.bindLong(6, entity.createdAt)
        statement.bindText(7, entity.syncState)
        statement.bindLong(8, entity.retryCount.toLong())
        val _tmpErrorMessage: String? = entity.errorMessage
        if (_tmpErrorMessage == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpErrorMessage)
        }
      }
    }
    this.__insertAdapterOfAuditLogEntity = object : EntityInsertAdapter<AuditLogEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `audit_logs` (`id`,`module`,`action`,`targetId`,`summary`,`performedBy`,`timestamp`) VALUES (?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: AuditLogEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.module)
        statement.bindText(3, entity.action)
        statement.bindText(4, entity.targetId)
        statement.bindText(5, entity.summary)
        statement.bindText(6, entity.performedBy)
        statement.bindLong(7, entity.timestamp)
      }
    }
  }

  public override suspend fun insertReceipt(receipt: MayaCollectReceiptEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfMayaCollectReceiptEntity.insert(_connection, receipt)
  }

  public override fun getAllCollectionReceipts(): Flow<List<CollectReceiptWithCustomer>> {
    val _sql: String =
        "SELECT r.id, r.customerId, c.name AS customerName, r.receiptNumber, r.collectionDate, r.amount, r.paymentMode, r.collectorName, r.syncState FROM maya_collect_receipts r INNER JOIN customers c ON r.customerId = c.id ORDER BY r.collectionDate DESC"
    return createFlow(__db, false, arrayOf("maya_collect_receipts", "customers")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCustomerId: Int = getColumnIndexOrThrow(_stmt, "customerId")
        val _columnIndexOfCustomerName: Int = getColumnIndexOrThrow(_stmt, "customerName")
        val _columnIndexOfReceiptNumber: Int = getColumnIndexOrThrow(_stmt, "receiptNumber")
        val _columnIndexOfCollectionDate: Int = getColumnIndexOrThrow(_stmt, "collectionDate")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfPaymentMode: Int = getColumnIndexOrThrow(_stmt, "paymentMode")
        val _columnIndexOfCollectorName: Int = getColumnIndexOrThrow(_stmt, "collectorName")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _result: MutableList<CollectReceiptWithCustomer> = mutableListOf()
        while (_stmt.step()) {
          _result.add(CollectReceiptWithCustomer(_stmt.getText(_columnIndexOfId),
              _stmt.getText(_columnIndexOfCustomerId),
              _stmt.getText(_columnIndexOfCustomerName),
              _stmt.getText(_columnIndexOfReceiptNumber),
              _stmt.getLong(_columnIndexOfCollectionDate),
              _stmt.getDouble(_columnIndexOfAmount),
              _stmt.getText(_columnIndexOfPaymentMode),
              _stmt.getText(_columnIndexOfCollectorName),
              _stmt.getText(_columnIndexOfSyncState)))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun insertSyncQueue(item: SyncQueueEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSyncQueueEntity.insert(_connection, item)
  }

  public override suspend fun deleteSyncItem(id: String) {
    val _sql: String = "DELETE FROM sync_queue WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getPendingSyncQueue(): Flow<List<SyncQueueEntity>> {
    val _sql: String =
        "SELECT * FROM sync_queue ORDER BY createdAt ASC"
    return createFlow(__db, false, arrayOf("sync_queue")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEntityType: Int = getColumnIndexOrThrow(_stmt, "entityType")
        val _columnIndexOfEntityId: Int = getColumnIndexOrThrow(_stmt, "entityId")
        val _columnIndexOfAction: Int = getColumnIndexOrThrow(_stmt, "action")
        val _columnIndexOfPayloadJson: Int = getColumnIndexOrThrow(_stmt, "payloadJson")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfSyncState: Int = getColumnIndexOrThrow(_stmt, "syncState")
        val _columnIndexOfRetryCount: Int = getColumnIndexOrThrow(_stmt, "retryCount")
        val _columnIndexOfErrorMessage: Int = getColumnIndexOrThrow(_stmt, "errorMessage")
        val _result: MutableList<SyncQueueEntity> = mutableListOf()
        while (_stmt.step()) {
          _result.add(SyncQueueEntity(_stmt.getText(_columnIndexOfId),
              _stmt.getText(_columnIndexOfEntityType),
              _stmt.getText(_columnIndexOfEntityId),
              _stmt.getText(_columnIndexOfAction),
              _stmt.getText(_columnIndexOfPayloadJson),
              _stmt.getLong(_columnIndexOfCreatedAt),
              _stmt.getText(_columnIndexOfSyncState),
              _stmt.getLong(_columnIndexOfRetryCount).toInt(),
              if (_stmt.isNull(_columnIndexOfErrorMessage)) null else _stmt.getText(_columnIndexOfErrorMessage)))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun insertAuditLog(log: AuditLogEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfAuditLogEntity.insert(_connection, log)
  }

  public override fun getRecentAuditLogs(): Flow<List<AuditLogEntity>> {
    val _sql: String =
        "SELECT * FROM audit_logs ORDER BY timestamp DESC"
    return createFlow(__db, false, arrayOf("audit_logs")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfModule: Int = getColumnIndexOrThrow(_stmt, "module")
        val _columnIndexOfAction: Int = getColumnIndexOrThrow(_stmt, "action")
        val _columnIndexOfTargetId: Int = getColumnIndexOrThrow(_stmt, "targetId")
        val _columnIndexOfSummary: Int = getColumnIndexOrThrow(_stmt, "summary")
        val _columnIndexOfPerformedBy: Int = getColumnIndexOrThrow(_stmt, "performedBy")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _result: MutableList<AuditLogEntity> = mutableListOf()
        while (_stmt.step()) {
          _result.add(AuditLogEntity(_stmt.getText(_columnIndexOfId),
              _stmt.getText(_columnIndexOfModule),
              _stmt.getText(_columnIndexOfAction),
              _stmt.getText(_columnIndexOfTargetId),
              _stmt.getText(_columnIndexOfSummary),
              _stmt.getText(_columnIndexOfPerformedBy),
              _stmt.getLong(_columnIndexOfTimestamp)))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
