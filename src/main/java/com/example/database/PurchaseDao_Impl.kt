/*
 * Implements PurchaseDao on a RoomDatabase, turning purchase invoices, their line items and
 * supplier ledger entries into SQLite rows and back. Inserts go through three EntityInsertAdapter
 * fields, each pairing an INSERT OR REPLACE statement with a bind method that fills its
 * placeholders in column order. Deletes and reads prepare a statement on the connection lent by
 * performSuspending, bind arguments, step through rows into entity objects, and close the
 * statement in a finally block. Each write runs in its own read-write transaction, so several
 * writes are atomic together only inside a transaction the caller opens. getAllInvoices alone
 * returns a Flow, which re-runs its query when the invoice or supplier tables change.
 */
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
 * Room DAO backed by the given database; every method borrows a connection from __db for the
 * length of one call and keeps no other state.
 */
@Suppress("UNCHECKED_CAST", "UNUSED_PARAMETER")
public class PurchaseDao_Impl(
  private val __db: RoomDatabase,
) : PurchaseDao {
  /**
   * Adapter for invoice headers. With OR REPLACE, a row whose primary key or a unique column
   * collides with an existing row replaces that row instead of failing, so saving an edited
   * invoice under the same id overwrites it.
   */
  private val __insertAdapterOfPurchaseInvoiceEntity: EntityInsertAdapter<PurchaseInvoiceEntity> =
      object : EntityInsertAdapter<PurchaseInvoiceEntity>() {
        protected override fun createQuery(): String =
            "INSERT OR REPLACE INTO `purchase_invoices` (`id`,`supplierId`,`invoiceNumber`,`invoiceDate`,`purchaseType`,`subTotal`,`billDiscount`,`taxAmount`,`roundOff`,`netAmount`,`status`) VALUES (?,?,?,?,?,?,?,?,?,?,?)"

        // Placeholder numbers are 1-based and must follow the column list in createQuery:
        // entity.id fills `id` at 1 and entity.status fills `status` at 11. Adding a column means
        // updating both the SQL and this method.
        protected override fun bind(statement: SQLiteStatement, entity: PurchaseInvoiceEntity) {
          statement.bindText(1, entity.id)
          statement.bindText(2, entity.supplierId)
          statement.bindText(3, entity.invoiceNumber)
          // invoiceDate is stored as an INTEGER, and getAllInvoices and sourcesForBatch sort by
          // it.
          statement.bindLong(4, entity.invoiceDate)
          statement.bindText(5, entity.purchaseType)
          statement.bindDouble(6, entity.subTotal)
          statement.bindDouble(7, entity.billDiscount)
          statement.bindDouble(8, entity.taxAmount)
          statement.bindDouble(9, entity.roundOff)
          statement.bindDouble(10, entity.netAmount)
          statement.bindText(11, entity.status)
        }
      }

  /**
   * Adapter for invoice line items. Rows are keyed by their own id, and invoiceId ties each one to
   * its invoice header.
   */
  private val __insertAdapterOfPurchaseItemEntity: EntityInsertAdapter<PurchaseItemEntity> =
      object : EntityInsertAdapter<PurchaseItemEntity>() {
        protected override fun createQuery(): String =
            "INSERT OR REPLACE INTO `purchase_items` (`id`,`invoiceId`,`productId`,`batchNumber`,`expiryDate`,`quantity`,`freeQuantity`,`purchaseRate`,`mrp`,`salesRate`,`discountPercent`,`gstPercent`,`netAmount`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)"

        protected override fun bind(statement: SQLiteStatement, entity: PurchaseItemEntity) {
          statement.bindText(1, entity.id)
          statement.bindText(2, entity.invoiceId)
          statement.bindText(3, entity.productId)
          statement.bindText(4, entity.batchNumber)
          statement.bindText(5, entity.expiryDate)
          // Int quantities are widened to Long for SQLite INTEGER storage. getInvoiceItems narrows
          // them back with toInt, which is lossless for any value written from an Int.
          statement.bindLong(6, entity.quantity.toLong())
          statement.bindLong(7, entity.freeQuantity.toLong())
          statement.bindDouble(8, entity.purchaseRate)
          statement.bindDouble(9, entity.mrp)
          statement.bindDouble(10, entity.salesRate)
          statement.bindDouble(11, entity.discountPercent)
          statement.bindDouble(12, entity.gstPercent)
          statement.bindDouble(13, entity.netAmount)
        }
      }

  /**
   * Adapter for supplier ledger entries. deletePurchaseLedger later finds an invoice's entries by
   * referenceId together with type 'PURCHASE'.
   */
  private val __insertAdapterOfSupplierLedgerEntity: EntityInsertAdapter<SupplierLedgerEntity> =
      object : EntityInsertAdapter<SupplierLedgerEntity>() {
        protected override fun createQuery(): String =
            "INSERT OR REPLACE INTO `supplier_ledger` (`id`,`supplierId`,`date`,`type`,`referenceId`,`debit`,`credit`) VALUES (?,?,?,?,?,?,?)"

        protected override fun bind(statement: SQLiteStatement, entity: SupplierLedgerEntity) {
          statement.bindText(1, entity.id)
          statement.bindText(2, entity.supplierId)
          statement.bindLong(3, entity.date)
          statement.bindText(4, entity.type)
          statement.bindText(5, entity.referenceId)
          // Debit and credit are separate columns, so one entry can carry an amount on either
          // side.
          statement.bindDouble(6, entity.debit)
          statement.bindDouble(7, entity.credit)
        }
      }

  /**
   * The flags are read-only false and in-transaction true, so the insert runs in its own write
   * transaction and commits when the block returns.
   */
  public override suspend fun insertInvoice(invoice: PurchaseInvoiceEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPurchaseInvoiceEntity.insert(_connection, invoice)
  }

  /**
   * The whole list is written through one adapter call inside the single transaction, so either
   * every item is saved or none is. An empty list writes nothing.
   */
  public override suspend fun insertInvoiceItems(items: List<PurchaseItemEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPurchaseItemEntity.insert(_connection, items)
  }

  /**
   * Same single-row write transaction as insertInvoice, for one ledger entry.
   */
  public override suspend fun insertSupplierLedger(ledger: SupplierLedgerEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSupplierLedgerEntity.insert(_connection, ledger)
  }

  /**
   * Builds a list of invoice summaries joined with the supplier name, newest invoice first.
   */
  public override fun getAllInvoices(): Flow<List<PurchaseInvoiceWithSupplier>> {
    // trimMargin strips everything up to and including each leading '|' and drops the blank first
    // and last lines. What remains is the plain SELECT statement.
    val _sql: String = """
        |
        |        SELECT p.id, p.invoiceNumber, p.invoiceDate, p.netAmount, p.status, s.name as supplierName 
        |        FROM purchase_invoices p 
        |        INNER JOIN suppliers s ON p.supplierId = s.id 
        |        ORDER BY p.invoiceDate DESC
        |    
        """.trimMargin()
    // Passing both table names means a write to either purchase_invoices or suppliers makes the
    // Flow run the query again and emit a fresh list. The INNER JOIN leaves out invoices whose
    // supplierId matches no supplier row.
    return createFlow(__db, false, arrayOf("purchase_invoices", "suppliers")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The finally block closes the prepared statement even when reading a column throws.
      try {
        val _result: MutableList<PurchaseInvoiceWithSupplier> = mutableListOf()
        while (_stmt.step()) {
          val _item: PurchaseInvoiceWithSupplier
          val _tmpId: String
          // Columns are read by position, so 0 to 5 must follow the SELECT list: id,
          // invoiceNumber, invoiceDate, netAmount, status, supplierName. Reordering the SELECT
          // without changing these indexes would fill the wrong fields.
          _tmpId = _stmt.getText(0)
          val _tmpInvoiceNumber: String
          _tmpInvoiceNumber = _stmt.getText(1)
          val _tmpInvoiceDate: Long
          _tmpInvoiceDate = _stmt.getLong(2)
          val _tmpNetAmount: Double
          _tmpNetAmount = _stmt.getDouble(3)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(4)
          val _tmpSupplierName: String
          _tmpSupplierName = _stmt.getText(5)
          _item = PurchaseInvoiceWithSupplier(_tmpId,_tmpInvoiceNumber,_tmpInvoiceDate,_tmpNetAmount,_tmpStatus,_tmpSupplierName)
          _result.add(_item)
        }
        // The list is the lambda's value and becomes one Flow emission. When no invoice exists, an
        // empty list is emitted.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns all line items of one invoice, in no defined order because the query has no ORDER BY.
   * An unknown invoiceId gives an empty list.
   */
  public override suspend fun getInvoiceItems(invoiceId: String): List<PurchaseItemEntity> {
    val _sql: String = "SELECT * FROM purchase_items WHERE invoiceId = ?"
    // Read-only flags (true, false): no write transaction is opened for a plain query.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, invoiceId)
        // The query uses SELECT *, so each column's position is looked up by name once, before the
        // row loop. A missing column throws here instead of reading the wrong data.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfInvoiceId: Int = getColumnIndexOrThrow(_stmt, "invoiceId")
        val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
        val _columnIndexOfBatchNumber: Int = getColumnIndexOrThrow(_stmt, "batchNumber")
        val _columnIndexOfExpiryDate: Int = getColumnIndexOrThrow(_stmt, "expiryDate")
        val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
        val _columnIndexOfFreeQuantity: Int = getColumnIndexOrThrow(_stmt, "freeQuantity")
        val _columnIndexOfPurchaseRate: Int = getColumnIndexOrThrow(_stmt, "purchaseRate")
        val _columnIndexOfMrp: Int = getColumnIndexOrThrow(_stmt, "mrp")
        val _columnIndexOfSalesRate: Int = getColumnIndexOrThrow(_stmt, "salesRate")
        val _columnIndexOfDiscountPercent: Int = getColumnIndexOrThrow(_stmt, "discountPercent")
        val _columnIndexOfGstPercent: Int = getColumnIndexOrThrow(_stmt, "gstPercent")
        val _columnIndexOfNetAmount: Int = getColumnIndexOrThrow(_stmt, "netAmount")
        val _result: MutableList<PurchaseItemEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: PurchaseItemEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpInvoiceId: String
          _tmpInvoiceId = _stmt.getText(_columnIndexOfInvoiceId)
          val _tmpProductId: String
          _tmpProductId = _stmt.getText(_columnIndexOfProductId)
          val _tmpBatchNumber: String
          _tmpBatchNumber = _stmt.getText(_columnIndexOfBatchNumber)
          val _tmpExpiryDate: String
          _tmpExpiryDate = _stmt.getText(_columnIndexOfExpiryDate)
          val _tmpQuantity: Int
          // Stored as INTEGER and read as Long, then narrowed to match the entity's Int field.
          _tmpQuantity = _stmt.getLong(_columnIndexOfQuantity).toInt()
          val _tmpFreeQuantity: Int
          _tmpFreeQuantity = _stmt.getLong(_columnIndexOfFreeQuantity).toInt()
          val _tmpPurchaseRate: Double
          _tmpPurchaseRate = _stmt.getDouble(_columnIndexOfPurchaseRate)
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
          _item = PurchaseItemEntity(_tmpId,_tmpInvoiceId,_tmpProductId,_tmpBatchNumber,_tmpExpiryDate,_tmpQuantity,_tmpFreeQuantity,_tmpPurchaseRate,_tmpMrp,_tmpSalesRate,_tmpDiscountPercent,_tmpGstPercent,_tmpNetAmount)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Finds posted invoices from one supplier that contain a given product batch.
   */
  public override suspend fun sourcesForBatch(
    supplierId: String,
    productId: String,
    batchNumber: String,
  ): List<PurchaseInvoiceEntity> {
    // DISTINCT is needed because an invoice with two lines for the same product and batch would
    // otherwise come back once per line. Only rows with status 'POSTED' qualify, and the newest
    // invoiceDate comes first.
    val _sql: String =
        "SELECT DISTINCT inv.* FROM purchase_invoices inv JOIN purchase_items line ON line.invoiceId=inv.id WHERE inv.supplierId=? AND line.productId=? AND line.batchNumber=? AND inv.status='POSTED' ORDER BY inv.invoiceDate DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The three placeholders are bound in the order they appear in the WHERE clause: supplier,
        // product, then batch.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, supplierId)
        _argIndex = 2
        _stmt.bindText(_argIndex, productId)
        _argIndex = 3
        _stmt.bindText(_argIndex, batchNumber)
        // inv.* yields only invoice columns, so the same name-based lookup as a plain invoice
        // query works here.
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
   * Looks up invoices by supplier and invoice number. It returns a list because nothing in this
   * query limits a match to one row: no match gives an empty list, and duplicates all come back.
   */
  public override suspend fun bySupplierNumber(supplierId: String, number: String):
      List<PurchaseInvoiceEntity> {
    val _sql: String =
        "SELECT * FROM purchase_invoices WHERE supplierId=? AND invoiceNumber=?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Arguments are bound in WHERE order: supplierId, then invoiceNumber.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, supplierId)
        _argIndex = 2
        _stmt.bindText(_argIndex, number)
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
   * Fetches one invoice by id, or null when none exists.
   */
  public override suspend fun getInvoice(invoiceId: String): PurchaseInvoiceEntity? {
    // LIMIT 1 and the single step below mean at most one row is read.
    val _sql: String = "SELECT * FROM purchase_invoices WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, invoiceId)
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
        val _result: PurchaseInvoiceEntity?
        if (_stmt.step()) {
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
          _result =
              PurchaseInvoiceEntity(_tmpId,_tmpSupplierId,_tmpInvoiceNumber,_tmpInvoiceDate,_tmpPurchaseType,_tmpSubTotal,_tmpBillDiscount,_tmpTaxAmount,_tmpRoundOff,_tmpNetAmount,_tmpStatus)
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
   * Checks whether an invoice number appears in maya_connect_invoices.
   */
  public override suspend fun isMayaConnectInvoice(invoiceNumber: String): Boolean {
    // EXISTS always yields exactly one row, holding 1 when at least one row matches and 0
    // otherwise.
    val _sql: String =
        "SELECT EXISTS(SELECT 1 FROM maya_connect_invoices WHERE invoiceNumber = ?)"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, invoiceNumber)
        val _result: Boolean
        if (_stmt.step()) {
          val _tmp: Int
          // The 0 or 1 arrives as an INTEGER. Any nonzero value means the number was found.
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp != 0
        } else {
          // Fallback when the statement yields no row; it returns false rather than failing.
          _result = false
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every line item of an invoice in one statement. A single step runs the DELETE, and
   * zero matching rows is not an error.
   */
  public override suspend fun deleteInvoiceItems(invoiceId: String): Unit {
    val _sql: String = "DELETE FROM purchase_items WHERE invoiceId = ?"
    // Write flags (false, true): the delete commits in its own transaction when the block ends.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, invoiceId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes only stock_ledger rows that reference this invoice with movementType 'PURCHASE'. Rows
   * with other movement types under the same referenceId are kept.
   */
  public override suspend fun deletePurchaseStockMovements(invoiceId: String): Unit {
    val _sql: String =
        "DELETE FROM stock_ledger WHERE referenceId = ? AND movementType = 'PURCHASE'"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, invoiceId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes only supplier_ledger rows that reference this invoice with type 'PURCHASE'. Other
   * ledger types under the same referenceId remain.
   */
  public override suspend fun deletePurchaseLedger(invoiceId: String): Unit {
    val _sql: String =
        "DELETE FROM supplier_ledger WHERE referenceId = ? AND type = 'PURCHASE'"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, invoiceId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes only the invoice header row. Items and ledger rows are removed by the other delete
   * methods, each in a separate transaction, so removing a whole invoice needs all of them.
   */
  public override suspend fun deleteInvoice(invoiceId: String): Unit {
    val _sql: String = "DELETE FROM purchase_invoices WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, invoiceId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * No entity field here needs a type converter, so the list of required converter classes is
   * empty.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
