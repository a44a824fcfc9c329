/*
 * Implements OrderDao against a RoomDatabase for distributor orders, their line items, a retry
 * queue, inward verification rows and received invoices. Writes go through adapter fields, each
 * pairing one SQL statement with a bind routine, or through statements prepared inline. Every
 * write runs through performSuspending as a non-read-only call inside a transaction. One-shot
 * reads run read-only and outside a transaction, while Flow-returning reads use createFlow, which
 * reruns the query whenever one of the tables it lists is invalidated. Every read prepares a
 * statement, binds 1-based parameters, steps rows into objects and closes the statement in a
 * finally block.
 */
package com.example.database

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

/**
 * The only state is the database handle and the adapter objects built from it. The adapters keep
 * no fields of their own and are handed the connection on every call. Each public method gets its
 * connection from performSuspending or createFlow, never from a field.
 */
@Suppress("UNCHECKED_CAST", "ConvertToStringTemplate", "LocalVariableName")
public class OrderDao_Impl(
  private val __db: RoomDatabase,
) : OrderDao {
  /**
   * Writes one full DistributorOrderEntity row and is used only by insertOrder. The column list in
   * createQuery and the indices in bind must stay in step: column n in the list is placeholder n
   * in bind.
   */
  private val insertOrderAdapter: EntityInsertAdapter<DistributorOrderEntity> =
      object : EntityInsertAdapter<DistributorOrderEntity>() {
    // OR REPLACE means that when the new row clashes with an existing one on a primary or unique
    // key, SQLite deletes the old row and inserts this one. insertOrder therefore also works as a
    // full overwrite. There are ten columns and ten placeholders.
    protected override fun createQuery(): String = "INSERT OR REPLACE INTO `distributor_orders` (`id`,`orderNumber`,`distributorId`,`orderDate`,`totalAmount`,`status`,`expectedDeliveryDate`,`remarks`,`syncStatus`,`erpReferenceId`) VALUES (?,?,?,?,?,?,?,?,?,?)"

    // Indices are 1-based and follow the createQuery column list, so id is 1 and erpReferenceId is
    // 10.
    protected override fun bind(statement: SQLiteStatement, entity: DistributorOrderEntity) {
      statement.bindText(1, entity.id)
      statement.bindText(2, entity.orderNumber)
      statement.bindText(3, entity.distributorId)
      statement.bindLong(4, entity.orderDate)
      statement.bindDouble(5, entity.totalAmount)
      statement.bindText(6, entity.status)
      // The nullable field is copied into a local so the smart cast to Long holds in the else
      // branch. An absent value is stored as SQL NULL rather than a sentinel number.
      val _tmpExpectedDeliveryDate: Long? = entity.expectedDeliveryDate
      if (_tmpExpectedDeliveryDate == null) {
        statement.bindNull(7)
      } else {
        statement.bindLong(7, _tmpExpectedDeliveryDate)
      }
      statement.bindText(8, entity.remarks)
      statement.bindText(9, entity.syncStatus)
      // erpReferenceId is one of the columns that getTrackableOrders and findOrderForInvoice
      // filter on. Binding NULL here keeps such an order out of getTrackableOrders.
      val _tmpErpReferenceId: String? = entity.erpReferenceId
      if (_tmpErpReferenceId == null) {
        statement.bindNull(10)
      } else {
        statement.bindText(10, _tmpErpReferenceId)
      }
    }
  }

  /**
   * Serves insertOrderItems. Given a list, the adapter runs this one statement for each element.
   */
  private val insertOrderItemAdapter: EntityInsertAdapter<DistributorOrderItemEntity> =
      object : EntityInsertAdapter<DistributorOrderItemEntity>() {
    // OR REPLACE again: an item whose key clashes with a stored item replaces it. This lets a
    // caller rewrite an order's items by inserting the same ids with new values.
    protected override fun createQuery(): String = "INSERT OR REPLACE INTO `distributor_order_items` (`id`,`orderId`,`productId`,`orderedQuantity`,`estimatedRate`,`scheme`,`netAmount`) VALUES (?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: DistributorOrderItemEntity) {
      statement.bindText(1, entity.id)
      statement.bindText(2, entity.orderId)
      statement.bindText(3, entity.productId)
      // The Int quantity is widened to Long because SQLiteStatement binds integers as 64-bit.
      // Readers narrow it back with toInt.
      statement.bindLong(4, entity.orderedQuantity.toLong())
      statement.bindDouble(5, entity.estimatedRate)
      statement.bindText(6, entity.scheme)
      statement.bindDouble(7, entity.netAmount)
    }
  }

  /**
   * Serves upsertRetry, which is the only writer of the retry queue shown here besides
   * deleteRetry.
   */
  private val insertRetryAdapter: EntityInsertAdapter<MayaConnectRetryEntity> =
      object : EntityInsertAdapter<MayaConnectRetryEntity>() {
    // OR REPLACE makes this an upsert. A row clashing on a key replaces the stored row wholesale,
    // attemptCount and createdAt included. Nothing here increments or preserves old values, so the
    // caller must carry over whatever it wants to keep.
    protected override fun createQuery(): String = "INSERT OR REPLACE INTO `maya_connect_retry_queue` (`orderId`,`payloadJson`,`attemptCount`,`lastAttemptAt`,`nextAttemptAt`,`lastError`,`createdAt`) VALUES (?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: MayaConnectRetryEntity) {
      statement.bindText(1, entity.orderId)
      statement.bindText(2, entity.payloadJson)
      statement.bindLong(3, entity.attemptCount.toLong())
      // lastAttemptAt is the one nullable column in this table. nextAttemptAt is always bound, and
      // getDueRetries compares it against its now argument.
      val _tmpLastAttemptAt: Long? = entity.lastAttemptAt
      if (_tmpLastAttemptAt == null) {
        statement.bindNull(4)
      } else {
        statement.bindLong(4, _tmpLastAttemptAt)
      }
      // nextAttemptAt must use the same time unit as the now value later passed to getDueRetries.
      // Otherwise the comparison there selects the wrong rows.
      statement.bindLong(5, entity.nextAttemptAt)
      statement.bindText(6, entity.lastError)
      statement.bindLong(7, entity.createdAt)
    }
  }

  /**
   * Shared by insertInwardVerifications for lists and by insertSingleInwardVerification for one
   * row.
   */
  private val insertInwardVerificationAdapter: EntityInsertAdapter<MayaInwardVerificationEntity> =
      object : EntityInsertAdapter<MayaInwardVerificationEntity>() {
    // There are 22 columns and 22 placeholders. OR REPLACE overwrites any stored row whose key
    // clashes with the incoming one.
    protected override fun createQuery(): String = "INSERT OR REPLACE INTO `maya_inward_verifications` (`id`,`orderId`,`supplierId`,`invoiceNumber`,`productId`,`productName`,`orderedQty`,`invoicedQty`,`receivedQty`,`invoicedRate`,`agreedRate`,`discountPercent`,`discountAmount`,`gstRate`,`netAmount`,`batchNumber`,`expiryDate`,`mrp`,`freeQty`,`billedQty`,`isVerified`,`remarks`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement,
        entity: MayaInwardVerificationEntity) {
      statement.bindText(1, entity.id)
      statement.bindText(2, entity.orderId)
      statement.bindText(3, entity.supplierId)
      statement.bindText(4, entity.invoiceNumber)
      statement.bindText(5, entity.productId)
      statement.bindText(6, entity.productName)
      // All four quantity fields (ordered, invoiced, received, and at indices 19 and 20 free and
      // billed) are Ints widened to Long for binding.
      statement.bindLong(7, entity.orderedQty.toLong())
      statement.bindLong(8, entity.invoicedQty.toLong())
      statement.bindLong(9, entity.receivedQty.toLong())
      statement.bindDouble(10, entity.invoicedRate)
      statement.bindDouble(11, entity.agreedRate)
      statement.bindDouble(12, entity.discountPercent)
      statement.bindDouble(13, entity.discountAmount)
      statement.bindDouble(14, entity.gstRate)
      statement.bindDouble(15, entity.netAmount)
      statement.bindText(16, entity.batchNumber)
      statement.bindText(17, entity.expiryDate)
      statement.bindDouble(18, entity.mrp)
      statement.bindLong(19, entity.freeQty.toLong())
      statement.bindLong(20, entity.billedQty.toLong())
      // The Boolean is stored as integer 1 or 0. The readers below turn any nonzero value back
      // into true, so a stored 2 would also read as verified.
      val _tmp: Int = if (entity.isVerified) 1 else 0
      statement.bindLong(21, _tmp.toLong())
      statement.bindText(22, entity.remarks)
    }
  }

  /**
   * Serves insertInvoiceIfAbsent only.
   */
  private val insertInvoiceAdapter: EntityInsertAdapter<MayaConnectInvoiceEntity> =
      object : EntityInsertAdapter<MayaConnectInvoiceEntity>() {
    // Unlike the other inserts this uses OR IGNORE, so a row clashing with an existing key or
    // unique constraint writes nothing and leaves the stored row as it is. Re-inserting an invoice
    // therefore cannot overwrite a status, decidedAt or decisionReason already set by
    // updateInvoiceDecision.
    protected override fun createQuery(): String = "INSERT OR IGNORE INTO `maya_connect_invoices` (`documentId`,`orderId`,`supplierId`,`invoiceId`,`invoiceNumber`,`invoiceDate`,`sourcePoReference`,`sourceCloudDocumentId`,`totalAmount`,`contentSha256`,`status`,`receivedAt`,`decidedAt`,`decisionReason`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: MayaConnectInvoiceEntity) {
      statement.bindText(1, entity.documentId)
      statement.bindText(2, entity.orderId)
      statement.bindText(3, entity.supplierId)
      statement.bindText(4, entity.invoiceId)
      statement.bindText(5, entity.invoiceNumber)
      statement.bindText(6, entity.invoiceDate)
      statement.bindText(7, entity.sourcePoReference)
      // Two columns here are nullable: sourceCloudDocumentId and decidedAt at index 13. Each is
      // bound as SQL NULL when absent.
      val _tmpSourceCloudDocumentId: String? = entity.sourceCloudDocumentId
      if (_tmpSourceCloudDocumentId == null) {
        statement.bindNull(8)
      } else {
        statement.bindText(8, _tmpSourceCloudDocumentId)
      }
      // totalAmount is bound as a double, and contentSha256 is stored as plain text exactly as
      // given. Nothing in this code computes or checks it.
      statement.bindDouble(9, entity.totalAmount)
      statement.bindText(10, entity.contentSha256)
      statement.bindText(11, entity.status)
      statement.bindLong(12, entity.receivedAt)
      val _tmpDecidedAt: Long? = entity.decidedAt
      if (_tmpDecidedAt == null) {
        statement.bindNull(13)
      } else {
        statement.bindLong(13, _tmpDecidedAt)
      }
      statement.bindText(14, entity.decisionReason)
    }
  }

  /**
   * Deletes by id alone. Every other field of the passed entity is ignored, so even a stale copy
   * removes whatever row currently has that id.
   */
  private val deleteInwardVerificationAdapter:
      EntityDeleteOrUpdateAdapter<MayaInwardVerificationEntity> = object :
      EntityDeleteOrUpdateAdapter<MayaInwardVerificationEntity>() {
    // An id with no matching row deletes nothing and raises no error.
    protected override fun createQuery(): String = "DELETE FROM `maya_inward_verifications` WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement,
        entity: MayaInwardVerificationEntity) {
      statement.bindText(1, entity.id)
    }
  }

  /**
   * Serves updateOrder and rewrites every column of the row found by the entity's id.
   */
  private val updateOrderAdapter: EntityDeleteOrUpdateAdapter<DistributorOrderEntity> = object :
      EntityDeleteOrUpdateAdapter<DistributorOrderEntity>() {
    // OR ABORT: on a constraint violation SQLite undoes this statement's changes and reports an
    // error, which propagates out of updateOrder and ends its transaction without committing.
    protected override fun createQuery(): String = "UPDATE OR ABORT `distributor_orders` SET `id` = ?,`orderNumber` = ?,`distributorId` = ?,`orderDate` = ?,`totalAmount` = ?,`status` = ?,`expectedDeliveryDate` = ?,`remarks` = ?,`syncStatus` = ?,`erpReferenceId` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: DistributorOrderEntity) {
      // Slots 1 to 10 set the new column values in the same order as insertOrderAdapter's bind.
      statement.bindText(1, entity.id)
      statement.bindText(2, entity.orderNumber)
      statement.bindText(3, entity.distributorId)
      statement.bindLong(4, entity.orderDate)
      statement.bindDouble(5, entity.totalAmount)
      statement.bindText(6, entity.status)
      val _tmpExpectedDeliveryDate: Long? = entity.expectedDeliveryDate
      if (_tmpExpectedDeliveryDate == null) {
        statement.bindNull(7)
      } else {
        statement.bindLong(7, _tmpExpectedDeliveryDate)
      }
      statement.bindText(8, entity.remarks)
      statement.bindText(9, entity.syncStatus)
      val _tmpErpReferenceId: String? = entity.erpReferenceId
      if (_tmpErpReferenceId == null) {
        statement.bindNull(10)
      } else {
        statement.bindText(10, _tmpErpReferenceId)
      }
      // Slot 11 feeds the WHERE clause with the same id as slot 1, so the row is found by the
      // entity's own id and keeps that id. An id with no row updates zero rows without any error.
      statement.bindText(11, entity.id)
    }
  }

  /**
   * Serves updateInwardVerification and rewrites all 22 columns of the row whose id matches.
   */
  private val updateInwardVerificationAdapter:
      EntityDeleteOrUpdateAdapter<MayaInwardVerificationEntity> = object :
      EntityDeleteOrUpdateAdapter<MayaInwardVerificationEntity>() {
    // 23 placeholders: 22 in SET and one in WHERE. OR ABORT aborts the statement on a constraint
    // violation.
    protected override fun createQuery(): String = "UPDATE OR ABORT `maya_inward_verifications` SET `id` = ?,`orderId` = ?,`supplierId` = ?,`invoiceNumber` = ?,`productId` = ?,`productName` = ?,`orderedQty` = ?,`invoicedQty` = ?,`receivedQty` = ?,`invoicedRate` = ?,`agreedRate` = ?,`discountPercent` = ?,`discountAmount` = ?,`gstRate` = ?,`netAmount` = ?,`batchNumber` = ?,`expiryDate` = ?,`mrp` = ?,`freeQty` = ?,`billedQty` = ?,`isVerified` = ?,`remarks` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement,
        entity: MayaInwardVerificationEntity) {
      statement.bindText(1, entity.id)
      statement.bindText(2, entity.orderId)
      statement.bindText(3, entity.supplierId)
      statement.bindText(4, entity.invoiceNumber)
      statement.bindText(5, entity.productId)
      statement.bindText(6, entity.productName)
      statement.bindLong(7, entity.orderedQty.toLong())
      statement.bindLong(8, entity.invoicedQty.toLong())
      statement.bindLong(9, entity.receivedQty.toLong())
      statement.bindDouble(10, entity.invoicedRate)
      statement.bindDouble(11, entity.agreedRate)
      statement.bindDouble(12, entity.discountPercent)
      statement.bindDouble(13, entity.discountAmount)
      statement.bindDouble(14, entity.gstRate)
      statement.bindDouble(15, entity.netAmount)
      statement.bindText(16, entity.batchNumber)
      statement.bindText(17, entity.expiryDate)
      statement.bindDouble(18, entity.mrp)
      statement.bindLong(19, entity.freeQty.toLong())
      statement.bindLong(20, entity.billedQty.toLong())
      // Same 1-or-0 Boolean encoding as the insert adapter, so rows written by either adapter read
      // back the same way.
      val _tmp: Int = if (entity.isVerified) 1 else 0
      statement.bindLong(21, _tmp.toLong())
      statement.bindText(22, entity.remarks)
      // Slot 23 is the WHERE id and repeats slot 1. A verification row is matched by its own id,
      // and an unknown id changes nothing.
      statement.bindText(23, entity.id)
    }
  }

  /**
   * The arguments false, true mean a writable connection inside a transaction. The insert and any
   * failure are atomic.
   */
  public override suspend fun insertOrder(order: DistributorOrderEntity): Unit = performSuspending(__db, false, true) { _connection ->
    insertOrderAdapter.insert(_connection, order)
  }

  /**
   * The whole list is written in one transaction, so an exception on any element rolls back the
   * elements already inserted by this call. An empty list writes nothing.
   */
  public override suspend fun insertOrderItems(items: List<DistributorOrderItemEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    insertOrderItemAdapter.insert(_connection, items)
  }

  /**
   * This is an insert despite its name. The OR REPLACE clause in insertRetryAdapter is what gives
   * it upsert behaviour.
   */
  public override suspend fun upsertRetry(item: MayaConnectRetryEntity): Unit = performSuspending(__db, false, true) { _connection ->
    insertRetryAdapter.insert(_connection, item)
  }

  /**
   * Writes all rows in one transaction, and each row replaces any stored row whose key clashes. A
   * batch is all-or-nothing.
   */
  public override suspend fun insertInwardVerifications(items: List<MayaInwardVerificationEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    insertInwardVerificationAdapter.insert(_connection, items)
  }

  /**
   * Uses the same adapter as the list variant, so OR REPLACE applies to a single row too.
   */
  public override suspend fun insertSingleInwardVerification(item: MayaInwardVerificationEntity): Unit = performSuspending(__db, false, true) { _connection ->
    insertInwardVerificationAdapter.insert(_connection, item)
  }

  /**
   * Returns the Long from insertAndReturnId. Room reports -1 when the OR IGNORE clause skipped the
   * row, and otherwise the new row id, which lets a caller tell a first insert from a duplicate.
   */
  public override suspend fun insertInvoiceIfAbsent(invoice: MayaConnectInvoiceEntity): Long = performSuspending(__db, false, true) { _connection ->
    insertInvoiceAdapter.insertAndReturnId(_connection, invoice)
  }

  /**
   * handle returns the number of rows deleted, but the method returns Unit, so callers cannot tell
   * whether anything was removed.
   */
  public override suspend fun deleteSingleInwardVerification(item: MayaInwardVerificationEntity): Unit = performSuspending(__db, false, true) { _connection ->
    deleteInwardVerificationAdapter.handle(_connection, item)
  }

  /**
   * The affected-row count from handle is discarded, so updating an order that does not exist
   * completes silently.
   */
  public override suspend fun updateOrder(order: DistributorOrderEntity): Unit = performSuspending(__db, false, true) { _connection ->
    updateOrderAdapter.handle(_connection, order)
  }

  /**
   * Like updateOrder, a missing id is a silent no-op and a constraint violation throws and rolls
   * back.
   */
  public override suspend fun updateInwardVerification(item: MayaInwardVerificationEntity): Unit = performSuspending(__db, false, true) { _connection ->
    updateInwardVerificationAdapter.handle(_connection, item)
  }

  /**
   * Emits the order list with supplier names and item counts, and emits again whenever any of the
   * three tables it reads changes.
   */
  public override fun getAllOrders(): Flow<List<OrderWithDistributor>> {
    // The INNER JOIN drops any order whose distributorId has no matching suppliers row. itemCount
    // comes from a correlated subquery, so an order with no items still appears with 0. Rows come
    // newest orderDate first. trimMargin strips everything up to each pipe.
    val _sql: String = """
        |
        |        SELECT o.id, o.orderNumber, o.distributorId, s.name as distributorName,
        |               o.orderDate, o.totalAmount, o.status, o.syncStatus, o.erpReferenceId,
        |               (SELECT COUNT(*) FROM distributor_order_items WHERE orderId = o.id) as itemCount
        |        FROM distributor_orders o
        |        INNER JOIN suppliers s ON o.distributorId = s.id
        |        ORDER BY o.orderDate DESC
        |    
        """.trimMargin()
    // createFlow reruns the block whenever distributor_order_items, distributor_orders or
    // suppliers is invalidated, so inserting items refreshes itemCount. The false argument means
    // the query does not run in a transaction.
    return createFlow(__db, false, arrayOf("distributor_order_items", "distributor_orders",
        "suppliers")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The finally block closes the statement even if reading a row throws. Without it a failed
      // mapping would leave the prepared statement open on the connection.
      try {
        val _result: MutableList<OrderWithDistributor> = mutableListOf()
        while (_stmt.step()) {
          val _item: OrderWithDistributor
          val _tmpId: String
          // Columns are read by position, 0 to 9 in SELECT order, not by name. Any change to the
          // SELECT list needs these indices changed to match.
          _tmpId = _stmt.getText(0)
          val _tmpOrderNumber: String
          _tmpOrderNumber = _stmt.getText(1)
          val _tmpDistributorId: String
          _tmpDistributorId = _stmt.getText(2)
          val _tmpDistributorName: String
          _tmpDistributorName = _stmt.getText(3)
          val _tmpOrderDate: Long
          _tmpOrderDate = _stmt.getLong(4)
          val _tmpTotalAmount: Double
          _tmpTotalAmount = _stmt.getDouble(5)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(6)
          val _tmpSyncStatus: String
          _tmpSyncStatus = _stmt.getText(7)
          val _tmpErpReferenceId: String?
          if (_stmt.isNull(8)) {
            _tmpErpReferenceId = null
          } else {
            _tmpErpReferenceId = _stmt.getText(8)
          }
          val _tmpItemCount: Int
          // COUNT comes back as a 64-bit integer and is narrowed to Int. toInt keeps the low 32
          // bits, so a value above Int.MAX_VALUE would wrap.
          _tmpItemCount = _stmt.getLong(9).toInt()
          // The constructor order differs from the column order. itemCount, read from column 9, is
          // passed before syncStatus (column 7) and erpReferenceId (column 8), to fit
          // OrderWithDistributor's parameter list.
          _item =
              OrderWithDistributor(_tmpId,_tmpOrderNumber,_tmpDistributorId,_tmpDistributorName,_tmpOrderDate,_tmpTotalAmount,_tmpStatus,_tmpItemCount,_tmpSyncStatus,_tmpErpReferenceId)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the items of one order joined with product names. The Flow watches
   * distributor_order_items and products but not distributor_orders, so changing only the order
   * row does not cause a new emission.
   */
  public override fun getOrderItems(orderId: String): Flow<List<OrderItemDetail>> {
    // The INNER JOIN drops items whose productId has no products row. With no ORDER BY, SQL leaves
    // the order of the items undefined.
    val _sql: String = """
        |
        |        SELECT oi.id, oi.productId, p.name as productName, oi.orderedQuantity,
        |               oi.estimatedRate, oi.scheme, oi.netAmount
        |        FROM distributor_order_items oi
        |        INNER JOIN products p ON oi.productId = p.id
        |        WHERE oi.orderId = ?
        |    
        """.trimMargin()
    return createFlow(__db, false, arrayOf("distributor_order_items", "products")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The single parameter is slot 1, the WHERE oi.orderId value. An unknown orderId yields an
        // empty list.
        _stmt.bindText(_argIndex, orderId)
        val _result: MutableList<OrderItemDetail> = mutableListOf()
        while (_stmt.step()) {
          val _item: OrderItemDetail
          val _tmpId: String
          // Positional reads again, 0 to 6, in the same order as the SELECT list.
          _tmpId = _stmt.getText(0)
          val _tmpProductId: String
          _tmpProductId = _stmt.getText(1)
          val _tmpProductName: String
          _tmpProductName = _stmt.getText(2)
          val _tmpOrderedQuantity: Int
          _tmpOrderedQuantity = _stmt.getLong(3).toInt()
          val _tmpEstimatedRate: Double
          _tmpEstimatedRate = _stmt.getDouble(4)
          val _tmpScheme: String
          _tmpScheme = _stmt.getText(5)
          val _tmpNetAmount: Double
          _tmpNetAmount = _stmt.getDouble(6)
          _item =
              OrderItemDetail(_tmpId,_tmpProductId,_tmpProductName,_tmpOrderedQuantity,_tmpEstimatedRate,_tmpScheme,_tmpNetAmount)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns raw item rows for one order. The arguments true, false mean a read-only connection
   * without a transaction. SELECT * is mapped by column name, so the order of columns in the table
   * does not matter.
   */
  public override suspend fun getOrderItemEntities(orderId: String): List<DistributorOrderItemEntity> {
    val _sql: String = "SELECT * FROM distributor_order_items WHERE orderId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, orderId)
        // The column indices are looked up once, before the loop, and reused for every row.
        // getColumnIndexOrThrow fails at once if the table lacks a named column, instead of
        // reading the wrong data.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOrderId: Int = getColumnIndexOrThrow(_stmt, "orderId")
        val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
        val _columnIndexOfOrderedQuantity: Int = getColumnIndexOrThrow(_stmt, "orderedQuantity")
        val _columnIndexOfEstimatedRate: Int = getColumnIndexOrThrow(_stmt, "estimatedRate")
        val _columnIndexOfScheme: Int = getColumnIndexOrThrow(_stmt, "scheme")
        val _columnIndexOfNetAmount: Int = getColumnIndexOrThrow(_stmt, "netAmount")
        val _result: MutableList<DistributorOrderItemEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: DistributorOrderItemEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOrderId: String
          _tmpOrderId = _stmt.getText(_columnIndexOfOrderId)
          val _tmpProductId: String
          _tmpProductId = _stmt.getText(_columnIndexOfProductId)
          val _tmpOrderedQuantity: Int
          // The quantity is narrowed from Long to Int, so stored values outside the Int range
          // would wrap. For example 4294967297 reads as 1.
          _tmpOrderedQuantity = _stmt.getLong(_columnIndexOfOrderedQuantity).toInt()
          val _tmpEstimatedRate: Double
          _tmpEstimatedRate = _stmt.getDouble(_columnIndexOfEstimatedRate)
          val _tmpScheme: String
          _tmpScheme = _stmt.getText(_columnIndexOfScheme)
          val _tmpNetAmount: Double
          _tmpNetAmount = _stmt.getDouble(_columnIndexOfNetAmount)
          _item =
              DistributorOrderItemEntity(_tmpId,_tmpOrderId,_tmpProductId,_tmpOrderedQuantity,_tmpEstimatedRate,_tmpScheme,_tmpNetAmount)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the order with the given id, or null when none exists. LIMIT 1 stops SQLite after the
   * first match.
   */
  public override suspend fun getOrderById(orderId: String): DistributorOrderEntity? {
    val _sql: String = "SELECT * FROM distributor_orders WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, orderId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOrderNumber: Int = getColumnIndexOrThrow(_stmt, "orderNumber")
        val _columnIndexOfDistributorId: Int = getColumnIndexOrThrow(_stmt, "distributorId")
        val _columnIndexOfOrderDate: Int = getColumnIndexOrThrow(_stmt, "orderDate")
        val _columnIndexOfTotalAmount: Int = getColumnIndexOrThrow(_stmt, "totalAmount")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfExpectedDeliveryDate: Int = getColumnIndexOrThrow(_stmt,
            "expectedDeliveryDate")
        val _columnIndexOfRemarks: Int = getColumnIndexOrThrow(_stmt, "remarks")
        val _columnIndexOfSyncStatus: Int = getColumnIndexOrThrow(_stmt, "syncStatus")
        val _columnIndexOfErpReferenceId: Int = getColumnIndexOrThrow(_stmt, "erpReferenceId")
        val _result: DistributorOrderEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOrderNumber: String
          _tmpOrderNumber = _stmt.getText(_columnIndexOfOrderNumber)
          val _tmpDistributorId: String
          _tmpDistributorId = _stmt.getText(_columnIndexOfDistributorId)
          val _tmpOrderDate: Long
          _tmpOrderDate = _stmt.getLong(_columnIndexOfOrderDate)
          val _tmpTotalAmount: Double
          _tmpTotalAmount = _stmt.getDouble(_columnIndexOfTotalAmount)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpExpectedDeliveryDate: Long?
          if (_stmt.isNull(_columnIndexOfExpectedDeliveryDate)) {
            _tmpExpectedDeliveryDate = null
          } else {
            _tmpExpectedDeliveryDate = _stmt.getLong(_columnIndexOfExpectedDeliveryDate)
          }
          val _tmpRemarks: String
          _tmpRemarks = _stmt.getText(_columnIndexOfRemarks)
          val _tmpSyncStatus: String
          _tmpSyncStatus = _stmt.getText(_columnIndexOfSyncStatus)
          val _tmpErpReferenceId: String?
          if (_stmt.isNull(_columnIndexOfErpReferenceId)) {
            _tmpErpReferenceId = null
          } else {
            _tmpErpReferenceId = _stmt.getText(_columnIndexOfErpReferenceId)
          }
          _result =
              DistributorOrderEntity(_tmpId,_tmpOrderNumber,_tmpDistributorId,_tmpOrderDate,_tmpTotalAmount,_tmpStatus,_tmpExpectedDeliveryDate,_tmpRemarks,_tmpSyncStatus,_tmpErpReferenceId)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The observable twin of getOrderById. It emits null while the order is absent, and a new value
   * once it is inserted.
   */
  public override fun getOrderByIdFlow(orderId: String): Flow<DistributorOrderEntity?> {
    val _sql: String = "SELECT * FROM distributor_orders WHERE id = ? LIMIT 1"
    // The invalidation is per table: any write to distributor_orders reruns this query, even one
    // touching other orders. Collectors may therefore receive repeated equal values.
    return createFlow(__db, false, arrayOf("distributor_orders")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, orderId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOrderNumber: Int = getColumnIndexOrThrow(_stmt, "orderNumber")
        val _columnIndexOfDistributorId: Int = getColumnIndexOrThrow(_stmt, "distributorId")
        val _columnIndexOfOrderDate: Int = getColumnIndexOrThrow(_stmt, "orderDate")
        val _columnIndexOfTotalAmount: Int = getColumnIndexOrThrow(_stmt, "totalAmount")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfExpectedDeliveryDate: Int = getColumnIndexOrThrow(_stmt,
            "expectedDeliveryDate")
        val _columnIndexOfRemarks: Int = getColumnIndexOrThrow(_stmt, "remarks")
        val _columnIndexOfSyncStatus: Int = getColumnIndexOrThrow(_stmt, "syncStatus")
        val _columnIndexOfErpReferenceId: Int = getColumnIndexOrThrow(_stmt, "erpReferenceId")
        val _result: DistributorOrderEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOrderNumber: String
          _tmpOrderNumber = _stmt.getText(_columnIndexOfOrderNumber)
          val _tmpDistributorId: String
          _tmpDistributorId = _stmt.getText(_columnIndexOfDistributorId)
          val _tmpOrderDate: Long
          _tmpOrderDate = _stmt.getLong(_columnIndexOfOrderDate)
          val _tmpTotalAmount: Double
          _tmpTotalAmount = _stmt.getDouble(_columnIndexOfTotalAmount)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpExpectedDeliveryDate: Long?
          if (_stmt.isNull(_columnIndexOfExpectedDeliveryDate)) {
            _tmpExpectedDeliveryDate = null
          } else {
            _tmpExpectedDeliveryDate = _stmt.getLong(_columnIndexOfExpectedDeliveryDate)
          }
          val _tmpRemarks: String
          _tmpRemarks = _stmt.getText(_columnIndexOfRemarks)
          val _tmpSyncStatus: String
          _tmpSyncStatus = _stmt.getText(_columnIndexOfSyncStatus)
          val _tmpErpReferenceId: String?
          if (_stmt.isNull(_columnIndexOfErpReferenceId)) {
            _tmpErpReferenceId = null
          } else {
            _tmpErpReferenceId = _stmt.getText(_columnIndexOfErpReferenceId)
          }
          _result =
              DistributorOrderEntity(_tmpId,_tmpOrderNumber,_tmpDistributorId,_tmpOrderDate,_tmpTotalAmount,_tmpStatus,_tmpExpectedDeliveryDate,_tmpRemarks,_tmpSyncStatus,_tmpErpReferenceId)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns orders that are synced, carry an ERP reference and are still open by status, read once
   * without observation.
   */
  public override suspend fun getTrackableOrders(): List<DistributorOrderEntity> {
    // Example: an order with syncStatus SYNCED, erpReferenceId R1 and status OPEN is returned. The
    // same order with status DELIVERED or CANCELLED, with erpReferenceId NULL, or with syncStatus
    // PENDING is not. The string comparisons are exact and case-sensitive under SQLite's default
    // collation.
    val _sql: String = "SELECT * FROM distributor_orders WHERE syncStatus = 'SYNCED' AND erpReferenceId IS NOT NULL AND status NOT IN ('DELIVERED', 'CANCELLED')"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOrderNumber: Int = getColumnIndexOrThrow(_stmt, "orderNumber")
        val _columnIndexOfDistributorId: Int = getColumnIndexOrThrow(_stmt, "distributorId")
        val _columnIndexOfOrderDate: Int = getColumnIndexOrThrow(_stmt, "orderDate")
        val _columnIndexOfTotalAmount: Int = getColumnIndexOrThrow(_stmt, "totalAmount")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfExpectedDeliveryDate: Int = getColumnIndexOrThrow(_stmt,
            "expectedDeliveryDate")
        val _columnIndexOfRemarks: Int = getColumnIndexOrThrow(_stmt, "remarks")
        val _columnIndexOfSyncStatus: Int = getColumnIndexOrThrow(_stmt, "syncStatus")
        val _columnIndexOfErpReferenceId: Int = getColumnIndexOrThrow(_stmt, "erpReferenceId")
        val _result: MutableList<DistributorOrderEntity> = mutableListOf()
        // The loop collects every matching row. No match gives an empty list, never null.
        while (_stmt.step()) {
          val _item: DistributorOrderEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOrderNumber: String
          _tmpOrderNumber = _stmt.getText(_columnIndexOfOrderNumber)
          val _tmpDistributorId: String
          _tmpDistributorId = _stmt.getText(_columnIndexOfDistributorId)
          val _tmpOrderDate: Long
          _tmpOrderDate = _stmt.getLong(_columnIndexOfOrderDate)
          val _tmpTotalAmount: Double
          _tmpTotalAmount = _stmt.getDouble(_columnIndexOfTotalAmount)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpExpectedDeliveryDate: Long?
          if (_stmt.isNull(_columnIndexOfExpectedDeliveryDate)) {
            _tmpExpectedDeliveryDate = null
          } else {
            _tmpExpectedDeliveryDate = _stmt.getLong(_columnIndexOfExpectedDeliveryDate)
          }
          val _tmpRemarks: String
          _tmpRemarks = _stmt.getText(_columnIndexOfRemarks)
          val _tmpSyncStatus: String
          _tmpSyncStatus = _stmt.getText(_columnIndexOfSyncStatus)
          val _tmpErpReferenceId: String?
          if (_stmt.isNull(_columnIndexOfErpReferenceId)) {
            _tmpErpReferenceId = null
          } else {
            _tmpErpReferenceId = _stmt.getText(_columnIndexOfErpReferenceId)
          }
          _item =
              DistributorOrderEntity(_tmpId,_tmpOrderNumber,_tmpDistributorId,_tmpOrderDate,_tmpTotalAmount,_tmpStatus,_tmpExpectedDeliveryDate,_tmpRemarks,_tmpSyncStatus,_tmpErpReferenceId)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns retry rows whose time has come, oldest createdAt first. It only reads the queue: rows
   * stay queued until deleteRetry removes them or upsertRetry moves nextAttemptAt forward.
   */
  public override suspend fun getDueRetries(now: Long): List<MayaConnectRetryEntity> {
    // The boundary is inclusive. With now 1000, a row with nextAttemptAt 1000 is due, and one with
    // 1001 waits for a later call.
    val _sql: String = "SELECT * FROM maya_connect_retry_queue WHERE nextAttemptAt <= ? ORDER BY createdAt ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // now is bound as a Long in slot 1. It must use the same unit as the nextAttemptAt values
        // written by upsertRetry.
        _stmt.bindLong(_argIndex, now)
        val _columnIndexOfOrderId: Int = getColumnIndexOrThrow(_stmt, "orderId")
        val _columnIndexOfPayloadJson: Int = getColumnIndexOrThrow(_stmt, "payloadJson")
        val _columnIndexOfAttemptCount: Int = getColumnIndexOrThrow(_stmt, "attemptCount")
        val _columnIndexOfLastAttemptAt: Int = getColumnIndexOrThrow(_stmt, "lastAttemptAt")
        val _columnIndexOfNextAttemptAt: Int = getColumnIndexOrThrow(_stmt, "nextAttemptAt")
        val _columnIndexOfLastError: Int = getColumnIndexOrThrow(_stmt, "lastError")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<MayaConnectRetryEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: MayaConnectRetryEntity
          val _tmpOrderId: String
          _tmpOrderId = _stmt.getText(_columnIndexOfOrderId)
          val _tmpPayloadJson: String
          _tmpPayloadJson = _stmt.getText(_columnIndexOfPayloadJson)
          val _tmpAttemptCount: Int
          _tmpAttemptCount = _stmt.getLong(_columnIndexOfAttemptCount).toInt()
          val _tmpLastAttemptAt: Long?
          if (_stmt.isNull(_columnIndexOfLastAttemptAt)) {
            _tmpLastAttemptAt = null
          } else {
            _tmpLastAttemptAt = _stmt.getLong(_columnIndexOfLastAttemptAt)
          }
          val _tmpNextAttemptAt: Long
          _tmpNextAttemptAt = _stmt.getLong(_columnIndexOfNextAttemptAt)
          val _tmpLastError: String
          _tmpLastError = _stmt.getText(_columnIndexOfLastError)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item =
              MayaConnectRetryEntity(_tmpOrderId,_tmpPayloadJson,_tmpAttemptCount,_tmpLastAttemptAt,_tmpNextAttemptAt,_tmpLastError,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the number of queued retries and emits again on any write to the retry queue table,
   * including upserts that leave the count unchanged.
   */
  public override fun observeRetryCount(): Flow<Int> {
    val _sql: String = "SELECT COUNT(*) FROM maya_connect_retry_queue"
    return createFlow(__db, false, arrayOf("maya_connect_retry_queue")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT(*) always produces exactly one row, so the else branch returning 0 is a fallback
        // only.
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts every order row, read once. No filter is applied.
   */
  public override suspend fun getOrderCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM distributor_orders"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts the verification rows stored for one order. An unknown orderId gives 0.
   */
  public override suspend fun getInwardVerificationsCount(orderId: String): Int {
    val _sql: String = "SELECT COUNT(*) FROM maya_inward_verifications WHERE orderId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, orderId)
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The one-shot twin of getOrderItems with the identical query and mapping. The two must be
   * changed together to keep the Flow and list results consistent.
   */
  public override suspend fun getOrderItemDetailsList(orderId: String): List<OrderItemDetail> {
    val _sql: String = """
        |
        |        SELECT oi.id, oi.productId, p.name as productName, oi.orderedQuantity,
        |               oi.estimatedRate, oi.scheme, oi.netAmount
        |        FROM distributor_order_items oi
        |        INNER JOIN products p ON oi.productId = p.id
        |        WHERE oi.orderId = ?
        |    
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, orderId)
        val _result: MutableList<OrderItemDetail> = mutableListOf()
        while (_stmt.step()) {
          val _item: OrderItemDetail
          val _tmpId: String
          _tmpId = _stmt.getText(0)
          val _tmpProductId: String
          _tmpProductId = _stmt.getText(1)
          val _tmpProductName: String
          _tmpProductName = _stmt.getText(2)
          val _tmpOrderedQuantity: Int
          _tmpOrderedQuantity = _stmt.getLong(3).toInt()
          val _tmpEstimatedRate: Double
          _tmpEstimatedRate = _stmt.getDouble(4)
          val _tmpScheme: String
          _tmpScheme = _stmt.getText(5)
          val _tmpNetAmount: Double
          _tmpNetAmount = _stmt.getDouble(6)
          _item =
              OrderItemDetail(_tmpId,_tmpProductId,_tmpProductName,_tmpOrderedQuantity,_tmpEstimatedRate,_tmpScheme,_tmpNetAmount)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits one order's verification rows, rerunning on any change to the maya_inward_verifications
   * table.
   */
  public override fun getInwardVerificationsForOrder(orderId: String):
      Flow<List<MayaInwardVerificationEntity>> {
    // ORDER BY id sorts the text ids lexically, not numerically. For example id 10 sorts before id
    // 9, because the character 1 is lower than the character 9.
    val _sql: String = "SELECT * FROM maya_inward_verifications WHERE orderId = ? ORDER BY id"
    return createFlow(__db, false, arrayOf("maya_inward_verifications")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, orderId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOrderId: Int = getColumnIndexOrThrow(_stmt, "orderId")
        val _columnIndexOfSupplierId: Int = getColumnIndexOrThrow(_stmt, "supplierId")
        val _columnIndexOfInvoiceNumber: Int = getColumnIndexOrThrow(_stmt, "invoiceNumber")
        val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
        val _columnIndexOfProductName: Int = getColumnIndexOrThrow(_stmt, "productName")
        val _columnIndexOfOrderedQty: Int = getColumnIndexOrThrow(_stmt, "orderedQty")
        val _columnIndexOfInvoicedQty: Int = getColumnIndexOrThrow(_stmt, "invoicedQty")
        val _columnIndexOfReceivedQty: Int = getColumnIndexOrThrow(_stmt, "receivedQty")
        val _columnIndexOfInvoicedRate: Int = getColumnIndexOrThrow(_stmt, "invoicedRate")
        val _columnIndexOfAgreedRate: Int = getColumnIndexOrThrow(_stmt, "agreedRate")
        val _columnIndexOfDiscountPercent: Int = getColumnIndexOrThrow(_stmt, "discountPercent")
        val _columnIndexOfDiscountAmount: Int = getColumnIndexOrThrow(_stmt, "discountAmount")
        val _columnIndexOfGstRate: Int = getColumnIndexOrThrow(_stmt, "gstRate")
        val _columnIndexOfNetAmount: Int = getColumnIndexOrThrow(_stmt, "netAmount")
        val _columnIndexOfBatchNumber: Int = getColumnIndexOrThrow(_stmt, "batchNumber")
        val _columnIndexOfExpiryDate: Int = getColumnIndexOrThrow(_stmt, "expiryDate")
        val _columnIndexOfMrp: Int = getColumnIndexOrThrow(_stmt, "mrp")
        val _columnIndexOfFreeQty: Int = getColumnIndexOrThrow(_stmt, "freeQty")
        val _columnIndexOfBilledQty: Int = getColumnIndexOrThrow(_stmt, "billedQty")
        // isVerified is looked up by name like the other columns. It is then read as an integer
        // and turned into a Boolean below.
        val _columnIndexOfIsVerified: Int = getColumnIndexOrThrow(_stmt, "isVerified")
        val _columnIndexOfRemarks: Int = getColumnIndexOrThrow(_stmt, "remarks")
        val _result: MutableList<MayaInwardVerificationEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: MayaInwardVerificationEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOrderId: String
          _tmpOrderId = _stmt.getText(_columnIndexOfOrderId)
          val _tmpSupplierId: String
          _tmpSupplierId = _stmt.getText(_columnIndexOfSupplierId)
          val _tmpInvoiceNumber: String
          _tmpInvoiceNumber = _stmt.getText(_columnIndexOfInvoiceNumber)
          val _tmpProductId: String
          _tmpProductId = _stmt.getText(_columnIndexOfProductId)
          val _tmpProductName: String
          _tmpProductName = _stmt.getText(_columnIndexOfProductName)
          val _tmpOrderedQty: Int
          _tmpOrderedQty = _stmt.getLong(_columnIndexOfOrderedQty).toInt()
          val _tmpInvoicedQty: Int
          _tmpInvoicedQty = _stmt.getLong(_columnIndexOfInvoicedQty).toInt()
          val _tmpReceivedQty: Int
          _tmpReceivedQty = _stmt.getLong(_columnIndexOfReceivedQty).toInt()
          val _tmpInvoicedRate: Double
          _tmpInvoicedRate = _stmt.getDouble(_columnIndexOfInvoicedRate)
          val _tmpAgreedRate: Double
          _tmpAgreedRate = _stmt.getDouble(_columnIndexOfAgreedRate)
          val _tmpDiscountPercent: Double
          _tmpDiscountPercent = _stmt.getDouble(_columnIndexOfDiscountPercent)
          val _tmpDiscountAmount: Double
          _tmpDiscountAmount = _stmt.getDouble(_columnIndexOfDiscountAmount)
          val _tmpGstRate: Double
          _tmpGstRate = _stmt.getDouble(_columnIndexOfGstRate)
          val _tmpNetAmount: Double
          _tmpNetAmount = _stmt.getDouble(_columnIndexOfNetAmount)
          val _tmpBatchNumber: String
          _tmpBatchNumber = _stmt.getText(_columnIndexOfBatchNumber)
          val _tmpExpiryDate: String
          _tmpExpiryDate = _stmt.getText(_columnIndexOfExpiryDate)
          val _tmpMrp: Double
          _tmpMrp = _stmt.getDouble(_columnIndexOfMrp)
          val _tmpFreeQty: Int
          _tmpFreeQty = _stmt.getLong(_columnIndexOfFreeQty).toInt()
          val _tmpBilledQty: Int
          _tmpBilledQty = _stmt.getLong(_columnIndexOfBilledQty).toInt()
          val _tmpIsVerified: Boolean
          val _tmp: Int
          // The integer is read and compared with 0, so any nonzero stored value maps to true.
          // This mirrors the 1/0 encoding used by both writing adapters.
          _tmp = _stmt.getLong(_columnIndexOfIsVerified).toInt()
          _tmpIsVerified = _tmp != 0
          val _tmpRemarks: String
          _tmpRemarks = _stmt.getText(_columnIndexOfRemarks)
          // The 22 values are passed in the entity's constructor order, which here matches the
          // order of the column lookups above.
          _item =
              MayaInwardVerificationEntity(_tmpId,_tmpOrderId,_tmpSupplierId,_tmpInvoiceNumber,_tmpProductId,_tmpProductName,_tmpOrderedQty,_tmpInvoicedQty,_tmpReceivedQty,_tmpInvoicedRate,_tmpAgreedRate,_tmpDiscountPercent,_tmpDiscountAmount,_tmpGstRate,_tmpNetAmount,_tmpBatchNumber,_tmpExpiryDate,_tmpMrp,_tmpFreeQty,_tmpBilledQty,_tmpIsVerified,_tmpRemarks)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The one-shot twin of getInwardVerificationsForOrder, with the same query, ordering and
   * mapping. It runs read-only without a transaction.
   */
  public override suspend fun getInwardVerificationsForOrderList(orderId: String):
      List<MayaInwardVerificationEntity> {
    val _sql: String = "SELECT * FROM maya_inward_verifications WHERE orderId = ? ORDER BY id"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, orderId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOrderId: Int = getColumnIndexOrThrow(_stmt, "orderId")
        val _columnIndexOfSupplierId: Int = getColumnIndexOrThrow(_stmt, "supplierId")
        val _columnIndexOfInvoiceNumber: Int = getColumnIndexOrThrow(_stmt, "invoiceNumber")
        val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
        val _columnIndexOfProductName: Int = getColumnIndexOrThrow(_stmt, "productName")
        val _columnIndexOfOrderedQty: Int = getColumnIndexOrThrow(_stmt, "orderedQty")
        val _columnIndexOfInvoicedQty: Int = getColumnIndexOrThrow(_stmt, "invoicedQty")
        val _columnIndexOfReceivedQty: Int = getColumnIndexOrThrow(_stmt, "receivedQty")
        val _columnIndexOfInvoicedRate: Int = getColumnIndexOrThrow(_stmt, "invoicedRate")
        val _columnIndexOfAgreedRate: Int = getColumnIndexOrThrow(_stmt, "agreedRate")
        val _columnIndexOfDiscountPercent: Int = getColumnIndexOrThrow(_stmt, "discountPercent")
        val _columnIndexOfDiscountAmount: Int = getColumnIndexOrThrow(_stmt, "discountAmount")
        val _columnIndexOfGstRate: Int = getColumnIndexOrThrow(_stmt, "gstRate")
        val _columnIndexOfNetAmount: Int = getColumnIndexOrThrow(_stmt, "netAmount")
        val _columnIndexOfBatchNumber: Int = getColumnIndexOrThrow(_stmt, "batchNumber")
        val _columnIndexOfExpiryDate: Int = getColumnIndexOrThrow(_stmt, "expiryDate")
        val _columnIndexOfMrp: Int = getColumnIndexOrThrow(_stmt, "mrp")
        val _columnIndexOfFreeQty: Int = getColumnIndexOrThrow(_stmt, "freeQty")
        val _columnIndexOfBilledQty: Int = getColumnIndexOrThrow(_stmt, "billedQty")
        val _columnIndexOfIsVerified: Int = getColumnIndexOrThrow(_stmt, "isVerified")
        val _columnIndexOfRemarks: Int = getColumnIndexOrThrow(_stmt, "remarks")
        val _result: MutableList<MayaInwardVerificationEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: MayaInwardVerificationEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOrderId: String
          _tmpOrderId = _stmt.getText(_columnIndexOfOrderId)
          val _tmpSupplierId: String
          _tmpSupplierId = _stmt.getText(_columnIndexOfSupplierId)
          val _tmpInvoiceNumber: String
          _tmpInvoiceNumber = _stmt.getText(_columnIndexOfInvoiceNumber)
          val _tmpProductId: String
          _tmpProductId = _stmt.getText(_columnIndexOfProductId)
          val _tmpProductName: String
          _tmpProductName = _stmt.getText(_columnIndexOfProductName)
          val _tmpOrderedQty: Int
          _tmpOrderedQty = _stmt.getLong(_columnIndexOfOrderedQty).toInt()
          val _tmpInvoicedQty: Int
          _tmpInvoicedQty = _stmt.getLong(_columnIndexOfInvoicedQty).toInt()
          val _tmpReceivedQty: Int
          _tmpReceivedQty = _stmt.getLong(_columnIndexOfReceivedQty).toInt()
          val _tmpInvoicedRate: Double
          _tmpInvoicedRate = _stmt.getDouble(_columnIndexOfInvoicedRate)
          val _tmpAgreedRate: Double
          _tmpAgreedRate = _stmt.getDouble(_columnIndexOfAgreedRate)
          val _tmpDiscountPercent: Double
          _tmpDiscountPercent = _stmt.getDouble(_columnIndexOfDiscountPercent)
          val _tmpDiscountAmount: Double
          _tmpDiscountAmount = _stmt.getDouble(_columnIndexOfDiscountAmount)
          val _tmpGstRate: Double
          _tmpGstRate = _stmt.getDouble(_columnIndexOfGstRate)
          val _tmpNetAmount: Double
          _tmpNetAmount = _stmt.getDouble(_columnIndexOfNetAmount)
          val _tmpBatchNumber: String
          _tmpBatchNumber = _stmt.getText(_columnIndexOfBatchNumber)
          val _tmpExpiryDate: String
          _tmpExpiryDate = _stmt.getText(_columnIndexOfExpiryDate)
          val _tmpMrp: Double
          _tmpMrp = _stmt.getDouble(_columnIndexOfMrp)
          val _tmpFreeQty: Int
          _tmpFreeQty = _stmt.getLong(_columnIndexOfFreeQty).toInt()
          val _tmpBilledQty: Int
          _tmpBilledQty = _stmt.getLong(_columnIndexOfBilledQty).toInt()
          val _tmpIsVerified: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsVerified).toInt()
          _tmpIsVerified = _tmp != 0
          val _tmpRemarks: String
          _tmpRemarks = _stmt.getText(_columnIndexOfRemarks)
          _item =
              MayaInwardVerificationEntity(_tmpId,_tmpOrderId,_tmpSupplierId,_tmpInvoiceNumber,_tmpProductId,_tmpProductName,_tmpOrderedQty,_tmpInvoicedQty,_tmpReceivedQty,_tmpInvoicedRate,_tmpAgreedRate,_tmpDiscountPercent,_tmpDiscountAmount,_tmpGstRate,_tmpNetAmount,_tmpBatchNumber,_tmpExpiryDate,_tmpMrp,_tmpFreeQty,_tmpBilledQty,_tmpIsVerified,_tmpRemarks)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the invoice stored for an order, or null. LIMIT 1 has no ORDER BY, so if several
   * invoices share an orderId, SQL does not define which one is returned.
   */
  public override fun getInvoiceForOrder(orderId: String): Flow<MayaConnectInvoiceEntity?> {
    val _sql: String = "SELECT * FROM maya_connect_invoices WHERE orderId = ? LIMIT 1"
    // Only maya_connect_invoices is observed. A decision written by updateInvoiceDecision or a
    // header change from updateInvoiceHeader triggers a new emission.
    return createFlow(__db, false, arrayOf("maya_connect_invoices")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, orderId)
        val _columnIndexOfDocumentId: Int = getColumnIndexOrThrow(_stmt, "documentId")
        val _columnIndexOfOrderId: Int = getColumnIndexOrThrow(_stmt, "orderId")
        val _columnIndexOfSupplierId: Int = getColumnIndexOrThrow(_stmt, "supplierId")
        val _columnIndexOfInvoiceId: Int = getColumnIndexOrThrow(_stmt, "invoiceId")
        val _columnIndexOfInvoiceNumber: Int = getColumnIndexOrThrow(_stmt, "invoiceNumber")
        val _columnIndexOfInvoiceDate: Int = getColumnIndexOrThrow(_stmt, "invoiceDate")
        val _columnIndexOfSourcePoReference: Int = getColumnIndexOrThrow(_stmt,
            "sourcePoReference")
        val _columnIndexOfSourceCloudDocumentId: Int = getColumnIndexOrThrow(_stmt,
            "sourceCloudDocumentId")
        val _columnIndexOfTotalAmount: Int = getColumnIndexOrThrow(_stmt, "totalAmount")
        val _columnIndexOfContentSha256: Int = getColumnIndexOrThrow(_stmt, "contentSha256")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfReceivedAt: Int = getColumnIndexOrThrow(_stmt, "receivedAt")
        val _columnIndexOfDecidedAt: Int = getColumnIndexOrThrow(_stmt, "decidedAt")
        val _columnIndexOfDecisionReason: Int = getColumnIndexOrThrow(_stmt, "decisionReason")
        val _result: MayaConnectInvoiceEntity?
        if (_stmt.step()) {
          val _tmpDocumentId: String
          _tmpDocumentId = _stmt.getText(_columnIndexOfDocumentId)
          val _tmpOrderId: String
          _tmpOrderId = _stmt.getText(_columnIndexOfOrderId)
          val _tmpSupplierId: String
          _tmpSupplierId = _stmt.getText(_columnIndexOfSupplierId)
          val _tmpInvoiceId: String
          _tmpInvoiceId = _stmt.getText(_columnIndexOfInvoiceId)
          val _tmpInvoiceNumber: String
          _tmpInvoiceNumber = _stmt.getText(_columnIndexOfInvoiceNumber)
          val _tmpInvoiceDate: String
          _tmpInvoiceDate = _stmt.getText(_columnIndexOfInvoiceDate)
          val _tmpSourcePoReference: String
          _tmpSourcePoReference = _stmt.getText(_columnIndexOfSourcePoReference)
          val _tmpSourceCloudDocumentId: String?
          if (_stmt.isNull(_columnIndexOfSourceCloudDocumentId)) {
            _tmpSourceCloudDocumentId = null
          } else {
            _tmpSourceCloudDocumentId = _stmt.getText(_columnIndexOfSourceCloudDocumentId)
          }
          val _tmpTotalAmount: Double
          _tmpTotalAmount = _stmt.getDouble(_columnIndexOfTotalAmount)
          val _tmpContentSha256: String
          _tmpContentSha256 = _stmt.getText(_columnIndexOfContentSha256)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpReceivedAt: Long
          _tmpReceivedAt = _stmt.getLong(_columnIndexOfReceivedAt)
          val _tmpDecidedAt: Long?
          if (_stmt.isNull(_columnIndexOfDecidedAt)) {
            _tmpDecidedAt = null
          } else {
            _tmpDecidedAt = _stmt.getLong(_columnIndexOfDecidedAt)
          }
          val _tmpDecisionReason: String
          _tmpDecisionReason = _stmt.getText(_columnIndexOfDecisionReason)
          _result =
              MayaConnectInvoiceEntity(_tmpDocumentId,_tmpOrderId,_tmpSupplierId,_tmpInvoiceId,_tmpInvoiceNumber,_tmpInvoiceDate,_tmpSourcePoReference,_tmpSourceCloudDocumentId,_tmpTotalAmount,_tmpContentSha256,_tmpStatus,_tmpReceivedAt,_tmpDecidedAt,_tmpDecisionReason)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The one-shot twin of getInvoiceForOrder, with the same LIMIT 1 and no defined choice among
   * several invoices for the order.
   */
  public override suspend fun getInvoiceForOrderOnce(orderId: String): MayaConnectInvoiceEntity? {
    val _sql: String = "SELECT * FROM maya_connect_invoices WHERE orderId = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, orderId)
        val _columnIndexOfDocumentId: Int = getColumnIndexOrThrow(_stmt, "documentId")
        val _columnIndexOfOrderId: Int = getColumnIndexOrThrow(_stmt, "orderId")
        val _columnIndexOfSupplierId: Int = getColumnIndexOrThrow(_stmt, "supplierId")
        val _columnIndexOfInvoiceId: Int = getColumnIndexOrThrow(_stmt, "invoiceId")
        val _columnIndexOfInvoiceNumber: Int = getColumnIndexOrThrow(_stmt, "invoiceNumber")
        val _columnIndexOfInvoiceDate: Int = getColumnIndexOrThrow(_stmt, "invoiceDate")
        val _columnIndexOfSourcePoReference: Int = getColumnIndexOrThrow(_stmt,
            "sourcePoReference")
        val _columnIndexOfSourceCloudDocumentId: Int = getColumnIndexOrThrow(_stmt,
            "sourceCloudDocumentId")
        val _columnIndexOfTotalAmount: Int = getColumnIndexOrThrow(_stmt, "totalAmount")
        val _columnIndexOfContentSha256: Int = getColumnIndexOrThrow(_stmt, "contentSha256")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfReceivedAt: Int = getColumnIndexOrThrow(_stmt, "receivedAt")
        val _columnIndexOfDecidedAt: Int = getColumnIndexOrThrow(_stmt, "decidedAt")
        val _columnIndexOfDecisionReason: Int = getColumnIndexOrThrow(_stmt, "decisionReason")
        val _result: MayaConnectInvoiceEntity?
        if (_stmt.step()) {
          val _tmpDocumentId: String
          _tmpDocumentId = _stmt.getText(_columnIndexOfDocumentId)
          val _tmpOrderId: String
          _tmpOrderId = _stmt.getText(_columnIndexOfOrderId)
          val _tmpSupplierId: String
          _tmpSupplierId = _stmt.getText(_columnIndexOfSupplierId)
          val _tmpInvoiceId: String
          _tmpInvoiceId = _stmt.getText(_columnIndexOfInvoiceId)
          val _tmpInvoiceNumber: String
          _tmpInvoiceNumber = _stmt.getText(_columnIndexOfInvoiceNumber)
          val _tmpInvoiceDate: String
          _tmpInvoiceDate = _stmt.getText(_columnIndexOfInvoiceDate)
          val _tmpSourcePoReference: String
          _tmpSourcePoReference = _stmt.getText(_columnIndexOfSourcePoReference)
          val _tmpSourceCloudDocumentId: String?
          if (_stmt.isNull(_columnIndexOfSourceCloudDocumentId)) {
            _tmpSourceCloudDocumentId = null
          } else {
            _tmpSourceCloudDocumentId = _stmt.getText(_columnIndexOfSourceCloudDocumentId)
          }
          val _tmpTotalAmount: Double
          _tmpTotalAmount = _stmt.getDouble(_columnIndexOfTotalAmount)
          val _tmpContentSha256: String
          _tmpContentSha256 = _stmt.getText(_columnIndexOfContentSha256)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpReceivedAt: Long
          _tmpReceivedAt = _stmt.getLong(_columnIndexOfReceivedAt)
          val _tmpDecidedAt: Long?
          if (_stmt.isNull(_columnIndexOfDecidedAt)) {
            _tmpDecidedAt = null
          } else {
            _tmpDecidedAt = _stmt.getLong(_columnIndexOfDecidedAt)
          }
          val _tmpDecisionReason: String
          _tmpDecisionReason = _stmt.getText(_columnIndexOfDecisionReason)
          _result =
              MayaConnectInvoiceEntity(_tmpDocumentId,_tmpOrderId,_tmpSupplierId,_tmpInvoiceId,_tmpInvoiceNumber,_tmpInvoiceDate,_tmpSourcePoReference,_tmpSourceCloudDocumentId,_tmpTotalAmount,_tmpContentSha256,_tmpStatus,_tmpReceivedAt,_tmpDecidedAt,_tmpDecisionReason)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Finds an order matching an invoice, either by ERP reference or by order number. LIMIT 1 has no
   * ORDER BY, so if one order matches the reference and another matches the number, SQL does not
   * define which is returned.
   */
  public override suspend fun findOrderForInvoice(reference: String?, orderNumber: String):
      DistributorOrderEntity? {
    val _sql: String = "SELECT * FROM distributor_orders WHERE erpReferenceId = ? OR orderNumber = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // A null reference is bound as SQL NULL. The comparison erpReferenceId = NULL is never
        // true in SQL, so the match then rests on orderNumber alone. For example, reference null
        // with number N7 finds only the order numbered N7.
        if (reference == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, reference)
        }
        // orderNumber always fills slot 2 and is never null.
        _argIndex = 2
        _stmt.bindText(_argIndex, orderNumber)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOrderNumber: Int = getColumnIndexOrThrow(_stmt, "orderNumber")
        val _columnIndexOfDistributorId: Int = getColumnIndexOrThrow(_stmt, "distributorId")
        val _columnIndexOfOrderDate: Int = getColumnIndexOrThrow(_stmt, "orderDate")
        val _columnIndexOfTotalAmount: Int = getColumnIndexOrThrow(_stmt, "totalAmount")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfExpectedDeliveryDate: Int = getColumnIndexOrThrow(_stmt,
            "expectedDeliveryDate")
        val _columnIndexOfRemarks: Int = getColumnIndexOrThrow(_stmt, "remarks")
        val _columnIndexOfSyncStatus: Int = getColumnIndexOrThrow(_stmt, "syncStatus")
        val _columnIndexOfErpReferenceId: Int = getColumnIndexOrThrow(_stmt, "erpReferenceId")
        val _result: DistributorOrderEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpOrderNumber: String
          _tmpOrderNumber = _stmt.getText(_columnIndexOfOrderNumber)
          val _tmpDistributorId: String
          _tmpDistributorId = _stmt.getText(_columnIndexOfDistributorId)
          val _tmpOrderDate: Long
          _tmpOrderDate = _stmt.getLong(_columnIndexOfOrderDate)
          val _tmpTotalAmount: Double
          _tmpTotalAmount = _stmt.getDouble(_columnIndexOfTotalAmount)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpExpectedDeliveryDate: Long?
          if (_stmt.isNull(_columnIndexOfExpectedDeliveryDate)) {
            _tmpExpectedDeliveryDate = null
          } else {
            _tmpExpectedDeliveryDate = _stmt.getLong(_columnIndexOfExpectedDeliveryDate)
          }
          val _tmpRemarks: String
          _tmpRemarks = _stmt.getText(_columnIndexOfRemarks)
          val _tmpSyncStatus: String
          _tmpSyncStatus = _stmt.getText(_columnIndexOfSyncStatus)
          val _tmpErpReferenceId: String?
          if (_stmt.isNull(_columnIndexOfErpReferenceId)) {
            _tmpErpReferenceId = null
          } else {
            _tmpErpReferenceId = _stmt.getText(_columnIndexOfErpReferenceId)
          }
          _result =
              DistributorOrderEntity(_tmpId,_tmpOrderNumber,_tmpDistributorId,_tmpOrderDate,_tmpTotalAmount,_tmpStatus,_tmpExpectedDeliveryDate,_tmpRemarks,_tmpSyncStatus,_tmpErpReferenceId)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets status, sync status and ERP reference on one order, using an inline statement rather than
   * an adapter.
   */
  public override suspend fun updateOrderSync(
    orderId: String,
    status: String,
    syncStatus: String,
    referenceId: String?,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE distributor_orders SET status = ?, syncStatus = ?, erpReferenceId = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, status)
      _argIndex = 2
      _stmt.bindText(_argIndex, syncStatus)
      _argIndex = 3
      // A null referenceId writes SQL NULL and clears any stored erpReferenceId, which removes the
      // order from getTrackableOrders.
      if (referenceId == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, referenceId)
      }
      _argIndex = 4
      _stmt.bindText(_argIndex, orderId)
      // A single step executes the UPDATE. The affected-row count is not read, so an unknown
      // orderId changes nothing without error.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * The same as updateOrderSync but also overwrites totalAmount. The five parameters fill slots 1
   * to 5, with orderId last for the WHERE clause.
   */
  public override suspend fun updateOrderSyncWithAmount(
    orderId: String,
    status: String,
    syncStatus: String,
    referenceId: String?,
    totalAmount: Double,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE distributor_orders SET status = ?, syncStatus = ?, erpReferenceId = ?, totalAmount = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, status)
      _argIndex = 2
      _stmt.bindText(_argIndex, syncStatus)
      _argIndex = 3
      if (referenceId == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, referenceId)
      }
      _argIndex = 4
      // totalAmount is bound as a double in slot 4, just before the WHERE id in slot 5.
      _stmt.bindDouble(_argIndex, totalAmount)
      _argIndex = 5
      _stmt.bindText(_argIndex, orderId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removes the queued retry for an order. If no row exists, nothing happens and no error is
   * raised.
   */
  public override suspend fun deleteRetry(orderId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM maya_connect_retry_queue WHERE orderId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, orderId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Rewrites invoiceNumber and invoiceDate on every invoice row with this orderId, not on a single
   * document.
   */
  public override suspend fun updateInvoiceHeader(
    orderId: String,
    invoiceNumber: String,
    invoiceDate: String,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE maya_connect_invoices SET invoiceNumber = ?, invoiceDate = ? WHERE orderId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, invoiceNumber)
      _argIndex = 2
      _stmt.bindText(_argIndex, invoiceDate)
      _argIndex = 3
      // orderId fills slot 3, the WHERE clause. With no matching invoice, the statement updates
      // zero rows.
      _stmt.bindText(_argIndex, orderId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Records a decision on one invoice, matched by documentId. It sets status, decidedAt and
   * decisionReason together, and an unknown documentId is a silent no-op.
   */
  public override suspend fun updateInvoiceDecision(
    documentId: String,
    status: String,
    decidedAt: Long,
    reason: String,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE maya_connect_invoices SET status = ?, decidedAt = ?, decisionReason = ? WHERE documentId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, status)
      _argIndex = 2
      // decidedAt is always bound as a non-null Long here. After this call, readers see a
      // decidedAt value instead of null.
      _stmt.bindLong(_argIndex, decidedAt)
      _argIndex = 3
      _stmt.bindText(_argIndex, reason)
      _argIndex = 4
      _stmt.bindText(_argIndex, documentId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Deletes only invoices of this order whose documentId begins with LAN: and whose status is
   * exactly RECEIVED. Rows already moved to another status by updateInvoiceDecision are kept.
   */
  public override suspend fun deletePendingLanInvoices(orderId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM maya_connect_invoices WHERE orderId = ? AND documentId LIKE 'LAN:%' AND status = 'RECEIVED'"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, orderId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removes every verification row for the order in one statement. Combined with
   * insertInwardVerifications, this lets a caller replace an order's verification set.
   */
  public override suspend fun deleteInwardVerifications(orderId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM maya_inward_verifications WHERE orderId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, orderId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * The companion exposes the list of type converter classes this DAO needs.
   */
  public companion object {
    /**
     * The list is empty because every field maps directly to text, integer or real columns, with
     * the Boolean handled inline as 1 or 0.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
