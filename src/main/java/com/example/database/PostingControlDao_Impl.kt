/*
 * Implements PostingControlDao over a RoomDatabase with explicit SQL statements. The constructor
 * builds one insert adapter per entity, each pairing an INSERT statement with a bind function;
 * every write then runs that adapter through performSuspending. Reads prepare a statement, bind
 * the argument, step through the rows and map columns back into entities, closing the statement in
 * a finally block. The only state is the database and the three adapters, all fixed at
 * construction.
 */
package com.example.database

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class PostingControlDao_Impl(
  __db: RoomDatabase,
) : PostingControlDao {
  /**
   * Database every statement runs against; set once in init and shared by all methods.
   */
  private val __db: RoomDatabase

  /**
   * Each adapter pairs one INSERT statement with a bind function that fills its positional
   * parameters from entity fields, counting from 1.
   */
  private val __insertAdapterOfDocumentSequence: EntityInsertAdapter<DocumentSequence>

  private val __insertAdapterOfInwardPosting: EntityInsertAdapter<InwardPosting>

  private val __insertAdapterOfInvoiceDecision: EntityInsertAdapter<InvoiceDecision>
  init {
    this.__db = __db
    // INSERT OR REPLACE means saving a name that already exists overwrites its value, so
    // saveSequence behaves as an upsert.
    this.__insertAdapterOfDocumentSequence = object : EntityInsertAdapter<DocumentSequence>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `document_sequences` (`name`,`value`) VALUES (?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: DocumentSequence) {
        statement.bindText(1, entity.name)
        statement.bindLong(2, entity.value)
      }
    }
    this.__insertAdapterOfInwardPosting = object : EntityInsertAdapter<InwardPosting>() {
      // OR ABORT makes a conflicting posting fail with a constraint error instead of replacing the
      // stored one.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `inward_postings` (`documentId`,`purchaseId`) VALUES (?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: InwardPosting) {
        statement.bindText(1, entity.documentId)
        statement.bindText(2, entity.purchaseId)
      }
    }
    // Replace on conflict lets a later enqueue with a conflicting key overwrite the decision
    // already queued.
    this.__insertAdapterOfInvoiceDecision = object : EntityInsertAdapter<InvoiceDecision>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `invoice_decisions` (`documentId`,`orderId`,`sourcePoReference`,`accepted`,`reason`,`createdAt`) VALUES (?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: InvoiceDecision) {
        statement.bindText(1, entity.documentId)
        statement.bindText(2, entity.orderId)
        statement.bindText(3, entity.sourcePoReference)
        // SQLite has no boolean type, so accepted is stored as 1 or 0, and decisions() reads any
        // nonzero value back as true.
        val _tmp: Int = if (entity.accepted) 1 else 0
        statement.bindLong(4, _tmp.toLong())
        statement.bindText(5, entity.reason)
        // createdAt is the column decisions() sorts by, so it sets the queue order.
        statement.bindLong(6, entity.createdAt)
      }
    }
  }

  public override suspend fun saveSequence(value: DocumentSequence) {
    // The flags mark a write (not read-only) run inside a transaction, so the insert commits or
    // rolls back as a whole.
    return performSuspending(__db, false, true) { _connection ->
      __insertAdapterOfDocumentSequence.insert(_connection, value)
    }
  }

  public override suspend fun insertPosting(posting: InwardPosting) {
    return performSuspending(__db, false, true) { _connection ->
      __insertAdapterOfInwardPosting.insert(_connection, posting)
    }
  }

  public override suspend fun enqueue(decision: InvoiceDecision) {
    return performSuspending(__db, false, true) { _connection ->
      __insertAdapterOfInvoiceDecision.insert(_connection, decision)
    }
  }

  public override suspend fun sequence(name: String): Long? {
    val _sql: String = "SELECT value FROM document_sequences WHERE name = ?"
    // Read-only and outside a transaction; the statement is prepared on the connection that
    // performSuspending supplies.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, name)
        val _result: Long?
        if (_stmt.step()) {
          val _tmp: Long?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(0)
          }
          _result = _tmp
        } else {
          _result = null
        }
        _result
      } finally {
        // Closing in finally releases the statement even when binding or reading throws.
        _stmt.close()
      }
    }
  }

  public override suspend fun posting(id: String): InwardPosting? {
    val _sql: String = "SELECT * FROM inward_postings WHERE documentId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        // Indices are looked up by name and throw if the result lacks a column, so the column
        // order of the table does not matter.
        val _columnIndexOfDocumentId: Int = getColumnIndexOrThrow(_stmt, "documentId")
        val _columnIndexOfPurchaseId: Int = getColumnIndexOrThrow(_stmt, "purchaseId")
        val _result: InwardPosting?
        if (_stmt.step()) {
          val _tmpDocumentId: String
          _tmpDocumentId = _stmt.getText(_columnIndexOfDocumentId)
          val _tmpPurchaseId: String
          _tmpPurchaseId = _stmt.getText(_columnIndexOfPurchaseId)
          _result = InwardPosting(documentId = _tmpDocumentId, purchaseId = _tmpPurchaseId)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun decisions(): List<InvoiceDecision> {
    val _sql: String = "SELECT * FROM invoice_decisions ORDER BY createdAt"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfDocumentId: Int = getColumnIndexOrThrow(_stmt, "documentId")
        val _columnIndexOfOrderId: Int = getColumnIndexOrThrow(_stmt, "orderId")
        val _columnIndexOfSourcePoReference: Int = getColumnIndexOrThrow(_stmt, "sourcePoReference")
        val _columnIndexOfAccepted: Int = getColumnIndexOrThrow(_stmt, "accepted")
        val _columnIndexOfReason: Int = getColumnIndexOrThrow(_stmt, "reason")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<InvoiceDecision> = mutableListOf()
        // Each step yields one row in createdAt order; an empty table returns an empty list, not
        // null.
        while (_stmt.step()) {
          val _item: InvoiceDecision
          val _tmpDocumentId: String
          _tmpDocumentId = _stmt.getText(_columnIndexOfDocumentId)
          val _tmpOrderId: String
          _tmpOrderId = _stmt.getText(_columnIndexOfOrderId)
          val _tmpSourcePoReference: String
          _tmpSourcePoReference = _stmt.getText(_columnIndexOfSourcePoReference)
          val _tmpAccepted: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfAccepted).toInt()
          // For example, a stored 1 gives true and a stored 0 gives false.
          _tmpAccepted = _tmp != 0
          val _tmpReason: String
          _tmpReason = _stmt.getText(_columnIndexOfReason)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item =
              InvoiceDecision(documentId = _tmpDocumentId, orderId = _tmpOrderId,
              sourcePoReference = _tmpSourcePoReference, accepted = _tmpAccepted, reason =
              _tmpReason, createdAt = _tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteDecision(id: String) {
    val _sql: String = "DELETE FROM invoice_decisions WHERE documentId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        // A single step runs the DELETE; an id with no row simply removes nothing.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Lists no type converters, since every field binds directly as text or integer.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
