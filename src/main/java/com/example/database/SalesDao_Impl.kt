/*
 * Stores and reads sales invoices, their line items and customer ledger entries in a Room SQLite
 * database, and keeps a single invoice sequence value. Writes go through prebuilt insert and
 * update adapters, or through short prepared statements. Each write runs inside a transaction
 * opened by performSuspending. Reads either suspend once and return a snapshot, or return a Flow
 * from createFlow that runs the query again when the listed tables change. Deleting an invoice,
 * its items and its ledger rows takes three separate calls, and each call runs in its own
 * transaction.
 */
package com.example.database

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Implements SalesDao over one RoomDatabase, held in __db, which every method passes to
 * performSuspending or createFlow to get a connection. The adapters are built once per instance
 * and reused by every call. Each query method prepares its own statement and closes it in a
 * finally block or a use block, so the statement is released even when reading a row throws.
 */
@Suppress("UNCHECKED_CAST")
public class SalesDao_Impl(
  private val __db: RoomDatabase,
) : SalesDao {
  /**
   * Turns a SalesInvoiceEntity into one row of sales_invoices. insertInvoice uses it inside a
   * write transaction.
   */
  private val __insertAdapterOfSalesInvoiceEntity: EntityInsertAdapter<SalesInvoiceEntity> =
      object : EntityInsertAdapter<SalesInvoiceEntity>() {
    // INSERT OR ABORT makes a constraint conflict, such as a duplicate primary key, end the
    // statement with an exception instead of replacing or skipping the row. The twelve
    // placeholders follow the column list in order.
    override fun createQuery(): String =
        "INSERT OR ABORT INTO `sales_invoices` (`id`,`customerId`,`invoiceNumber`,`invoiceDate`,`salesType`,`subTotal`,`billDiscount`,`taxAmount`,`roundOff`,`netAmount`,`status`,`invoiceNumberKey`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"

    // Bind positions are 1-based and must match the column order in createQuery. Adding a column
    // means adding it to both the SQL and this method at the same index.
    override fun bind(statement: SQLiteStatement, entity: SalesInvoiceEntity) {
      statement.bindText(1, entity.id)
      statement.bindText(2, entity.customerId)
      statement.bindText(3, entity.invoiceNumber)
      statement.bindLong(4, entity.invoiceDate)
      statement.bindText(5, entity.salesType)
      statement.bindDouble(6, entity.subTotal)
      statement.bindDouble(7, entity.billDiscount)
      statement.bindDouble(8, entity.taxAmount)
      statement.bindDouble(9, entity.roundOff)
      statement.bindDouble(10, entity.netAmount)
      statement.bindText(11, entity.status)
      // invoiceNumberKey is the only nullable invoice column here, so a null is bound as SQL NULL.
      // unresolvedLegacyNumbers counts exactly these rows.
      val _tmpInvoiceNumberKey: String? = entity.invoiceNumberKey
      if (_tmpInvoiceNumberKey == null) {
        statement.bindNull(12)
      } else {
        statement.bindText(12, _tmpInvoiceNumberKey)
      }
    }
  }

  /**
   * Turns each SalesItemEntity into one row of sales_items. insertInvoiceItems passes it a whole
   * list.
   */
  private val __insertAdapterOfSalesItemEntity: EntityInsertAdapter<SalesItemEntity> =
      object : EntityInsertAdapter<SalesItemEntity>() {
    // Sixteen columns and sixteen placeholders, bound in the same order by bind below.
    override fun createQuery(): String =
        "INSERT OR ABORT INTO `sales_items` (`id`,`invoiceId`,`productId`,`batchId`,`quantity`,`freeQuantity`,`mrp`,`salesRate`,`discountPercent`,`gstPercent`,`netAmount`,`h1DoctorId`,`h1PrescriptionNo`,`h1PrescriptionDate`,`h1PrescriptionPhotoUri`,`costPerUnit`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    override fun bind(statement: SQLiteStatement, entity: SalesItemEntity) {
      statement.bindText(1, entity.id)
      statement.bindText(2, entity.invoiceId)
      statement.bindText(3, entity.productId)
      statement.bindText(4, entity.batchId)
      // SQLite stores integers as 64-bit values, so the Int quantities are widened to Long for
      // binding. They are narrowed back with toInt when read.
      statement.bindLong(5, entity.quantity.toLong())
      statement.bindLong(6, entity.freeQuantity.toLong())
      statement.bindDouble(7, entity.mrp)
      statement.bindDouble(8, entity.salesRate)
      statement.bindDouble(9, entity.discountPercent)
      statement.bindDouble(10, entity.gstPercent)
      statement.bindDouble(11, entity.netAmount)
      // h1DoctorId and h1PrescriptionDate are the nullable item fields, and each becomes SQL NULL
      // when absent. h1PrescriptionNo and h1PrescriptionPhotoUri are bound as non-null text.
      val _tmpH1DoctorId: String? = entity.h1DoctorId
      if (_tmpH1DoctorId == null) {
        statement.bindNull(12)
      } else {
        statement.bindText(12, _tmpH1DoctorId)
      }
      statement.bindText(13, entity.h1PrescriptionNo)
      // The date is a nullable Long, so zero is stored as 0 and only a real null becomes NULL.
      val _tmpH1PrescriptionDate: Long? = entity.h1PrescriptionDate
      if (_tmpH1PrescriptionDate == null) {
        statement.bindNull(14)
      } else {
        statement.bindLong(14, _tmpH1PrescriptionDate)
      }
      statement.bindText(15, entity.h1PrescriptionPhotoUri)
      statement.bindDouble(16, entity.costPerUnit)
    }
  }

  /**
   * Writes one customer_ledger row. debit and credit are stored as separate columns, and
   * getCustomerBalance subtracts their sums.
   */
  private val __insertAdapterOfCustomerLedgerEntity: EntityInsertAdapter<CustomerLedgerEntity> =
      object : EntityInsertAdapter<CustomerLedgerEntity>() {
    override fun createQuery(): String =
        "INSERT OR ABORT INTO `customer_ledger` (`id`,`customerId`,`date`,`type`,`referenceId`,`debit`,`credit`) VALUES (?,?,?,?,?,?,?)"

    override fun bind(statement: SQLiteStatement, entity: CustomerLedgerEntity) {
      statement.bindText(1, entity.id)
      statement.bindText(2, entity.customerId)
      statement.bindLong(3, entity.date)
      statement.bindText(4, entity.type)
      statement.bindText(5, entity.referenceId)
      statement.bindDouble(6, entity.debit)
      statement.bindDouble(7, entity.credit)
    }
  }

  /**
   * Updates an existing invoice row, matched by its id.
   */
  private val __updateAdapterOfSalesInvoiceEntity: EntityDeleteOrUpdateAdapter<SalesInvoiceEntity> =
      object : EntityDeleteOrUpdateAdapter<SalesInvoiceEntity>() {
    // id appears both in SET and in WHERE. Both take entity.id, so the primary key is rewritten
    // with its own value and cannot be changed through this adapter. If no row has that id,
    // nothing changes and no error is raised.
    override fun createQuery(): String =
        "UPDATE OR ABORT `sales_invoices` SET `id` = ?,`customerId` = ?,`invoiceNumber` = ?,`invoiceDate` = ?,`salesType` = ?,`subTotal` = ?,`billDiscount` = ?,`taxAmount` = ?,`roundOff` = ?,`netAmount` = ?,`status` = ?,`invoiceNumberKey` = ? WHERE `id` = ?"

    override fun bind(statement: SQLiteStatement, entity: SalesInvoiceEntity) {
      // Positions 1 to 12 repeat the insert binding exactly. Only position 13, the WHERE key, is
      // extra.
      statement.bindText(1, entity.id)
      statement.bindText(2, entity.customerId)
      statement.bindText(3, entity.invoiceNumber)
      statement.bindLong(4, entity.invoiceDate)
      statement.bindText(5, entity.salesType)
      statement.bindDouble(6, entity.subTotal)
      statement.bindDouble(7, entity.billDiscount)
      statement.bindDouble(8, entity.taxAmount)
      statement.bindDouble(9, entity.roundOff)
      statement.bindDouble(10, entity.netAmount)
      statement.bindText(11, entity.status)
      // Writing null here clears the stored key back to NULL, which puts the invoice back into the
      // unresolvedLegacyNumbers count.
      val _tmpInvoiceNumberKey: String? = entity.invoiceNumberKey
      if (_tmpInvoiceNumberKey == null) {
        statement.bindNull(12)
      } else {
        statement.bindText(12, _tmpInvoiceNumberKey)
      }
      // WHERE clause key
      statement.bindText(13, entity.id)
    }
  }

  /**
   * The arguments false and true ask for a writable connection inside a transaction. A conflict
   * makes the insert throw, and the exception leaves this call.
   */
  public override suspend fun insertInvoice(invoice: SalesInvoiceEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSalesInvoiceEntity.insert(_connection, invoice)
  }

  /**
   * Each item in the list is inserted with the same statement, all inside one transaction. If any
   * item conflicts, the exception ends the transaction block, so the rows inserted earlier in this
   * call are not kept. An empty list runs no insert.
   */
  public override suspend fun insertInvoiceItems(items: List<SalesItemEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSalesItemEntity.insert(_connection, items)
  }

  /**
   * Adds one ledger row. This call is not tied to insertInvoice's transaction, so a caller that
   * needs both to succeed together has to group them itself.
   */
  public override suspend fun insertCustomerLedger(ledger: CustomerLedgerEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCustomerLedgerEntity.insert(_connection, ledger)
  }

  /**
   * handle returns the number of changed rows, but that count is dropped here. Callers cannot tell
   * whether any row matched.
   */
  public override suspend fun updateInvoice(invoice: SalesInvoiceEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfSalesInvoiceEntity.handle(_connection, invoice)
  }

  /**
   * Returns the invoiceNumber of every invoice in the order the database yields them. There is no
   * ORDER BY, and repeated numbers are not removed. An empty table gives an empty list.
   */
  public override suspend fun getInvoiceNumbers(): List<String> {
    val _sql: String = "SELECT invoiceNumber FROM sales_invoices"
    // The arguments true and false ask for a read-only connection without a transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<String> = mutableListOf()
        // step returns true once for each result row and false after the last one. Column 0 is the
        // only selected column.
        while (_stmt.step()) {
          val _item: String
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reads the single counter row that setSequence writes under id 1.
   */
  public override suspend fun getSequence(): Long? {
    val _sql: String = "SELECT value FROM invoice_sequence WHERE id = 1"
    // Each call reads in its own connection scope, with no transaction shared with setSequence. A
    // read followed by a write is therefore two separate database steps.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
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
        _stmt.close()
      }
    }
  }

  /**
   * Returns a Flow that emits the full invoice list when collected and emits it again whenever
   * sales_invoices or customers change.
   */
  public override fun getAllInvoices(): Flow<List<SalesInvoiceWithCustomer>> {
    // The INNER JOIN drops any invoice whose customerId has no matching customers row. ORDER BY
    // invoiceDate DESC puts the largest stored date first.
    val _sql: String = "\n        SELECT s.id, s.invoiceNumber, s.invoiceDate, s.netAmount, s.status, c.name as customerName \n        FROM sales_invoices s \n        INNER JOIN customers c ON s.customerId = c.id \n        ORDER BY s.invoiceDate DESC\n    "
    // The table array tells Room which tables to watch. A change to a table missing from this list
    // would not refresh the Flow, even if it affected the query result.
    return createFlow(__db, false, arrayOf("sales_invoices", "customers")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<SalesInvoiceWithCustomer> = mutableListOf()
        // Columns are read by position, 0 to 5, in the order of the SELECT list. Reordering the
        // SELECT means changing these indices too.
        while (_stmt.step()) {
          val _item: SalesInvoiceWithCustomer
          val _tmpId: String
          _tmpId = _stmt.getText(0)
          val _tmpInvoiceNumber: String
          _tmpInvoiceNumber = _stmt.getText(1)
          val _tmpInvoiceDate: Long
          _tmpInvoiceDate = _stmt.getLong(2)
          val _tmpNetAmount: Double
          _tmpNetAmount = _stmt.getDouble(3)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(4)
          val _tmpCustomerName: String
          _tmpCustomerName = _stmt.getText(5)
          // The constructor arguments are passed by position, so they must stay in the order
          // SalesInvoiceWithCustomer declares them.
          _item = SalesInvoiceWithCustomer(_tmpId,_tmpInvoiceNumber,_tmpInvoiceDate,_tmpNetAmount,_tmpStatus,_tmpCustomerName)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the raw item rows of one invoice, matched by invoiceId. Unknown ids give an empty
   * list.
   */
  public override suspend fun getInvoiceItems(invoiceId: String): List<SalesItemEntity> {
    val _sql: String = "SELECT * FROM sales_items WHERE invoiceId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // _argIndex is the 1-based placeholder position. Here there is a single placeholder.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, invoiceId)
        // SELECT * gives no fixed column order, so each index is looked up by name once before the
        // loop. getColumnIndexOrThrow throws if the table lacks the column, which shows up as soon
        // as the query runs rather than as a wrong value.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfInvoiceId: Int = getColumnIndexOrThrow(_stmt, "invoiceId")
        val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
        val _columnIndexOfBatchId: Int = getColumnIndexOrThrow(_stmt, "batchId")
        val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
        val _columnIndexOfFreeQuantity: Int = getColumnIndexOrThrow(_stmt, "freeQuantity")
        val _columnIndexOfMrp: Int = getColumnIndexOrThrow(_stmt, "mrp")
        val _columnIndexOfSalesRate: Int = getColumnIndexOrThrow(_stmt, "salesRate")
        val _columnIndexOfDiscountPercent: Int = getColumnIndexOrThrow(_stmt, "discountPercent")
        val _columnIndexOfGstPercent: Int = getColumnIndexOrThrow(_stmt, "gstPercent")
        val _columnIndexOfNetAmount: Int = getColumnIndexOrThrow(_stmt, "netAmount")
        val _columnIndexOfH1DoctorId: Int = getColumnIndexOrThrow(_stmt, "h1DoctorId")
        val _columnIndexOfH1PrescriptionNo: Int = getColumnIndexOrThrow(_stmt, "h1PrescriptionNo")
        val _columnIndexOfH1PrescriptionDate: Int = getColumnIndexOrThrow(_stmt, "h1PrescriptionDate")
        val _columnIndexOfH1PrescriptionPhotoUri: Int = getColumnIndexOrThrow(_stmt,
            "h1PrescriptionPhotoUri")
        val _columnIndexOfCostPerUnit: Int = getColumnIndexOrThrow(_stmt, "costPerUnit")
        val _result: MutableList<SalesItemEntity> = mutableListOf()
        // Each row becomes one SalesItemEntity, with values read through the indices found above.
        while (_stmt.step()) {
          val _item: SalesItemEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpInvoiceId: String
          _tmpInvoiceId = _stmt.getText(_columnIndexOfInvoiceId)
          val _tmpProductId: String
          _tmpProductId = _stmt.getText(_columnIndexOfProductId)
          val _tmpBatchId: String
          _tmpBatchId = _stmt.getText(_columnIndexOfBatchId)
          val _tmpQuantity: Int
          // toInt keeps only the low 32 bits of the stored Long. A stored 4294967297 would
          // therefore read back as 1. Values inside the Int range round-trip unchanged.
          _tmpQuantity = _stmt.getLong(_columnIndexOfQuantity).toInt()
          val _tmpFreeQuantity: Int
          _tmpFreeQuantity = _stmt.getLong(_columnIndexOfFreeQuantity).toInt()
          val _tmpMrp: Double
          _tmpMrp = _stmt.getDouble(_columnIndexOfMrp)
          val _tmpSalesRate: Double
          _tmpSalesRate = _stmt.getDouble(_columnIndexOfSalesRate)
          val _tmpDiscountPercent: Double
          _tmpDiscountPercent = _stmt.getDouble(_columnIndexOfDiscountPercent)
          val _tmpGstPercent: Double
          _tmpGstPercent = _stmt.getDouble(_columnIndexOfGstPercent)
          val _tmpNetAmount: Double
          _tmpNetAmount = _stmt.getDouble(_columnIndexOfNetAmount)
          // isNull is checked before reading, because nullable columns must map to Kotlin null
          // rather than to a default text or number.
          val _tmpH1DoctorId: String?
          if (_stmt.isNull(_columnIndexOfH1DoctorId)) {
            _tmpH1DoctorId = null
          } else {
            _tmpH1DoctorId = _stmt.getText(_columnIndexOfH1DoctorId)
          }
          val _tmpH1PrescriptionNo: String
          _tmpH1PrescriptionNo = _stmt.getText(_columnIndexOfH1PrescriptionNo)
          val _tmpH1PrescriptionDate: Long?
          if (_stmt.isNull(_columnIndexOfH1PrescriptionDate)) {
            _tmpH1PrescriptionDate = null
          } else {
            _tmpH1PrescriptionDate = _stmt.getLong(_columnIndexOfH1PrescriptionDate)
          }
          val _tmpH1PrescriptionPhotoUri: String
          _tmpH1PrescriptionPhotoUri = _stmt.getText(_columnIndexOfH1PrescriptionPhotoUri)
          val _tmpCostPerUnit: Double
          _tmpCostPerUnit = _stmt.getDouble(_columnIndexOfCostPerUnit)
          // The argument order must match the SalesItemEntity constructor, the same sixteen fields
          // that the insert adapter binds.
          _item = SalesItemEntity(_tmpId,_tmpInvoiceId,_tmpProductId,_tmpBatchId,_tmpQuantity,_tmpFreeQuantity,_tmpMrp,_tmpSalesRate,_tmpDiscountPercent,_tmpGstPercent,_tmpNetAmount,_tmpH1DoctorId,_tmpH1PrescriptionNo,_tmpH1PrescriptionDate,_tmpH1PrescriptionPhotoUri,_tmpCostPerUnit)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the items of one invoice together with product and batch details. These are shaped for
   * display rather than for writing back.
   */
  public override suspend fun getDetailedInvoiceItems(invoiceId: String): List<SalesItemWithProduct> {
    // Both INNER JOINs drop any item whose productId or batchId has no matching row. Such an item
    // is missing from this list but still appears in getInvoiceItems. COALESCE turns a missing
    // hsnCode into an empty string, so the non-null text read below never sees NULL.
    val _sql: String = "\n        SELECT i.quantity, i.freeQuantity, i.salesRate, i.gstPercent, i.netAmount, \n               p.name as productName, b.batchNumber as batchNumber,\n               i.mrp as mrp, i.discountPercent as discountPercent,\n               b.expiryDate as expiryDate, COALESCE(p.hsnCode, '') as hsnCode\n        FROM sales_items i\n        INNER JOIN products p ON i.productId = p.id\n        INNER JOIN batches b ON i.batchId = b.id\n        WHERE i.invoiceId = ?\n    "
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The single placeholder is the invoiceId in the WHERE clause.
        _stmt.bindText(_argIndex, invoiceId)
        val _result: MutableList<SalesItemWithProduct> = mutableListOf()
        while (_stmt.step()) {
          val _item: SalesItemWithProduct
          val _tmpQuantity: Int
          // Indices 0 to 10 follow the SELECT list. The aliases do not affect positional reads.
          _tmpQuantity = _stmt.getLong(0).toInt()
          val _tmpFreeQuantity: Int
          _tmpFreeQuantity = _stmt.getLong(1).toInt()
          val _tmpSalesRate: Double
          _tmpSalesRate = _stmt.getDouble(2)
          val _tmpGstPercent: Double
          _tmpGstPercent = _stmt.getDouble(3)
          val _tmpNetAmount: Double
          _tmpNetAmount = _stmt.getDouble(4)
          val _tmpProductName: String
          _tmpProductName = _stmt.getText(5)
          val _tmpBatchNumber: String
          _tmpBatchNumber = _stmt.getText(6)
          val _tmpMrp: Double
          _tmpMrp = _stmt.getDouble(7)
          val _tmpDiscountPercent: Double
          _tmpDiscountPercent = _stmt.getDouble(8)
          val _tmpExpiryDate: String
          // expiryDate is read as text, whatever form the batches table stores it in.
          _tmpExpiryDate = _stmt.getText(9)
          val _tmpHsnCode: String
          // This column is non-null because of the COALESCE in the query. Removing the COALESCE
          // would let NULL reach a non-null String.
          _tmpHsnCode = _stmt.getText(10)
          _item = SalesItemWithProduct(_tmpQuantity,_tmpFreeQuantity,_tmpSalesRate,_tmpGstPercent,_tmpNetAmount,_tmpProductName,_tmpBatchNumber,_tmpMrp,_tmpDiscountPercent,_tmpExpiryDate,_tmpHsnCode)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up one invoice by id, joined to its customer's name. The result is null when the id is
   * unknown or when the customer row is missing, because of the inner join.
   */
  public override suspend fun getInvoiceWithCustomerById(invoiceId: String): SalesInvoiceWithCustomer? {
    // No LIMIT is needed to get one row here, since only the first result row is read.
    val _sql: String = "\n        SELECT s.id, s.invoiceNumber, s.invoiceDate, s.netAmount, s.status, c.name as customerName \n        FROM sales_invoices s \n        INNER JOIN customers c ON s.customerId = c.id \n        WHERE s.id = ?\n    "
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, invoiceId)
        val _result: SalesInvoiceWithCustomer?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(0)
          val _tmpInvoiceNumber: String
          _tmpInvoiceNumber = _stmt.getText(1)
          val _tmpInvoiceDate: Long
          _tmpInvoiceDate = _stmt.getLong(2)
          val _tmpNetAmount: Double
          _tmpNetAmount = _stmt.getDouble(3)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(4)
          val _tmpCustomerName: String
          _tmpCustomerName = _stmt.getText(5)
          _result = SalesInvoiceWithCustomer(_tmpId,_tmpInvoiceNumber,_tmpInvoiceDate,_tmpNetAmount,_tmpStatus,_tmpCustomerName)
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
   * Fetches the full stored invoice row by primary key. Unlike the joined lookups, it does not
   * depend on a customers row existing.
   */
  public override suspend fun getInvoiceById(invoiceId: String): SalesInvoiceEntity? {
    // LIMIT 1 stops after the first match.
    val _sql: String = "SELECT * FROM sales_invoices WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, invoiceId)
        // The column indices are found by name before step, so they are ready for the single row
        // read below.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCustomerId: Int = getColumnIndexOrThrow(_stmt, "customerId")
        val _columnIndexOfInvoiceNumber: Int = getColumnIndexOrThrow(_stmt, "invoiceNumber")
        val _columnIndexOfInvoiceDate: Int = getColumnIndexOrThrow(_stmt, "invoiceDate")
        val _columnIndexOfSalesType: Int = getColumnIndexOrThrow(_stmt, "salesType")
        val _columnIndexOfSubTotal: Int = getColumnIndexOrThrow(_stmt, "subTotal")
        val _columnIndexOfBillDiscount: Int = getColumnIndexOrThrow(_stmt, "billDiscount")
        val _columnIndexOfTaxAmount: Int = getColumnIndexOrThrow(_stmt, "taxAmount")
        val _columnIndexOfRoundOff: Int = getColumnIndexOrThrow(_stmt, "roundOff")
        val _columnIndexOfNetAmount: Int = getColumnIndexOrThrow(_stmt, "netAmount")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfInvoiceNumberKey: Int = getColumnIndexOrThrow(_stmt, "invoiceNumberKey")
        val _result: SalesInvoiceEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpCustomerId: String
          _tmpCustomerId = _stmt.getText(_columnIndexOfCustomerId)
          val _tmpInvoiceNumber: String
          _tmpInvoiceNumber = _stmt.getText(_columnIndexOfInvoiceNumber)
          val _tmpInvoiceDate: Long
          _tmpInvoiceDate = _stmt.getLong(_columnIndexOfInvoiceDate)
          val _tmpSalesType: String
          _tmpSalesType = _stmt.getText(_columnIndexOfSalesType)
          val _tmpSubTotal: Double
          _tmpSubTotal = _stmt.getDouble(_columnIndexOfSubTotal)
          val _tmpBillDiscount: Double
          _tmpBillDiscount = _stmt.getDouble(_columnIndexOfBillDiscount)
          val _tmpTaxAmount: Double
          _tmpTaxAmount = _stmt.getDouble(_columnIndexOfTaxAmount)
          val _tmpRoundOff: Double
          _tmpRoundOff = _stmt.getDouble(_columnIndexOfRoundOff)
          val _tmpNetAmount: Double
          _tmpNetAmount = _stmt.getDouble(_columnIndexOfNetAmount)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          // A NULL invoiceNumberKey stays null in the entity, so an update written from this
          // entity keeps it NULL.
          val _tmpInvoiceNumberKey: String?
          if (_stmt.isNull(_columnIndexOfInvoiceNumberKey)) {
            _tmpInvoiceNumberKey = null
          } else {
            _tmpInvoiceNumberKey = _stmt.getText(_columnIndexOfInvoiceNumberKey)
          }
          _result = SalesInvoiceEntity(_tmpId,_tmpCustomerId,_tmpInvoiceNumber,_tmpInvoiceDate,_tmpSalesType,_tmpSubTotal,_tmpBillDiscount,_tmpTaxAmount,_tmpRoundOff,_tmpNetAmount,_tmpStatus,_tmpInvoiceNumberKey)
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
   * Returns every invoice whose invoiceNumber equals the argument exactly. It is a list because
   * the query does not assume numbers are unique. No match gives an empty list.
   */
  public override suspend fun findInvoicesByNumber(number: String): List<SalesInvoiceEntity> {
    // Equality in SQLite text comparison is case-sensitive by default, so "inv-1" does not match
    // "INV-1" unless the column declares another collation.
    val _sql: String = "SELECT * FROM sales_invoices WHERE invoiceNumber = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, number)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCustomerId: Int = getColumnIndexOrThrow(_stmt, "customerId")
        val _columnIndexOfInvoiceNumber: Int = getColumnIndexOrThrow(_stmt, "invoiceNumber")
        val _columnIndexOfInvoiceDate: Int = getColumnIndexOrThrow(_stmt, "invoiceDate")
        val _columnIndexOfSalesType: Int = getColumnIndexOrThrow(_stmt, "salesType")
        val _columnIndexOfSubTotal: Int = getColumnIndexOrThrow(_stmt, "subTotal")
        val _columnIndexOfBillDiscount: Int = getColumnIndexOrThrow(_stmt, "billDiscount")
        val _columnIndexOfTaxAmount: Int = getColumnIndexOrThrow(_stmt, "taxAmount")
        val _columnIndexOfRoundOff: Int = getColumnIndexOrThrow(_stmt, "roundOff")
        val _columnIndexOfNetAmount: Int = getColumnIndexOrThrow(_stmt, "netAmount")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfInvoiceNumberKey: Int = getColumnIndexOrThrow(_stmt, "invoiceNumberKey")
        // Rows are collected in the order the database returns them, since there is no ORDER BY.
        val _result: MutableList<SalesInvoiceEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: SalesInvoiceEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpCustomerId: String
          _tmpCustomerId = _stmt.getText(_columnIndexOfCustomerId)
          val _tmpInvoiceNumber: String
          _tmpInvoiceNumber = _stmt.getText(_columnIndexOfInvoiceNumber)
          val _tmpInvoiceDate: Long
          _tmpInvoiceDate = _stmt.getLong(_columnIndexOfInvoiceDate)
          val _tmpSalesType: String
          _tmpSalesType = _stmt.getText(_columnIndexOfSalesType)
          val _tmpSubTotal: Double
          _tmpSubTotal = _stmt.getDouble(_columnIndexOfSubTotal)
          val _tmpBillDiscount: Double
          _tmpBillDiscount = _stmt.getDouble(_columnIndexOfBillDiscount)
          val _tmpTaxAmount: Double
          _tmpTaxAmount = _stmt.getDouble(_columnIndexOfTaxAmount)
          val _tmpRoundOff: Double
          _tmpRoundOff = _stmt.getDouble(_columnIndexOfRoundOff)
          val _tmpNetAmount: Double
          _tmpNetAmount = _stmt.getDouble(_columnIndexOfNetAmount)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpInvoiceNumberKey: String?
          if (_stmt.isNull(_columnIndexOfInvoiceNumberKey)) {
            _tmpInvoiceNumberKey = null
          } else {
            _tmpInvoiceNumberKey = _stmt.getText(_columnIndexOfInvoiceNumberKey)
          }
          _item = SalesInvoiceEntity(_tmpId,_tmpCustomerId,_tmpInvoiceNumber,_tmpInvoiceDate,_tmpSalesType,_tmpSubTotal,_tmpBillDiscount,_tmpTaxAmount,_tmpRoundOff,_tmpNetAmount,_tmpStatus,_tmpInvoiceNumberKey)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits how many invoices still have a NULL invoiceNumberKey, and emits again when
   * sales_invoices changes.
   */
  public override fun unresolvedLegacyNumbers(): Flow<Int> {
    // COUNT(*) always yields one row. With no matching invoices that row holds 0.
    val _sql: String = "SELECT COUNT(*) FROM sales_invoices WHERE invoiceNumberKey IS NULL"
    return createFlow(__db, false, arrayOf("sales_invoices")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // The 0 fallback applies only if step yields no row at all.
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
   * Resolves the argument as either an invoice id or an invoice number. Example: invoices with ids
   * a1 and a2 both carry number N7. Passing N7 gives a count of 2, so nothing matches and the
   * result is null. Passing a1 matches by id. If N8 belongs to one invoice only, passing N8
   * returns that invoice.
   */
  public override suspend fun getInvoiceByIdOrNumber(idOrNum: String): SalesInvoiceEntity? {
    // A number only matches when it identifies exactly one invoice
    val _sql: String = "SELECT * FROM sales_invoices WHERE id = ? OR (invoiceNumber = ? AND (SELECT COUNT(*) FROM sales_invoices WHERE invoiceNumber = ?) = 1) LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The same text fills all three placeholders: the id test, the number test and the count
        // subquery.
        _stmt.bindText(_argIndex, idOrNum)
        _argIndex = 2
        _stmt.bindText(_argIndex, idOrNum)
        _argIndex = 3
        _stmt.bindText(_argIndex, idOrNum)
        // The rest of the mapping repeats getInvoiceById: the same twelve columns, looked up by
        // name.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCustomerId: Int = getColumnIndexOrThrow(_stmt, "customerId")
        val _columnIndexOfInvoiceNumber: Int = getColumnIndexOrThrow(_stmt, "invoiceNumber")
        val _columnIndexOfInvoiceDate: Int = getColumnIndexOrThrow(_stmt, "invoiceDate")
        val _columnIndexOfSalesType: Int = getColumnIndexOrThrow(_stmt, "salesType")
        val _columnIndexOfSubTotal: Int = getColumnIndexOrThrow(_stmt, "subTotal")
        val _columnIndexOfBillDiscount: Int = getColumnIndexOrThrow(_stmt, "billDiscount")
        val _columnIndexOfTaxAmount: Int = getColumnIndexOrThrow(_stmt, "taxAmount")
        val _columnIndexOfRoundOff: Int = getColumnIndexOrThrow(_stmt, "roundOff")
        val _columnIndexOfNetAmount: Int = getColumnIndexOrThrow(_stmt, "netAmount")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfInvoiceNumberKey: Int = getColumnIndexOrThrow(_stmt, "invoiceNumberKey")
        // There is no ORDER BY before LIMIT 1. If the argument is one row's id and another row's
        // unique number, the query text does not fix which of the two is returned.
        val _result: SalesInvoiceEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpCustomerId: String
          _tmpCustomerId = _stmt.getText(_columnIndexOfCustomerId)
          val _tmpInvoiceNumber: String
          _tmpInvoiceNumber = _stmt.getText(_columnIndexOfInvoiceNumber)
          val _tmpInvoiceDate: Long
          _tmpInvoiceDate = _stmt.getLong(_columnIndexOfInvoiceDate)
          val _tmpSalesType: String
          _tmpSalesType = _stmt.getText(_columnIndexOfSalesType)
          val _tmpSubTotal: Double
          _tmpSubTotal = _stmt.getDouble(_columnIndexOfSubTotal)
          val _tmpBillDiscount: Double
          _tmpBillDiscount = _stmt.getDouble(_columnIndexOfBillDiscount)
          val _tmpTaxAmount: Double
          _tmpTaxAmount = _stmt.getDouble(_columnIndexOfTaxAmount)
          val _tmpRoundOff: Double
          _tmpRoundOff = _stmt.getDouble(_columnIndexOfRoundOff)
          val _tmpNetAmount: Double
          _tmpNetAmount = _stmt.getDouble(_columnIndexOfNetAmount)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpInvoiceNumberKey: String?
          if (_stmt.isNull(_columnIndexOfInvoiceNumberKey)) {
            _tmpInvoiceNumberKey = null
          } else {
            _tmpInvoiceNumberKey = _stmt.getText(_columnIndexOfInvoiceNumberKey)
          }
          _result = SalesInvoiceEntity(_tmpId,_tmpCustomerId,_tmpInvoiceNumber,_tmpInvoiceDate,_tmpSalesType,_tmpSubTotal,_tmpBillDiscount,_tmpTaxAmount,_tmpRoundOff,_tmpNetAmount,_tmpStatus,_tmpInvoiceNumberKey)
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
   * Returns the invoice with its customer's name, matching either id or invoiceNumber. Here a
   * number shared by several invoices still matches, and the first row returned is used.
   */
  public override suspend fun getInvoiceWithCustomerByIdOrNumber(idOrNum: String):
      SalesInvoiceWithCustomer? {
    // There is no uniqueness check and no ORDER BY, so for a repeated number the chosen invoice
    // depends on the order the database returns rows. The inner join also drops invoices without a
    // customers row.
    val _sql: String = "\n        SELECT s.id, s.invoiceNumber, s.invoiceDate, s.netAmount, s.status, c.name as customerName \n        FROM sales_invoices s \n        INNER JOIN customers c ON s.customerId = c.id \n        WHERE s.id = ? OR s.invoiceNumber = ?\n        LIMIT 1\n    "
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Placeholder 1 is the id test and placeholder 2 is the number test. Both take the same
        // text.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, idOrNum)
        _argIndex = 2
        _stmt.bindText(_argIndex, idOrNum)
        val _result: SalesInvoiceWithCustomer?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(0)
          val _tmpInvoiceNumber: String
          _tmpInvoiceNumber = _stmt.getText(1)
          val _tmpInvoiceDate: Long
          _tmpInvoiceDate = _stmt.getLong(2)
          val _tmpNetAmount: Double
          _tmpNetAmount = _stmt.getDouble(3)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(4)
          val _tmpCustomerName: String
          _tmpCustomerName = _stmt.getText(5)
          _result = SalesInvoiceWithCustomer(_tmpId,_tmpInvoiceNumber,_tmpInvoiceDate,_tmpNetAmount,_tmpStatus,_tmpCustomerName)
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
   * Returns detailed items for an invoice named by id or by number.
   */
  public override suspend fun getDetailedInvoiceItemsByIdOrNumber(idOrNum: String):
      List<SalesItemWithProduct> {
    // The IN subquery collects every invoice id carrying that number. If the number is shared, the
    // items of all those invoices come back merged in one list. The inner joins drop items without
    // a product or batch row, and COALESCE keeps hsnCode non-null.
    val _sql: String = "\n        SELECT i.quantity, i.freeQuantity, i.salesRate, i.gstPercent, i.netAmount, \n               p.name as productName, b.batchNumber as batchNumber,\n               i.mrp as mrp, i.discountPercent as discountPercent,\n               b.expiryDate as expiryDate, COALESCE(p.hsnCode, '') as hsnCode\n        FROM sales_items i\n        INNER JOIN products p ON i.productId = p.id\n        INNER JOIN batches b ON i.batchId = b.id\n        WHERE i.invoiceId = ? OR i.invoiceId IN (SELECT id FROM sales_invoices WHERE invoiceNumber = ?)\n    "
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Two placeholders, both bound to the same text.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, idOrNum)
        _argIndex = 2
        _stmt.bindText(_argIndex, idOrNum)
        // Mapping is positional, column for column the same as getDetailedInvoiceItems.
        val _result: MutableList<SalesItemWithProduct> = mutableListOf()
        while (_stmt.step()) {
          val _item: SalesItemWithProduct
          val _tmpQuantity: Int
          _tmpQuantity = _stmt.getLong(0).toInt()
          val _tmpFreeQuantity: Int
          _tmpFreeQuantity = _stmt.getLong(1).toInt()
          val _tmpSalesRate: Double
          _tmpSalesRate = _stmt.getDouble(2)
          val _tmpGstPercent: Double
          _tmpGstPercent = _stmt.getDouble(3)
          val _tmpNetAmount: Double
          _tmpNetAmount = _stmt.getDouble(4)
          val _tmpProductName: String
          _tmpProductName = _stmt.getText(5)
          val _tmpBatchNumber: String
          _tmpBatchNumber = _stmt.getText(6)
          val _tmpMrp: Double
          _tmpMrp = _stmt.getDouble(7)
          val _tmpDiscountPercent: Double
          _tmpDiscountPercent = _stmt.getDouble(8)
          val _tmpExpiryDate: String
          _tmpExpiryDate = _stmt.getText(9)
          val _tmpHsnCode: String
          _tmpHsnCode = _stmt.getText(10)
          _item = SalesItemWithProduct(_tmpQuantity,_tmpFreeQuantity,_tmpSalesRate,_tmpGstPercent,_tmpNetAmount,_tmpProductName,_tmpBatchNumber,_tmpMrp,_tmpDiscountPercent,_tmpExpiryDate,_tmpHsnCode)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns raw item rows for an invoice named by id or by number. As with the detailed variant, a
   * shared number merges the items of every invoice that carries it.
   */
  public override suspend fun getInvoiceItemsByIdOrNumber(idOrNum: String):
      List<SalesItemEntity> {
    // There is no join here, so items are returned even if their product or batch rows are
    // missing.
    val _sql: String = "\n        SELECT * FROM sales_items \n        WHERE invoiceId = ? OR invoiceId IN (SELECT id FROM sales_invoices WHERE invoiceNumber = ?)\n    "
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Placeholder 1 compares against invoiceId directly. Placeholder 2 feeds the invoiceNumber
        // subquery.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, idOrNum)
        _argIndex = 2
        _stmt.bindText(_argIndex, idOrNum)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfInvoiceId: Int = getColumnIndexOrThrow(_stmt, "invoiceId")
        val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
        val _columnIndexOfBatchId: Int = getColumnIndexOrThrow(_stmt, "batchId")
        val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
        val _columnIndexOfFreeQuantity: Int = getColumnIndexOrThrow(_stmt, "freeQuantity")
        val _columnIndexOfMrp: Int = getColumnIndexOrThrow(_stmt, "mrp")
        val _columnIndexOfSalesRate: Int = getColumnIndexOrThrow(_stmt, "salesRate")
        val _columnIndexOfDiscountPercent: Int = getColumnIndexOrThrow(_stmt, "discountPercent")
        val _columnIndexOfGstPercent: Int = getColumnIndexOrThrow(_stmt, "gstPercent")
        val _columnIndexOfNetAmount: Int = getColumnIndexOrThrow(_stmt, "netAmount")
        val _columnIndexOfH1DoctorId: Int = getColumnIndexOrThrow(_stmt, "h1DoctorId")
        val _columnIndexOfH1PrescriptionNo: Int = getColumnIndexOrThrow(_stmt, "h1PrescriptionNo")
        val _columnIndexOfH1PrescriptionDate: Int = getColumnIndexOrThrow(_stmt, "h1PrescriptionDate")
        val _columnIndexOfH1PrescriptionPhotoUri: Int = getColumnIndexOrThrow(_stmt,
            "h1PrescriptionPhotoUri")
        val _columnIndexOfCostPerUnit: Int = getColumnIndexOrThrow(_stmt, "costPerUnit")
        val _result: MutableList<SalesItemEntity> = mutableListOf()
        // Each row maps exactly as in getInvoiceItems, with nullable doctor id and prescription
        // date checked through isNull.
        while (_stmt.step()) {
          val _item: SalesItemEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpInvoiceId: String
          _tmpInvoiceId = _stmt.getText(_columnIndexOfInvoiceId)
          val _tmpProductId: String
          _tmpProductId = _stmt.getText(_columnIndexOfProductId)
          val _tmpBatchId: String
          _tmpBatchId = _stmt.getText(_columnIndexOfBatchId)
          val _tmpQuantity: Int
          _tmpQuantity = _stmt.getLong(_columnIndexOfQuantity).toInt()
          val _tmpFreeQuantity: Int
          _tmpFreeQuantity = _stmt.getLong(_columnIndexOfFreeQuantity).toInt()
          val _tmpMrp: Double
          _tmpMrp = _stmt.getDouble(_columnIndexOfMrp)
          val _tmpSalesRate: Double
          _tmpSalesRate = _stmt.getDouble(_columnIndexOfSalesRate)
          val _tmpDiscountPercent: Double
          _tmpDiscountPercent = _stmt.getDouble(_columnIndexOfDiscountPercent)
          val _tmpGstPercent: Double
          _tmpGstPercent = _stmt.getDouble(_columnIndexOfGstPercent)
          val _tmpNetAmount: Double
          _tmpNetAmount = _stmt.getDouble(_columnIndexOfNetAmount)
          val _tmpH1DoctorId: String?
          if (_stmt.isNull(_columnIndexOfH1DoctorId)) {
            _tmpH1DoctorId = null
          } else {
            _tmpH1DoctorId = _stmt.getText(_columnIndexOfH1DoctorId)
          }
          val _tmpH1PrescriptionNo: String
          _tmpH1PrescriptionNo = _stmt.getText(_columnIndexOfH1PrescriptionNo)
          val _tmpH1PrescriptionDate: Long?
          if (_stmt.isNull(_columnIndexOfH1PrescriptionDate)) {
            _tmpH1PrescriptionDate = null
          } else {
            _tmpH1PrescriptionDate = _stmt.getLong(_columnIndexOfH1PrescriptionDate)
          }
          val _tmpH1PrescriptionPhotoUri: String
          _tmpH1PrescriptionPhotoUri = _stmt.getText(_columnIndexOfH1PrescriptionPhotoUri)
          val _tmpCostPerUnit: Double
          _tmpCostPerUnit = _stmt.getDouble(_columnIndexOfCostPerUnit)
          _item = SalesItemEntity(_tmpId,_tmpInvoiceId,_tmpProductId,_tmpBatchId,_tmpQuantity,_tmpFreeQuantity,_tmpMrp,_tmpSalesRate,_tmpDiscountPercent,_tmpGstPercent,_tmpNetAmount,_tmpH1DoctorId,_tmpH1PrescriptionNo,_tmpH1PrescriptionDate,_tmpH1PrescriptionPhotoUri,_tmpCostPerUnit)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns a Flow of one customer's ledger rows, emitted again after any change to
   * customer_ledger, including changes for other customers.
   */
  public override fun getCustomerLedger(customerId: String): Flow<List<CustomerLedgerEntity>> {
    // ORDER BY date DESC puts the largest date value first. Rows with equal dates have no defined
    // order between them.
    val _sql: String = "SELECT * FROM customer_ledger WHERE customerId = ? ORDER BY date DESC"
    // Only customer_ledger is watched, which is the one table this query reads.
    return createFlow(__db, false, arrayOf("customer_ledger")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, customerId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCustomerId: Int = getColumnIndexOrThrow(_stmt, "customerId")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfReferenceId: Int = getColumnIndexOrThrow(_stmt, "referenceId")
        val _columnIndexOfDebit: Int = getColumnIndexOrThrow(_stmt, "debit")
        val _columnIndexOfCredit: Int = getColumnIndexOrThrow(_stmt, "credit")
        val _result: MutableList<CustomerLedgerEntity> = mutableListOf()
        // All seven columns are non-null in this mapping, so a NULL stored in any of them is not
        // turned into a Kotlin null here.
        while (_stmt.step()) {
          val _item: CustomerLedgerEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpCustomerId: String
          _tmpCustomerId = _stmt.getText(_columnIndexOfCustomerId)
          val _tmpDate: Long
          _tmpDate = _stmt.getLong(_columnIndexOfDate)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpReferenceId: String
          _tmpReferenceId = _stmt.getText(_columnIndexOfReferenceId)
          val _tmpDebit: Double
          _tmpDebit = _stmt.getDouble(_columnIndexOfDebit)
          val _tmpCredit: Double
          _tmpCredit = _stmt.getDouble(_columnIndexOfCredit)
          _item = CustomerLedgerEntity(_tmpId,_tmpCustomerId,_tmpDate,_tmpType,_tmpReferenceId,_tmpDebit,_tmpCredit)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the customer's balance, which is total debit minus total credit, and emits again after
   * any change to customer_ledger.
   */
  public override fun getCustomerBalance(customerId: String): Flow<Double> {
    // Example: debits of 500 and 200 and a credit of 300 give 700 - 300 = 400. With no rows, both
    // SUMs are NULL and so is their difference, and COALESCE turns that into 0.0.
    val _sql: String = "SELECT COALESCE(SUM(debit) - SUM(credit), 0.0) FROM customer_ledger WHERE customerId = ?"
    return createFlow(__db, false, arrayOf("customer_ledger")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, customerId)
        val _result: Double
        // An aggregate without GROUP BY always returns one row, so this branch reads the COALESCE
        // result.
        if (_stmt.step()) {
          val _tmp: Double
          _tmp = _stmt.getDouble(0)
          _result = _tmp
        } else {
          // Kept as 0.0 so that the Flow always emits a number.
          _result = 0.0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Stores value as the single sequence row, read back by getSequence.
   */
  public override suspend fun setSequence(`value`: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "INSERT OR REPLACE INTO invoice_sequence(id, value) VALUES(1, ?)"
    // use closes the statement even if binding or stepping throws.
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, value)
      // INSERT OR REPLACE with the fixed id 1 creates the row on the first call and overwrites it
      // on later calls. The table therefore holds one row for id 1 at most.
      _stmt.step()
    }
  }

  /**
   * Removes only the invoice row. Its items and ledger rows are left unless deleteInvoiceItems and
   * deleteCustomerLedger are also called. Each of these calls has its own transaction.
   */
  public override suspend fun deleteInvoice(invoiceId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM sales_invoices WHERE id = ?"
    // An unknown id deletes nothing and raises no error.
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, invoiceId)
      _stmt.step()
    }
  }

  /**
   * Deletes every sales_items row linked to the given invoiceId. No matching rows is not an error.
   */
  public override suspend fun deleteInvoiceItems(invoiceId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM sales_items WHERE invoiceId = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, invoiceId)
      _stmt.step()
    }
  }

  /**
   * Matches on referenceId, not on customerId. Every ledger row whose referenceId equals the
   * argument is removed, whichever customer it belongs to.
   */
  public override suspend fun deleteCustomerLedger(invoiceId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM customer_ledger WHERE referenceId = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, invoiceId)
      _stmt.step()
    }
  }

  /**
   * Room reads this companion to learn which type converters the DAO needs.
   */
  public companion object {
    /**
     * The list is empty because every column here maps directly to text, integer, real or null,
     * with no custom converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
