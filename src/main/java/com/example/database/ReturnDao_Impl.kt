/*
 * Reads and writes sales and purchase return records, their line items and the matching customer
 * and supplier ledger rows in a Room database. It also looks up the posted purchase invoices that
 * a return points back to. Each method prepares one SQL statement on a connection handed out by
 * performSuspending, binds its arguments by position, steps through the rows, and closes the
 * statement in a finally block. Writes run on a writable connection inside a transaction, while
 * reads run read-only without one. The two list methods return Flows that createFlow queries again
 * when their named tables change; every other method returns a single result.
 */
package com.example.database

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

/**
 * Implements ReturnDao over one RoomDatabase and holds no mutable state: the database reference
 * and six insert adapters are set once at construction.
 */
public class ReturnDao_Impl(
  __db: RoomDatabase,
) : ReturnDao {
  /**
   * Database that every query and insert runs against; it is assigned once in init from the
   * constructor argument of the same name.
   */
  private val __db: RoomDatabase

  /**
   * Each insert adapter binds one entity type to its table's INSERT statement, and the six
   * adapters pair one-to-one with the six insert methods below.
   */
  private val __insertAdapterOfSalesReturnEntity: EntityInsertAdapter<SalesReturnEntity> = SalesReturnEntityInsertAdapter()

  private val __insertAdapterOfSalesReturnItemEntity: EntityInsertAdapter<SalesReturnItemEntity> = SalesReturnItemEntityInsertAdapter()

  private val __insertAdapterOfPurchaseReturnEntity: EntityInsertAdapter<PurchaseReturnEntity> = PurchaseReturnEntityInsertAdapter()

  private val __insertAdapterOfPurchaseReturnItemEntity: EntityInsertAdapter<PurchaseReturnItemEntity> = PurchaseReturnItemEntityInsertAdapter()

  private val __insertAdapterOfCustomerLedgerEntity: EntityInsertAdapter<CustomerLedgerEntity> = CustomerLedgerEntityInsertAdapter()

  private val __insertAdapterOfSupplierLedgerEntity: EntityInsertAdapter<SupplierLedgerEntity> = SupplierLedgerEntityInsertAdapter()
  /**
   * Field initializers run before this block, so the adapters exist first, and nothing reads __db
   * until a method is called.
   */
  init {
    this.__db = __db
  }

  /**
   * Writes one return header; the false/true arguments ask for a writable connection inside a
   * transaction, so a failure rolls this insert back. A header, its items and its ledger row
   * written through separate calls are atomic together only if the caller wraps them in one outer
   * transaction.
   */
  public override suspend fun insertSalesReturn(salesReturn: SalesReturnEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSalesReturnEntity.insert(_connection, salesReturn)
  }

  /**
   * Inserts every element of items through the same adapter within one transaction, so on failure
   * none of them stay; an empty list writes nothing.
   */
  public override suspend fun insertSalesReturnItems(items: List<SalesReturnItemEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSalesReturnItemEntity.insert(_connection, items)
  }

  /**
   * Purchase-side counterpart of insertSalesReturn, with the same transaction behavior.
   */
  public override suspend fun insertPurchaseReturn(purchaseReturn: PurchaseReturnEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPurchaseReturnEntity.insert(_connection, purchaseReturn)
  }

  /**
   * Inserts all purchase return lines in one transaction, as insertSalesReturnItems does for
   * sales.
   */
  public override suspend fun insertPurchaseReturnItems(items: List<PurchaseReturnItemEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPurchaseReturnItemEntity.insert(_connection, items)
  }

  /**
   * Adds a single customer ledger row; deleteCustomerLedgerByReference later removes such rows by
   * their referenceId.
   */
  public override suspend fun insertCustomerLedger(ledger: CustomerLedgerEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCustomerLedgerEntity.insert(_connection, ledger)
  }

  /**
   * Adds a single supplier ledger row, which deleteSupplierLedgerByReference can remove by
   * referenceId.
   */
  public override suspend fun insertSupplierLedger(ledger: SupplierLedgerEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSupplierLedgerEntity.insert(_connection, ledger)
  }

  /**
   * Lists every stored sales return number whatever its status, in no set order, keeping
   * duplicates if the table holds any. The true/false arguments mark the work read-only and run it
   * outside a transaction.
   */
  public override suspend fun salesNumbers(): List<String> {
    val _sql: String = "SELECT returnNumber FROM sales_returns"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<String> = mutableListOf()
        // step() advances one row per call and returns false after the last row, so an empty table
        // yields an empty list.
        while (_stmt.step()) {
          val _item: String
          // Column 0 is returnNumber, the only selected column.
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
   * Same as salesNumbers, but over purchase_returns.
   */
  public override suspend fun purchaseNumbers(): List<String> {
    val _sql: String = "SELECT returnNumber FROM purchase_returns"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<String> = mutableListOf()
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
   * Sums the quantities already returned against one original sales line, counting only returns
   * whose header status is POSTED.
   */
  public override suspend fun returnedSalesQuantity(
    lineId: String,
    number: String,
    productId: String,
    batchId: String,
  ): Long {
    // A return line matches in one of two ways: its originalSalesItemId equals lineId, or it has
    // no originalSalesItemId and matches on the header's original invoice number plus product and
    // batch. A line whose originalSalesItemId names another sales line is never counted, even if
    // invoice, product and batch agree. Example: posted lines of 3 and 2 for the line, plus a line
    // of 4 on a non-POSTED return, give 5. With no match, SUM is NULL and COALESCE turns it into
    // 0.
    val _sql: String =
        "SELECT COALESCE(SUM(i.quantity),0) FROM sales_return_items i JOIN sales_returns r ON r.id=i.returnId WHERE r.status='POSTED' AND (i.originalSalesItemId=? OR (i.originalSalesItemId IS NULL AND r.originalInvoiceNumber=? AND i.productId=? AND i.batchId=?))"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Placeholders are numbered from 1 and bound in the order they appear in the SQL: lineId,
        // number, productId, batchId.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, lineId)
        _argIndex = 2
        _stmt.bindText(_argIndex, number)
        _argIndex = 3
        _stmt.bindText(_argIndex, productId)
        _argIndex = 4
        _stmt.bindText(_argIndex, batchId)
        val _result: Long
        // An aggregate without GROUP BY yields exactly one row, so the 0L branch only guards
        // against step() finding none.
        if (_stmt.step()) {
          _result = _stmt.getLong(0)
        } else {
          _result = 0L
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Purchase-side twin of returnedSalesQuantity, with the same POSTED filter and the same two
   * matching routes, keyed on originalPurchaseItemId and the purchase tables.
   */
  public override suspend fun returnedPurchaseQuantity(
    lineId: String,
    number: String,
    productId: String,
    batchId: String,
  ): Long {
    val _sql: String =
        "SELECT COALESCE(SUM(i.quantity),0) FROM purchase_return_items i JOIN purchase_returns r ON r.id=i.returnId WHERE r.status='POSTED' AND (i.originalPurchaseItemId=? OR (i.originalPurchaseItemId IS NULL AND r.originalInvoiceNumber=? AND i.productId=? AND i.batchId=?))"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Binding order must track the four ? marks: lineId first, then number, productId and
        // batchId.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, lineId)
        _argIndex = 2
        _stmt.bindText(_argIndex, number)
        _argIndex = 3
        _stmt.bindText(_argIndex, productId)
        _argIndex = 4
        _stmt.bindText(_argIndex, batchId)
        val _result: Long
        if (_stmt.step()) {
          _result = _stmt.getLong(0)
        } else {
          _result = 0L
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Finds posted purchase invoices for one supplier with the given invoice number. The result may
   * hold more than one invoice, or be an empty list when none match.
   */
  public override suspend fun originalPurchases(supplierId: String, number: String):
      List<PurchaseInvoiceEntity> {
    val _sql: String =
        "SELECT * FROM purchase_invoices WHERE supplierId=? AND invoiceNumber=? AND status='POSTED'"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, supplierId)
        _argIndex = 2
        _stmt.bindText(_argIndex, number)
        // SELECT * leaves column positions to the table layout, so each index is looked up by name
        // once before the loop. A missing column throws here rather than letting a wrong field be
        // read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSupplierId: Int = getColumnIndexOrThrow(_stmt, "supplierId")
        val _columnIndexOfInvoiceNumber: Int = getColumnIndexOrThrow(_stmt, "invoiceNumber")
        val _columnIndexOfInvoiceDate: Int = getColumnIndexOrThrow(_stmt, "invoiceDate")
        val _columnIndexOfPurchaseType: Int = getColumnIndexOrThrow(_stmt, "purchaseType")
        val _columnIndexOfSubTotal: Int = getColumnIndexOrThrow(_stmt, "subTotal")
        val _columnIndexOfBillDiscount: Int = getColumnIndexOrThrow(_stmt, "billDiscount")
        val _columnIndexOfTaxAmount: Int = getColumnIndexOrThrow(_stmt, "taxAmount")
        val _columnIndexOfRoundOff: Int = getColumnIndexOrThrow(_stmt, "roundOff")
        val _columnIndexOfNetAmount: Int = getColumnIndexOrThrow(_stmt, "netAmount")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _result: MutableList<PurchaseInvoiceEntity> = mutableListOf()
        // Each row becomes one PurchaseInvoiceEntity; the getText, getLong and getDouble calls
        // follow the types and argument order of its constructor.
        while (_stmt.step()) {
          val _item: PurchaseInvoiceEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpSupplierId: String
          _tmpSupplierId = _stmt.getText(_columnIndexOfSupplierId)
          val _tmpInvoiceNumber: String
          _tmpInvoiceNumber = _stmt.getText(_columnIndexOfInvoiceNumber)
          val _tmpInvoiceDate: Long
          _tmpInvoiceDate = _stmt.getLong(_columnIndexOfInvoiceDate)
          val _tmpPurchaseType: String
          _tmpPurchaseType = _stmt.getText(_columnIndexOfPurchaseType)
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
          _item =
              PurchaseInvoiceEntity(_tmpId,_tmpSupplierId,_tmpInvoiceNumber,_tmpInvoiceDate,_tmpPurchaseType,_tmpSubTotal,_tmpBillDiscount,_tmpTaxAmount,_tmpRoundOff,_tmpNetAmount,_tmpStatus)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts every sales return that cites the invoice number, with no status filter, unlike
   * returnedSalesQuantity, which counts only POSTED returns. Only the number is matched, not the
   * customer.
   */
  public override suspend fun salesReturnReferences(number: String): Int {
    val _sql: String = "SELECT COUNT(*) FROM sales_returns WHERE originalInvoiceNumber=?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, number)
        val _result: Int
        if (_stmt.step()) {
          // COUNT(*) comes back as a Long and is narrowed to Int; COUNT always returns one row, so
          // the 0 branch covers only a step() that finds none.
          _result = _stmt.getLong(0).toInt()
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
   * Counts purchase returns of any status that cite the invoice number, matching on the number
   * alone without the supplier.
   */
  public override suspend fun purchaseReturnReferences(number: String): Int {
    val _sql: String = "SELECT COUNT(*) FROM purchase_returns WHERE originalInvoiceNumber=?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, number)
        val _result: Int
        if (_stmt.step()) {
          _result = _stmt.getLong(0).toInt()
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
   * Returns a Flow of all sales returns with customer name and mobile, newest returnDate first.
   * createFlow reads outside a transaction and runs the query again whenever sales_returns or
   * customers is invalidated, so each emission is a fresh full list.
   */
  public override fun getAllSalesReturns(): Flow<List<SalesReturnWithCustomer>> {
    // The INNER JOIN leaves out any return whose customerId has no customers row, and COALESCE
    // turns a NULL mobile into an empty string so column 5 always holds text.
    val _sql: String =
        "\n" +
        "        SELECT sr.id, sr.returnNumber, sr.returnDate, sr.customerId, c.name as customerName,\n" +
        "               COALESCE(c.mobile, '') as customerMobile,\n" +
        "               sr.originalInvoiceNumber, sr.returnType, sr.netAmount, sr.status, sr.remarks\n" +
        "        FROM sales_returns sr\n" +
        "        INNER JOIN customers c ON sr.customerId = c.id\n" +
        "        ORDER BY sr.returnDate DESC\n" +
        "    "
    return createFlow(__db, false, arrayOf("sales_returns", "customers")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<SalesReturnWithCustomer> = mutableListOf()
        // Columns are read by position, 0 to 10, in the SELECT order above; reordering or
        // inserting a selected column shifts every later index.
        while (_stmt.step()) {
          val _item: SalesReturnWithCustomer
          val _tmpId: String
          _tmpId = _stmt.getText(0)
          val _tmpReturnNumber: String
          _tmpReturnNumber = _stmt.getText(1)
          val _tmpReturnDate: Long
          _tmpReturnDate = _stmt.getLong(2)
          val _tmpCustomerId: String
          _tmpCustomerId = _stmt.getText(3)
          val _tmpCustomerName: String
          _tmpCustomerName = _stmt.getText(4)
          val _tmpCustomerMobile: String
          _tmpCustomerMobile = _stmt.getText(5)
          val _tmpOriginalInvoiceNumber: String
          _tmpOriginalInvoiceNumber = _stmt.getText(6)
          val _tmpReturnType: String
          _tmpReturnType = _stmt.getText(7)
          val _tmpNetAmount: Double
          _tmpNetAmount = _stmt.getDouble(8)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(9)
          val _tmpRemarks: String
          _tmpRemarks = _stmt.getText(10)
          _item =
              SalesReturnWithCustomer(_tmpId,_tmpReturnNumber,_tmpReturnDate,_tmpCustomerId,_tmpCustomerName,_tmpCustomerMobile,_tmpOriginalInvoiceNumber,_tmpReturnType,_tmpNetAmount,_tmpStatus,_tmpRemarks)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Loads one sales return header by id, or null when no row matches; LIMIT 1 stops the query
   * after the first row.
   */
  public override suspend fun getSalesReturnById(id: String): SalesReturnEntity? {
    val _sql: String = "SELECT * FROM sales_returns WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        // Column positions come from names because SELECT * follows the table layout; a renamed or
        // missing column throws before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCustomerId: Int = getColumnIndexOrThrow(_stmt, "customerId")
        val _columnIndexOfReturnNumber: Int = getColumnIndexOrThrow(_stmt, "returnNumber")
        val _columnIndexOfReturnDate: Int = getColumnIndexOrThrow(_stmt, "returnDate")
        val _columnIndexOfOriginalInvoiceNumber: Int = getColumnIndexOrThrow(_stmt,
            "originalInvoiceNumber")
        val _columnIndexOfReturnType: Int = getColumnIndexOrThrow(_stmt, "returnType")
        val _columnIndexOfSubTotal: Int = getColumnIndexOrThrow(_stmt, "subTotal")
        val _columnIndexOfTaxAmount: Int = getColumnIndexOrThrow(_stmt, "taxAmount")
        val _columnIndexOfRoundOff: Int = getColumnIndexOrThrow(_stmt, "roundOff")
        val _columnIndexOfNetAmount: Int = getColumnIndexOrThrow(_stmt, "netAmount")
        val _columnIndexOfRemarks: Int = getColumnIndexOrThrow(_stmt, "remarks")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        // returnNumberKey is the only column in this entity treated as nullable.
        val _columnIndexOfReturnNumberKey: Int = getColumnIndexOrThrow(_stmt, "returnNumberKey")
        val _result: SalesReturnEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpCustomerId: String
          _tmpCustomerId = _stmt.getText(_columnIndexOfCustomerId)
          val _tmpReturnNumber: String
          _tmpReturnNumber = _stmt.getText(_columnIndexOfReturnNumber)
          val _tmpReturnDate: Long
          _tmpReturnDate = _stmt.getLong(_columnIndexOfReturnDate)
          val _tmpOriginalInvoiceNumber: String
          _tmpOriginalInvoiceNumber = _stmt.getText(_columnIndexOfOriginalInvoiceNumber)
          val _tmpReturnType: String
          _tmpReturnType = _stmt.getText(_columnIndexOfReturnType)
          val _tmpSubTotal: Double
          _tmpSubTotal = _stmt.getDouble(_columnIndexOfSubTotal)
          val _tmpTaxAmount: Double
          _tmpTaxAmount = _stmt.getDouble(_columnIndexOfTaxAmount)
          val _tmpRoundOff: Double
          _tmpRoundOff = _stmt.getDouble(_columnIndexOfRoundOff)
          val _tmpNetAmount: Double
          _tmpNetAmount = _stmt.getDouble(_columnIndexOfNetAmount)
          val _tmpRemarks: String
          _tmpRemarks = _stmt.getText(_columnIndexOfRemarks)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpReturnNumberKey: String?
          if (_stmt.isNull(_columnIndexOfReturnNumberKey)) {
            _tmpReturnNumberKey = null
          } else {
            _tmpReturnNumberKey = _stmt.getText(_columnIndexOfReturnNumberKey)
          }
          _result =
              SalesReturnEntity(_tmpId,_tmpCustomerId,_tmpReturnNumber,_tmpReturnDate,_tmpOriginalInvoiceNumber,_tmpReturnType,_tmpSubTotal,_tmpTaxAmount,_tmpRoundOff,_tmpNetAmount,_tmpRemarks,_tmpStatus,_tmpReturnNumberKey)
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
   * Lists the lines of one sales return with product name and batch details. The inner joins leave
   * out any line whose product or batch row is missing, and with no ORDER BY the row order is not
   * fixed by the query.
   */
  public override suspend fun getSalesReturnItems(returnId: String): List<SalesReturnItemWithProduct> {
    val _sql: String =
        "\n" +
        "        SELECT sri.id, sri.returnId, sri.productId, p.name as productName,\n" +
        "               sri.batchId, b.batchNumber, b.expiryDate, sri.quantity, sri.refundRate,\n" +
        "               sri.gstPercent, sri.netAmount\n" +
        "        FROM sales_return_items sri\n" +
        "        INNER JOIN products p ON sri.productId = p.id\n" +
        "        INNER JOIN batches b ON sri.batchId = b.id\n" +
        "        WHERE sri.returnId = ?\n" +
        "    "
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, returnId)
        val _result: MutableList<SalesReturnItemWithProduct> = mutableListOf()
        while (_stmt.step()) {
          val _item: SalesReturnItemWithProduct
          val _tmpId: String
          _tmpId = _stmt.getText(0)
          val _tmpReturnId: String
          _tmpReturnId = _stmt.getText(1)
          val _tmpProductId: String
          _tmpProductId = _stmt.getText(2)
          val _tmpProductName: String
          _tmpProductName = _stmt.getText(3)
          val _tmpBatchId: String
          _tmpBatchId = _stmt.getText(4)
          val _tmpBatchNumber: String
          _tmpBatchNumber = _stmt.getText(5)
          val _tmpExpiryDate: String
          _tmpExpiryDate = _stmt.getText(6)
          val _tmpQuantity: Int
          // quantity is read as a 64-bit value and narrowed to Int to fit the item type.
          _tmpQuantity = _stmt.getLong(7).toInt()
          val _tmpRefundRate: Double
          _tmpRefundRate = _stmt.getDouble(8)
          val _tmpGstPercent: Double
          _tmpGstPercent = _stmt.getDouble(9)
          val _tmpNetAmount: Double
          _tmpNetAmount = _stmt.getDouble(10)
          _item =
              SalesReturnItemWithProduct(_tmpId,_tmpReturnId,_tmpProductId,_tmpProductName,_tmpBatchId,_tmpBatchNumber,_tmpExpiryDate,_tmpQuantity,_tmpRefundRate,_tmpGstPercent,_tmpNetAmount)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts all sales returns of any status; the else branch gives 0 only if step() yields no row.
   */
  public override suspend fun getSalesReturnCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM sales_returns"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          _result = _stmt.getLong(0).toInt()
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
   * Purchase-side twin of getAllSalesReturns: a Flow over purchase_returns joined to suppliers,
   * newest first, queried again when either table changes.
   */
  public override fun getAllPurchaseReturns(): Flow<List<PurchaseReturnWithSupplier>> {
    // A return whose supplierId has no suppliers row is left out by the INNER JOIN, and a NULL
    // supplier mobile becomes an empty string.
    val _sql: String =
        "\n" +
        "        SELECT pr.id, pr.returnNumber, pr.returnDate, pr.supplierId, s.name as supplierName,\n" +
        "               COALESCE(s.mobile, '') as supplierMobile,\n" +
        "               pr.originalInvoiceNumber, pr.returnType, pr.netAmount, pr.status, pr.remarks\n" +
        "        FROM purchase_returns pr\n" +
        "        INNER JOIN suppliers s ON pr.supplierId = s.id\n" +
        "        ORDER BY pr.returnDate DESC\n" +
        "    "
    return createFlow(__db, false, arrayOf("purchase_returns", "suppliers")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<PurchaseReturnWithSupplier> = mutableListOf()
        // Indexes 0 to 10 follow the SELECT list, so the list and these reads must change
        // together.
        while (_stmt.step()) {
          val _item: PurchaseReturnWithSupplier
          val _tmpId: String
          _tmpId = _stmt.getText(0)
          val _tmpReturnNumber: String
          _tmpReturnNumber = _stmt.getText(1)
          val _tmpReturnDate: Long
          _tmpReturnDate = _stmt.getLong(2)
          val _tmpSupplierId: String
          _tmpSupplierId = _stmt.getText(3)
          val _tmpSupplierName: String
          _tmpSupplierName = _stmt.getText(4)
          val _tmpSupplierMobile: String
          _tmpSupplierMobile = _stmt.getText(5)
          val _tmpOriginalInvoiceNumber: String
          _tmpOriginalInvoiceNumber = _stmt.getText(6)
          val _tmpReturnType: String
          _tmpReturnType = _stmt.getText(7)
          val _tmpNetAmount: Double
          _tmpNetAmount = _stmt.getDouble(8)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(9)
          val _tmpRemarks: String
          _tmpRemarks = _stmt.getText(10)
          _item =
              PurchaseReturnWithSupplier(_tmpId,_tmpReturnNumber,_tmpReturnDate,_tmpSupplierId,_tmpSupplierName,_tmpSupplierMobile,_tmpOriginalInvoiceNumber,_tmpReturnType,_tmpNetAmount,_tmpStatus,_tmpRemarks)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Loads one purchase return header by id, or null if none exists, resolving columns by name as
   * getSalesReturnById does.
   */
  public override suspend fun getPurchaseReturnById(id: String): PurchaseReturnEntity? {
    val _sql: String = "SELECT * FROM purchase_returns WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSupplierId: Int = getColumnIndexOrThrow(_stmt, "supplierId")
        val _columnIndexOfReturnNumber: Int = getColumnIndexOrThrow(_stmt, "returnNumber")
        val _columnIndexOfReturnDate: Int = getColumnIndexOrThrow(_stmt, "returnDate")
        val _columnIndexOfOriginalInvoiceNumber: Int = getColumnIndexOrThrow(_stmt,
            "originalInvoiceNumber")
        val _columnIndexOfReturnType: Int = getColumnIndexOrThrow(_stmt, "returnType")
        val _columnIndexOfSubTotal: Int = getColumnIndexOrThrow(_stmt, "subTotal")
        val _columnIndexOfTaxAmount: Int = getColumnIndexOrThrow(_stmt, "taxAmount")
        val _columnIndexOfRoundOff: Int = getColumnIndexOrThrow(_stmt, "roundOff")
        val _columnIndexOfNetAmount: Int = getColumnIndexOrThrow(_stmt, "netAmount")
        val _columnIndexOfRemarks: Int = getColumnIndexOrThrow(_stmt, "remarks")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfReturnNumberKey: Int = getColumnIndexOrThrow(_stmt, "returnNumberKey")
        val _result: PurchaseReturnEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpSupplierId: String
          _tmpSupplierId = _stmt.getText(_columnIndexOfSupplierId)
          val _tmpReturnNumber: String
          _tmpReturnNumber = _stmt.getText(_columnIndexOfReturnNumber)
          val _tmpReturnDate: Long
          _tmpReturnDate = _stmt.getLong(_columnIndexOfReturnDate)
          val _tmpOriginalInvoiceNumber: String
          _tmpOriginalInvoiceNumber = _stmt.getText(_columnIndexOfOriginalInvoiceNumber)
          val _tmpReturnType: String
          _tmpReturnType = _stmt.getText(_columnIndexOfReturnType)
          val _tmpSubTotal: Double
          _tmpSubTotal = _stmt.getDouble(_columnIndexOfSubTotal)
          val _tmpTaxAmount: Double
          _tmpTaxAmount = _stmt.getDouble(_columnIndexOfTaxAmount)
          val _tmpRoundOff: Double
          _tmpRoundOff = _stmt.getDouble(_columnIndexOfRoundOff)
          val _tmpNetAmount: Double
          _tmpNetAmount = _stmt.getDouble(_columnIndexOfNetAmount)
          val _tmpRemarks: String
          _tmpRemarks = _stmt.getText(_columnIndexOfRemarks)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpReturnNumberKey: String?
          if (_stmt.isNull(_columnIndexOfReturnNumberKey)) {
            _tmpReturnNumberKey = null
          } else {
            _tmpReturnNumberKey = _stmt.getText(_columnIndexOfReturnNumberKey)
          }
          _result =
              PurchaseReturnEntity(_tmpId,_tmpSupplierId,_tmpReturnNumber,_tmpReturnDate,_tmpOriginalInvoiceNumber,_tmpReturnType,_tmpSubTotal,_tmpTaxAmount,_tmpRoundOff,_tmpNetAmount,_tmpRemarks,_tmpStatus,_tmpReturnNumberKey)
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
   * Lists purchase return lines joined to product and batch. Lines missing either joined row are
   * omitted, and no ORDER BY fixes their order.
   */
  public override suspend fun getPurchaseReturnItems(returnId: String):
      List<PurchaseReturnItemWithProduct> {
    val _sql: String =
        "\n" +
        "        SELECT pri.id, pri.returnId, pri.productId, p.name as productName,\n" +
        "               pri.batchId, b.batchNumber, b.expiryDate, pri.quantity, pri.returnRate,\n" +
        "               pri.gstPercent, pri.netAmount\n" +
        "        FROM purchase_return_items pri\n" +
        "        INNER JOIN products p ON pri.productId = p.id\n" +
        "        INNER JOIN batches b ON pri.batchId = b.id\n" +
        "        WHERE pri.returnId = ?\n" +
        "    "
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, returnId)
        val _result: MutableList<PurchaseReturnItemWithProduct> = mutableListOf()
        while (_stmt.step()) {
          val _item: PurchaseReturnItemWithProduct
          val _tmpId: String
          _tmpId = _stmt.getText(0)
          val _tmpReturnId: String
          _tmpReturnId = _stmt.getText(1)
          val _tmpProductId: String
          _tmpProductId = _stmt.getText(2)
          val _tmpProductName: String
          _tmpProductName = _stmt.getText(3)
          val _tmpBatchId: String
          _tmpBatchId = _stmt.getText(4)
          val _tmpBatchNumber: String
          _tmpBatchNumber = _stmt.getText(5)
          val _tmpExpiryDate: String
          _tmpExpiryDate = _stmt.getText(6)
          val _tmpQuantity: Int
          // Quantity arrives as a Long and is narrowed to Int.
          _tmpQuantity = _stmt.getLong(7).toInt()
          val _tmpReturnRate: Double
          _tmpReturnRate = _stmt.getDouble(8)
          val _tmpGstPercent: Double
          _tmpGstPercent = _stmt.getDouble(9)
          val _tmpNetAmount: Double
          _tmpNetAmount = _stmt.getDouble(10)
          _item =
              PurchaseReturnItemWithProduct(_tmpId,_tmpReturnId,_tmpProductId,_tmpProductName,_tmpBatchId,_tmpBatchNumber,_tmpExpiryDate,_tmpQuantity,_tmpReturnRate,_tmpGstPercent,_tmpNetAmount)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts purchase returns of any status, returning 0 only if step() yields no row.
   */
  public override suspend fun getPurchaseReturnCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM purchase_returns"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          _result = _stmt.getLong(0).toInt()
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
   * Deletes the sales return header with this id inside a transaction; when no row matches,
   * nothing happens and no error is raised. The statement touches only sales_returns, while
   * deleteSalesReturnItems and deleteCustomerLedgerByReference clear the related tables.
   */
  public override suspend fun deleteSalesReturn(id: String) {
    val _sql: String = "DELETE FROM sales_returns WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        // A DELETE returns no rows, so a single step() runs it to completion, and its Boolean
        // result is not used.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every line whose returnId matches, in one transaction.
   */
  public override suspend fun deleteSalesReturnItems(returnId: String) {
    val _sql: String = "DELETE FROM sales_return_items WHERE returnId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, returnId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every customer ledger row carrying this referenceId, however many there are, so all
   * ledger entries tied to one reference go together.
   */
  public override suspend fun deleteCustomerLedgerByReference(referenceId: String) {
    val _sql: String = "DELETE FROM customer_ledger WHERE referenceId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, referenceId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same removal by referenceId, for the supplier ledger.
   */
  public override suspend fun deleteSupplierLedgerByReference(referenceId: String) {
    val _sql: String = "DELETE FROM supplier_ledger WHERE referenceId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, referenceId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes one purchase return header; its lines and supplier ledger rows are cleared by
   * deletePurchaseReturnItems and deleteSupplierLedgerByReference.
   */
  public override suspend fun deletePurchaseReturn(id: String) {
    val _sql: String = "DELETE FROM purchase_returns WHERE id = ?"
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

  /**
   * Removes all purchase return lines for returnId in one transaction.
   */
  public override suspend fun deletePurchaseReturnItems(returnId: String) {
    val _sql: String = "DELETE FROM purchase_return_items WHERE returnId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, returnId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Lists no converter classes; the queries in this class read every column directly as text,
     * integer or real.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
