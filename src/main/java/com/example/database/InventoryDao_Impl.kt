/*
 * Implements the inventory data-access interface on a Room database, turning each call into one
 * SQLite statement over batches, products and stock_ledger, plus purchase and supplier tables for
 * expiry data. Writes go through three adapters built once in init and run inside a write
 * transaction via performSuspending, while one-shot reads use a read-only connection without a
 * transaction. Summary and movement queries are returned as Flows from createFlow, which re-runs
 * the query whenever a listed table changes, so each write here can re-emit the affected lists.
 * Stock is never stored as a column: each figure is the sum of quantity plus freeQuantity over
 * stock_ledger rows, where negative rows act as deductions. Each query method prepares its
 * statement, binds 1-based parameters, steps the rows and closes the statement in a finally block.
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

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "LocalVariableName",
    "REDUNDANT_NULLABLE", "REMOVED_JVM_SYNTHETIC", "CONFLICTING_OVERLOADS",
    "REDUNDANT_MODIFIER_FOR_TARGET", "PARAMETER_NAME_CHANGED_ON_OVERRIDE",
    "KotlinRedundantDiagnosticSuppress", "NON_FINAL_MEMBER_IN_OPEN_CLASS",
    "RedundantVisibilityModifier"
)
/**
 * Room-backed implementation of InventoryDao in which every method shares the one RoomDatabase
 * passed in. The adapters below are tied to the column lists of the batches and stock_ledger
 * tables, so a schema change there must be mirrored in their SQL and bind order.
 */
public class InventoryDao_Impl(
  __db: RoomDatabase,
) : InventoryDao {
  /**
   * Database handle passed to performSuspending and createFlow; those helpers obtain the
   * connection, so no method here opens one directly.
   */
  private val __db: RoomDatabase

  /**
   * Insert adapter for batches; its REPLACE conflict clause makes insertBatch act as an upsert on
   * the table's unique keys.
   */
  private val __insertAdapterOfBatchEntity: EntityInsertAdapter<BatchEntity>

  /**
   * Insert adapter for ledger rows; a row that clashes on a unique key replaces the earlier row
   * instead of adding a second movement.
   */
  private val __insertAdapterOfStockLedgerEntity: EntityInsertAdapter<StockLedgerEntity>

  /**
   * Update adapter for batches, matching the row by id.
   */
  private val __updateAdapterOfBatchEntity: EntityDeleteOrUpdateAdapter<BatchEntity>

  /**
   * Adapters are created once per DAO instance, so each write reuses the same SQL text; the
   * placeholder order in each createQuery must match the bind indices that follow it.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfBatchEntity = object : EntityInsertAdapter<BatchEntity>() {
      // INSERT OR REPLACE deletes any existing row that clashes on a unique or primary key and
      // then inserts, so re-inserting a batch with the same key overwrites all ten columns.
      public override fun createQuery(): String = "INSERT OR REPLACE INTO `batches` (`id`,`productId`,`batchNumber`,`manufacturingDate`,`expiryDate`,`mrp`,`purchaseRate`,`salesRate`,`supplierReference`,`isActive`) VALUES (?,?,?,?,?,?,?,?,?,?)"

      // SQLite parameters are 1-based; index n fills the nth ? of the column list above, so the
      // two lists must stay in the same order.
      public override fun bind(statement: SQLiteStatement, entity: BatchEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.productId)
        statement.bindText(3, entity.batchNumber)
        statement.bindText(4, entity.manufacturingDate)
        statement.bindText(5, entity.expiryDate)
        statement.bindDouble(6, entity.mrp)
        statement.bindDouble(7, entity.purchaseRate)
        statement.bindDouble(8, entity.salesRate)
        statement.bindText(9, entity.supplierReference)
        // SQLite has no boolean type, so isActive is stored as 1 or 0; the readers further down
        // treat any nonzero value as true.
        val _tmp: Int = if (entity.isActive) 1 else 0
        statement.bindLong(10, _tmp.toLong())
      }
    }
    this.__insertAdapterOfStockLedgerEntity = object : EntityInsertAdapter<StockLedgerEntity>() {
      // Nine placeholders in the same order as the bind calls below; transactionDate, quantity and
      // freeQuantity are stored as integers.
      public override fun createQuery(): String = "INSERT OR REPLACE INTO `stock_ledger` (`id`,`productId`,`batchId`,`movementType`,`transactionDate`,`referenceId`,`quantity`,`freeQuantity`,`remarks`) VALUES (?,?,?,?,?,?,?,?,?)"

      public override fun bind(statement: SQLiteStatement, entity: StockLedgerEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.productId)
        statement.bindText(3, entity.batchId)
        statement.bindText(4, entity.movementType)
        statement.bindLong(5, entity.transactionDate)
        // referenceId is the only nullable field here; it is read once into a local so the smart
        // cast to String holds for bindText, and null is stored as SQL NULL instead of text.
        val _tmpReferenceId: String? = entity.referenceId
        if (_tmpReferenceId == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpReferenceId)
        }
        // quantity and freeQuantity are Int values widened to Long; negative values are stored as
        // they are and count as deductions in every stock sum.
        statement.bindLong(7, entity.quantity.toLong())
        statement.bindLong(8, entity.freeQuantity.toLong())
        statement.bindText(9, entity.remarks)
      }
    }
    this.__updateAdapterOfBatchEntity = object : EntityDeleteOrUpdateAdapter<BatchEntity>() {
      // UPDATE OR ABORT fails the statement and undoes its changes if the new values break a
      // constraint; a batch whose id matches no row updates nothing and raises no error.
      public override fun createQuery(): String = "UPDATE OR ABORT `batches` SET `id` = ?,`productId` = ?,`batchNumber` = ?,`manufacturingDate` = ?,`expiryDate` = ?,`mrp` = ?,`purchaseRate` = ?,`salesRate` = ?,`supplierReference` = ?,`isActive` = ? WHERE `id` = ?"

      public override fun bind(statement: SQLiteStatement, entity: BatchEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.productId)
        statement.bindText(3, entity.batchNumber)
        statement.bindText(4, entity.manufacturingDate)
        statement.bindText(5, entity.expiryDate)
        statement.bindDouble(6, entity.mrp)
        statement.bindDouble(7, entity.purchaseRate)
        statement.bindDouble(8, entity.salesRate)
        statement.bindText(9, entity.supplierReference)
        val _tmp: Int = if (entity.isActive) 1 else 0
        statement.bindLong(10, _tmp.toLong())
        // Parameter 11 feeds the WHERE clause; because it is the same id bound to SET id = ?, the
        // key is rewritten to its own value and the row keeps its identity.
        statement.bindText(11, entity.id)
      }
    }
  }

  /**
   * Runs the adapter on a writable connection inside a transaction (isReadOnly false,
   * inTransaction true), so Flows observing batches see the change once it commits.
   */
  public override suspend fun insertBatch(batch: BatchEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfBatchEntity.insert(_connection, batch)
  }

  /**
   * Appends or replaces one ledger row; since every stock figure is summed from this table, each
   * call can re-emit the Flows that watch stock_ledger, such as the stock summaries.
   */
  public override suspend fun insertStockMovement(ledgerEntry: StockLedgerEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfStockLedgerEntity.insert(_connection, ledgerEntry)
  }

  /**
   * handle runs the UPDATE for the one entity; its affected-row count is dropped, so the caller
   * cannot tell from this method whether a batch with that id existed.
   */
  public override suspend fun updateBatch(batch: BatchEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __updateAdapterOfBatchEntity.handle(_connection, batch)
  }

  /**
   * Lists active products by name with their net stock. LEFT JOIN keeps products that have no
   * ledger rows; SUM over only NULLs is NULL, which COALESCE turns into 0. Example: ledger rows
   * (10, 2) and (-5, 0) for one product give 12 + -5 = 7. The join is on productId alone, so rows
   * of every batch of the product count, whatever that batch's isActive.
   */
  public override fun getProductStockSummary(): Flow<List<ProductStockSummary>> {
    val _sql: String = """
        |
        |        SELECT p.id as productId, p.name as productName, COALESCE(SUM(l.quantity + l.freeQuantity), 0) as totalQuantity 
        |        FROM products p LEFT JOIN stock_ledger l ON p.id = l.productId 
        |        WHERE p.isActive = 1 GROUP BY p.id ORDER BY p.name ASC
        |    
        """.trimMargin()
    // createFlow watches the listed tables; a change to products or stock_ledger re-runs this
    // block and emits a fresh list. The false argument runs the query outside a transaction.
    return createFlow(__db, false, arrayOf("products", "stock_ledger")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // With no matching products the loop never runs and the Flow emits an empty list, never
        // null.
        val _resultList: MutableList<ProductStockSummary> = mutableListOf()
        // step() advances one row and returns false after the last; result columns are read by
        // their 0-based position in the SELECT list, not by name.
        while (_stmt.step()) {
          val _item: ProductStockSummary
          val _tmpProductId: String
          _tmpProductId = _stmt.getText(0)
          val _tmpProductName: String
          _tmpProductName = _stmt.getText(1)
          val _tmpTotalQuantity: Int
          // The sum comes back as Long; toInt keeps only its low 32 bits, so the value is exact
          // only while it fits in Int.
          _tmpTotalQuantity = _stmt.getLong(2).toInt()
          _item = ProductStockSummary(_tmpProductId,_tmpProductName,_tmpTotalQuantity)
          _resultList.add(_item)
        }
        _resultList
      } finally {
        // Closing in finally releases the prepared statement even when reading a row throws, since
        // each re-run of the block prepares a new one.
        _stmt.close()
      }
    }
  }

  /**
   * Same summary as getProductStockSummary, limited to product names containing query. The pattern
   * is built in SQL as '%' || ? || '%', so query is bound as data; an empty query gives '%%',
   * which matches every non-null name, and any % or _ inside query acts as a LIKE wildcard.
   * SQLite's LIKE ignores case only for ASCII letters by default.
   */
  public override fun searchProductStockSummary(query: String): Flow<List<ProductStockSummary>> {
    val _sql: String = """
        |
        |        SELECT p.id as productId, p.name as productName, COALESCE(SUM(l.quantity + l.freeQuantity), 0) as totalQuantity 
        |        FROM products p LEFT JOIN stock_ledger l ON p.id = l.productId 
        |        WHERE p.isActive = 1 AND p.name LIKE '%' || ? || '%'
        |        GROUP BY p.id ORDER BY p.name ASC
        |    
        """.trimMargin()
    return createFlow(__db, false, arrayOf("products", "stock_ledger")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The only placeholder sits inside the LIKE pattern, so it takes index 1.
        _stmt.bindText(_argIndex, query)
        val _resultList: MutableList<ProductStockSummary> = mutableListOf()
        while (_stmt.step()) {
          val _item: ProductStockSummary
          val _tmpProductId: String
          _tmpProductId = _stmt.getText(0)
          val _tmpProductName: String
          _tmpProductName = _stmt.getText(1)
          val _tmpTotalQuantity: Int
          _tmpTotalQuantity = _stmt.getLong(2).toInt()
          _item = ProductStockSummary(_tmpProductId,_tmpProductName,_tmpTotalQuantity)
          _resultList.add(_item)
        }
        _resultList
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lists the active batches of one product with net stock per batch, earliest expiry first.
   * Unlike getAvailableBatchesFefo there is no HAVING filter, so batches with zero or negative
   * stock are kept, and a batch with no ledger rows shows 0.
   */
  public override fun getBatchStockSummary(productId: String): Flow<List<BatchStockSummary>> {
    val _sql: String = """
        |
        |        SELECT b.id as batchId, b.batchNumber, b.expiryDate, b.mrp, b.salesRate, COALESCE(SUM(l.quantity + l.freeQuantity), 0) as currentStock
        |        FROM batches b LEFT JOIN stock_ledger l ON b.id = l.batchId
        |        WHERE b.productId = ? AND b.isActive = 1 GROUP BY b.id ORDER BY b.expiryDate ASC
        |    
        """.trimMargin()
    // Only batches and stock_ledger are observed; this query reads no product columns, so a
    // product edit alone does not re-run it.
    return createFlow(__db, false, arrayOf("batches", "stock_ledger")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, productId)
        val _resultList: MutableList<BatchStockSummary> = mutableListOf()
        while (_stmt.step()) {
          val _item: BatchStockSummary
          val _tmpBatchId: String
          _tmpBatchId = _stmt.getText(0)
          val _tmpBatchNumber: String
          _tmpBatchNumber = _stmt.getText(1)
          val _tmpExpiryDate: String
          _tmpExpiryDate = _stmt.getText(2)
          val _tmpMrp: Double
          _tmpMrp = _stmt.getDouble(3)
          val _tmpSalesRate: Double
          _tmpSalesRate = _stmt.getDouble(4)
          val _tmpCurrentStock: Int
          _tmpCurrentStock = _stmt.getLong(5).toInt()
          _item =
              BatchStockSummary(_tmpBatchId,_tmpBatchNumber,_tmpExpiryDate,_tmpMrp,_tmpSalesRate,_tmpCurrentStock)
          _resultList.add(_item)
        }
        _resultList
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the batches that still hold stock in the order to draw from them: HAVING currentStock
   * > 0 drops empty or overdrawn batches and ORDER BY expiryDate ASC puts the earliest expiry
   * first. Example: batches with stock 5, 0 and -2 yield only the first. expiryDate is text, so
   * the order is chronological only while the stored format sorts as text in date order.
   */
  public override fun getAvailableBatchesFefo(productId: String): Flow<List<BatchStockSummary>> {
    val _sql: String = """
        |
        |        SELECT b.id as batchId, b.batchNumber, b.expiryDate, b.mrp, b.salesRate, COALESCE(SUM(l.quantity + l.freeQuantity), 0) as currentStock
        |        FROM batches b LEFT JOIN stock_ledger l ON b.id = l.batchId
        |        WHERE b.productId = ? AND b.isActive = 1 GROUP BY b.id 
        |        HAVING currentStock > 0
        |        ORDER BY b.expiryDate ASC
        |    
        """.trimMargin()
    return createFlow(__db, false, arrayOf("batches", "stock_ledger")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, productId)
        val _resultList: MutableList<BatchStockSummary> = mutableListOf()
        while (_stmt.step()) {
          val _item: BatchStockSummary
          val _tmpBatchId: String
          _tmpBatchId = _stmt.getText(0)
          val _tmpBatchNumber: String
          _tmpBatchNumber = _stmt.getText(1)
          val _tmpExpiryDate: String
          _tmpExpiryDate = _stmt.getText(2)
          val _tmpMrp: Double
          _tmpMrp = _stmt.getDouble(3)
          val _tmpSalesRate: Double
          _tmpSalesRate = _stmt.getDouble(4)
          val _tmpCurrentStock: Int
          _tmpCurrentStock = _stmt.getLong(5).toInt()
          _item =
              BatchStockSummary(_tmpBatchId,_tmpBatchNumber,_tmpExpiryDate,_tmpMrp,_tmpSalesRate,_tmpCurrentStock)
          _resultList.add(_item)
        }
        _resultList
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * All active batches with positive stock across products, each paired with its product's id and
   * name. INNER JOIN drops a batch whose productId has no products row; only the batch's isActive
   * is checked here, not the product's.
   */
  public override fun getAllActiveBatchStock(): Flow<List<DetailedBatchStock>> {
    val _sql: String = """
        |
        |        SELECT b.id as batchId, p.id as productId, p.name as productName, b.batchNumber, b.expiryDate, 
        |               b.mrp, b.purchaseRate, COALESCE(SUM(l.quantity + l.freeQuantity), 0) as currentStock
        |        FROM batches b
        |        INNER JOIN products p ON b.productId = p.id
        |        LEFT JOIN stock_ledger l ON b.id = l.batchId
        |        WHERE b.isActive = 1
        |        GROUP BY b.id
        |        HAVING currentStock > 0
        |        ORDER BY b.expiryDate ASC
        |    
        """.trimMargin()
    // Three tables are observed because every returned row draws on each of them.
    return createFlow(__db, false, arrayOf("batches", "products", "stock_ledger")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _resultList: MutableList<DetailedBatchStock> = mutableListOf()
        while (_stmt.step()) {
          val _item: DetailedBatchStock
          val _tmpBatchId: String
          _tmpBatchId = _stmt.getText(0)
          val _tmpProductId: String
          _tmpProductId = _stmt.getText(1)
          val _tmpProductName: String
          _tmpProductName = _stmt.getText(2)
          val _tmpBatchNumber: String
          _tmpBatchNumber = _stmt.getText(3)
          val _tmpExpiryDate: String
          _tmpExpiryDate = _stmt.getText(4)
          val _tmpMrp: Double
          _tmpMrp = _stmt.getDouble(5)
          val _tmpPurchaseRate: Double
          _tmpPurchaseRate = _stmt.getDouble(6)
          val _tmpCurrentStock: Int
          _tmpCurrentStock = _stmt.getLong(7).toInt()
          _item =
              DetailedBatchStock(_tmpBatchId,_tmpProductId,_tmpProductName,_tmpBatchNumber,_tmpExpiryDate,_tmpMrp,_tmpPurchaseRate,_tmpCurrentStock)
          _resultList.add(_item)
        }
        _resultList
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Extends getAllActiveBatchStock with brand, sales rate and supplier details for expiry
   * handling. Each supplier column comes from a correlated subquery over purchase lines with the
   * same product and batch number, taking the invoice with the latest invoiceDate. supplierName
   * falls back to the batch's supplierReference when no purchase line matches, and NULLIF turns an
   * empty reference into NULL, so the name is null rather than empty.
   */
  public override fun getDetailedExpiryStock(): Flow<List<ExpiryBatchItem>> {
    val _sql: String = """
        |
        |        SELECT b.id as batchId, p.id as productId, p.name as productName, p.brand as brand,
        |               b.batchNumber, b.expiryDate, b.mrp, b.purchaseRate, b.salesRate,
        |               COALESCE(SUM(l.quantity + l.freeQuantity), 0) as currentStock,
        |               (SELECT pinv.supplierId FROM purchase_items pi 
        |                JOIN purchase_invoices pinv ON pi.invoiceId = pinv.id 
        |                WHERE pi.productId = b.productId AND pi.batchNumber = b.batchNumber 
        |                ORDER BY pinv.invoiceDate DESC LIMIT 1) AS supplierId,
        |               COALESCE(
        |                   (SELECT s.name FROM purchase_items pi 
        |                    JOIN purchase_invoices pinv ON pi.invoiceId = pinv.id 
        |                    JOIN suppliers s ON pinv.supplierId = s.id 
        |                    WHERE pi.productId = b.productId AND pi.batchNumber = b.batchNumber 
        |                    ORDER BY pinv.invoiceDate DESC LIMIT 1),
        |                   NULLIF(b.supplierReference, '')
        |               ) AS supplierName,
        |               (SELECT s.mobile FROM purchase_items pi 
        |                JOIN purchase_invoices pinv ON pi.invoiceId = pinv.id 
        |                JOIN suppliers s ON pinv.supplierId = s.id 
        |                WHERE pi.productId = b.productId AND pi.batchNumber = b.batchNumber 
        |                ORDER BY pinv.invoiceDate DESC LIMIT 1) AS supplierMobile
        |        FROM batches b
        |        INNER JOIN products p ON b.productId = p.id
        |        LEFT JOIN stock_ledger l ON b.id = l.batchId
        |        WHERE b.isActive = 1
        |        GROUP BY b.id
        |        HAVING currentStock > 0
        |        ORDER BY b.expiryDate ASC
        |    
        """.trimMargin()
    // The observed list includes the purchase and supplier tables, so recording a purchase or
    // editing a supplier also refreshes this list.
    return createFlow(__db, false, arrayOf("purchase_items", "purchase_invoices", "suppliers", "batches", "products", "stock_ledger")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _resultList: MutableList<ExpiryBatchItem> = mutableListOf()
        while (_stmt.step()) {
          val _item: ExpiryBatchItem
          val _tmpBatchId: String
          _tmpBatchId = _stmt.getText(0)
          val _tmpProductId: String
          _tmpProductId = _stmt.getText(1)
          val _tmpProductName: String
          _tmpProductName = _stmt.getText(2)
          val _tmpBrand: String
          _tmpBrand = _stmt.getText(3)
          val _tmpBatchNumber: String
          _tmpBatchNumber = _stmt.getText(4)
          val _tmpExpiryDate: String
          _tmpExpiryDate = _stmt.getText(5)
          val _tmpMrp: Double
          _tmpMrp = _stmt.getDouble(6)
          val _tmpPurchaseRate: Double
          _tmpPurchaseRate = _stmt.getDouble(7)
          val _tmpSalesRate: Double
          _tmpSalesRate = _stmt.getDouble(8)
          val _tmpCurrentStock: Int
          _tmpCurrentStock = _stmt.getLong(9).toInt()
          // Columns 10 to 12 come from subqueries that yield NULL when no purchase line matches,
          // so each is checked with isNull before reading; the other columns are read as non-null.
          val _tmpSupplierId: String?
          if (_stmt.isNull(10)) {
            _tmpSupplierId = null
          } else {
            _tmpSupplierId = _stmt.getText(10)
          }
          val _tmpSupplierName: String?
          if (_stmt.isNull(11)) {
            _tmpSupplierName = null
          } else {
            _tmpSupplierName = _stmt.getText(11)
          }
          val _tmpSupplierMobile: String?
          if (_stmt.isNull(12)) {
            _tmpSupplierMobile = null
          } else {
            _tmpSupplierMobile = _stmt.getText(12)
          }
          _item =
              ExpiryBatchItem(_tmpBatchId,_tmpProductId,_tmpProductName,_tmpBrand,_tmpBatchNumber,_tmpExpiryDate,_tmpMrp,_tmpPurchaseRate,_tmpSalesRate,_tmpCurrentStock,_tmpSupplierId,_tmpSupplierName,_tmpSupplierMobile)
          _resultList.add(_item)
        }
        _resultList
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Full movement history of one product, newest transactionDate first, with product name and
   * batch number joined in. The INNER JOINs drop any ledger row whose product or batch row is
   * missing, and remarks is read as non-null text.
   */
  public override fun getStockMovementsForProduct(productId: String): Flow<List<StockMovementDetail>> {
    val _sql: String = """
        |
        |        SELECT l.id, l.productId, p.name as productName, l.batchId, b.batchNumber, 
        |               l.movementType, l.transactionDate, l.quantity, l.freeQuantity, l.remarks
        |        FROM stock_ledger l
        |        INNER JOIN products p ON l.productId = p.id
        |        INNER JOIN batches b ON l.batchId = b.id
        |        WHERE l.productId = ?
        |        ORDER BY l.transactionDate DESC
        |    
        """.trimMargin()
    return createFlow(__db, false, arrayOf("stock_ledger", "products", "batches")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, productId)
        val _resultList: MutableList<StockMovementDetail> = mutableListOf()
        while (_stmt.step()) {
          val _item: StockMovementDetail
          val _tmpId: String
          _tmpId = _stmt.getText(0)
          val _tmpProductId: String
          _tmpProductId = _stmt.getText(1)
          val _tmpProductName: String
          _tmpProductName = _stmt.getText(2)
          val _tmpBatchId: String
          _tmpBatchId = _stmt.getText(3)
          val _tmpBatchNumber: String
          _tmpBatchNumber = _stmt.getText(4)
          val _tmpMovementType: String
          _tmpMovementType = _stmt.getText(5)
          val _tmpTransactionDate: Long
          _tmpTransactionDate = _stmt.getLong(6)
          val _tmpQuantity: Int
          _tmpQuantity = _stmt.getLong(7).toInt()
          val _tmpFreeQuantity: Int
          _tmpFreeQuantity = _stmt.getLong(8).toInt()
          val _tmpRemarks: String
          _tmpRemarks = _stmt.getText(9)
          _item =
              StockMovementDetail(_tmpId,_tmpProductId,_tmpProductName,_tmpBatchId,_tmpBatchNumber,_tmpMovementType,_tmpTransactionDate,_tmpQuantity,_tmpFreeQuantity,_tmpRemarks)
          _resultList.add(_item)
        }
        _resultList
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same row shape as getStockMovementsForProduct across all products, capped at the 100 newest
   * movements by transactionDate.
   */
  public override fun getRecentStockMovements(): Flow<List<StockMovementDetail>> {
    val _sql: String = """
        |
        |        SELECT l.id, l.productId, p.name as productName, l.batchId, b.batchNumber, 
        |               l.movementType, l.transactionDate, l.quantity, l.freeQuantity, l.remarks
        |        FROM stock_ledger l
        |        INNER JOIN products p ON l.productId = p.id
        |        INNER JOIN batches b ON l.batchId = b.id
        |        ORDER BY l.transactionDate DESC
        |        LIMIT 100
        |    
        """.trimMargin()
    return createFlow(__db, false, arrayOf("stock_ledger", "products", "batches")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _resultList: MutableList<StockMovementDetail> = mutableListOf()
        while (_stmt.step()) {
          val _item: StockMovementDetail
          val _tmpId: String
          _tmpId = _stmt.getText(0)
          val _tmpProductId: String
          _tmpProductId = _stmt.getText(1)
          val _tmpProductName: String
          _tmpProductName = _stmt.getText(2)
          val _tmpBatchId: String
          _tmpBatchId = _stmt.getText(3)
          val _tmpBatchNumber: String
          _tmpBatchNumber = _stmt.getText(4)
          val _tmpMovementType: String
          _tmpMovementType = _stmt.getText(5)
          val _tmpTransactionDate: Long
          _tmpTransactionDate = _stmt.getLong(6)
          val _tmpQuantity: Int
          _tmpQuantity = _stmt.getLong(7).toInt()
          val _tmpFreeQuantity: Int
          _tmpFreeQuantity = _stmt.getLong(8).toInt()
          val _tmpRemarks: String
          _tmpRemarks = _stmt.getText(9)
          _item =
              StockMovementDetail(_tmpId,_tmpProductId,_tmpProductName,_tmpBatchId,_tmpBatchNumber,_tmpMovementType,_tmpTransactionDate,_tmpQuantity,_tmpFreeQuantity,_tmpRemarks)
          _resultList.add(_item)
        }
        _resultList
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot read-only lookup of a batch by its number within one product; the same batch number
   * under another product does not match, and no match returns null. LIMIT 1 stops at the first
   * matching row SQLite yields.
   */
  public override suspend fun getBatchByNumber(productId: String, batchNumber: String):
      BatchEntity? {
    val _sql: String = "SELECT * FROM batches WHERE batchNumber = ? AND productId = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The SQL names batchNumber first, so it takes index 1 even though the function takes
        // productId first; swapping these binds would search with the two values crossed.
        _stmt.bindText(_argIndex, batchNumber)
        _argIndex = 2
        _stmt.bindText(_argIndex, productId)
        // SELECT * gives no fixed column order, so each index is looked up by name before
        // stepping; a missing column throws here instead of filling a field from the wrong column.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
        val _columnIndexOfBatchNumber: Int = getColumnIndexOrThrow(_stmt, "batchNumber")
        val _columnIndexOfManufacturingDate: Int = getColumnIndexOrThrow(_stmt, "manufacturingDate")
        val _columnIndexOfExpiryDate: Int = getColumnIndexOrThrow(_stmt, "expiryDate")
        val _columnIndexOfMrp: Int = getColumnIndexOrThrow(_stmt, "mrp")
        val _columnIndexOfPurchaseRate: Int = getColumnIndexOrThrow(_stmt, "purchaseRate")
        val _columnIndexOfSalesRate: Int = getColumnIndexOrThrow(_stmt, "salesRate")
        val _columnIndexOfSupplierReference: Int = getColumnIndexOrThrow(_stmt, "supplierReference")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _result: BatchEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpProductId: String
          _tmpProductId = _stmt.getText(_columnIndexOfProductId)
          val _tmpBatchNumber: String
          _tmpBatchNumber = _stmt.getText(_columnIndexOfBatchNumber)
          val _tmpManufacturingDate: String
          _tmpManufacturingDate = _stmt.getText(_columnIndexOfManufacturingDate)
          val _tmpExpiryDate: String
          _tmpExpiryDate = _stmt.getText(_columnIndexOfExpiryDate)
          val _tmpMrp: Double
          _tmpMrp = _stmt.getDouble(_columnIndexOfMrp)
          val _tmpPurchaseRate: Double
          _tmpPurchaseRate = _stmt.getDouble(_columnIndexOfPurchaseRate)
          val _tmpSalesRate: Double
          _tmpSalesRate = _stmt.getDouble(_columnIndexOfSalesRate)
          val _tmpSupplierReference: String
          _tmpSupplierReference = _stmt.getText(_columnIndexOfSupplierReference)
          val _tmpIsActive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
          // Any nonzero stored value counts as active, matching the 1 or 0 written by the
          // adapters.
          _tmpIsActive = _tmp != 0
          _result =
              BatchEntity(_tmpId,_tmpProductId,_tmpBatchNumber,_tmpManufacturingDate,_tmpExpiryDate,_tmpMrp,_tmpPurchaseRate,_tmpSalesRate,_tmpSupplierReference,_tmpIsActive)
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
   * Net stock of one batch as a Long, summing quantity plus freeQuantity over all its ledger rows
   * with no Int conversion. Example: rows +20, -8 and -4 give 8. An aggregate without GROUP BY
   * always returns one row and COALESCE maps a batch with no rows to 0; the else branch also
   * returns 0.
   */
  public override suspend fun availableQuantity(batchId: String): Long {
    val _sql: String = "SELECT COALESCE(SUM(quantity + freeQuantity), 0) FROM stock_ledger WHERE batchId = ?"
    // The true, false arguments ask for a read-only connection with no transaction; the single
    // statement reads all the batch's rows in one pass.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, batchId)
        val _result: Long
        if (_stmt.step()) {
          val _tmp: Long
          _tmp = _stmt.getLong(0)
          _result = _tmp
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
   * Reports whether the batch has any deduction, meaning quantity + freeQuantity below zero, dated
   * at or after date, ignoring deductions tagged with reference. Example: a -3 row on that date
   * tagged INV1 gives false for reference INV1 and true for INV2.
   */
  public override suspend fun hasDeductionsSince(
    batchId: String,
    date: Long,
    reference: String,
  ): Boolean {
    // referenceId IS NULL is tested on its own because NULL != ? evaluates to NULL in SQL, which
    // WHERE treats as false; without it untagged deductions would be skipped. COUNT(*) > 0 yields
    // 1 or 0.
    val _sql: String = "SELECT COUNT(*) > 0 FROM stock_ledger WHERE batchId=? AND transactionDate>=? AND quantity + freeQuantity < 0 AND (referenceId IS NULL OR referenceId != ?)"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, batchId)
        _argIndex = 2
        // date is compared as an integer with >=, so it must use the same unit and epoch as the
        // stored transactionDate values.
        _stmt.bindLong(_argIndex, date)
        _argIndex = 3
        _stmt.bindText(_argIndex, reference)
        val _result: Boolean
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp != 0
        } else {
          _result = false
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same mapping as getBatchByNumber, keyed on the batch id; an unknown id returns null.
   */
  public override suspend fun getBatchById(batchId: String): BatchEntity? {
    val _sql: String = "SELECT * FROM batches WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, batchId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
        val _columnIndexOfBatchNumber: Int = getColumnIndexOrThrow(_stmt, "batchNumber")
        val _columnIndexOfManufacturingDate: Int = getColumnIndexOrThrow(_stmt, "manufacturingDate")
        val _columnIndexOfExpiryDate: Int = getColumnIndexOrThrow(_stmt, "expiryDate")
        val _columnIndexOfMrp: Int = getColumnIndexOrThrow(_stmt, "mrp")
        val _columnIndexOfPurchaseRate: Int = getColumnIndexOrThrow(_stmt, "purchaseRate")
        val _columnIndexOfSalesRate: Int = getColumnIndexOrThrow(_stmt, "salesRate")
        val _columnIndexOfSupplierReference: Int = getColumnIndexOrThrow(_stmt, "supplierReference")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _result: BatchEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpProductId: String
          _tmpProductId = _stmt.getText(_columnIndexOfProductId)
          val _tmpBatchNumber: String
          _tmpBatchNumber = _stmt.getText(_columnIndexOfBatchNumber)
          val _tmpManufacturingDate: String
          _tmpManufacturingDate = _stmt.getText(_columnIndexOfManufacturingDate)
          val _tmpExpiryDate: String
          _tmpExpiryDate = _stmt.getText(_columnIndexOfExpiryDate)
          val _tmpMrp: Double
          _tmpMrp = _stmt.getDouble(_columnIndexOfMrp)
          val _tmpPurchaseRate: Double
          _tmpPurchaseRate = _stmt.getDouble(_columnIndexOfPurchaseRate)
          val _tmpSalesRate: Double
          _tmpSalesRate = _stmt.getDouble(_columnIndexOfSalesRate)
          val _tmpSupplierReference: String
          _tmpSupplierReference = _stmt.getText(_columnIndexOfSupplierReference)
          val _tmpIsActive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
          _tmpIsActive = _tmp != 0
          _result =
              BatchEntity(_tmpId,_tmpProductId,_tmpBatchNumber,_tmpManufacturingDate,_tmpExpiryDate,_tmpMrp,_tmpPurchaseRate,_tmpSalesRate,_tmpSupplierReference,_tmpIsActive)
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
   * Maps one products row to ProductEntity by column name. The SQL has no LIMIT, but only the
   * first row is stepped, so at most one product is returned and no match gives null.
   */
  public override suspend fun getProductById(productId: String): ProductEntity? {
    val _sql: String = "SELECT * FROM products WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, productId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfShortName: Int = getColumnIndexOrThrow(_stmt, "shortName")
        val _columnIndexOfBarcode: Int = getColumnIndexOrThrow(_stmt, "barcode")
        val _columnIndexOfHsnCode: Int = getColumnIndexOrThrow(_stmt, "hsnCode")
        val _columnIndexOfGstRate: Int = getColumnIndexOrThrow(_stmt, "gstRate")
        val _columnIndexOfManufacturerId: Int = getColumnIndexOrThrow(_stmt, "manufacturerId")
        val _columnIndexOfBrand: Int = getColumnIndexOrThrow(_stmt, "brand")
        val _columnIndexOfComposition: Int = getColumnIndexOrThrow(_stmt, "composition")
        val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
        val _columnIndexOfUnitId: Int = getColumnIndexOrThrow(_stmt, "unitId")
        val _columnIndexOfPackSize: Int = getColumnIndexOrThrow(_stmt, "packSize")
        val _columnIndexOfMrp: Int = getColumnIndexOrThrow(_stmt, "mrp")
        val _columnIndexOfPtr: Int = getColumnIndexOrThrow(_stmt, "ptr")
        val _columnIndexOfPts: Int = getColumnIndexOrThrow(_stmt, "pts")
        val _columnIndexOfPurchaseRate: Int = getColumnIndexOrThrow(_stmt, "purchaseRate")
        val _columnIndexOfSalesRate: Int = getColumnIndexOrThrow(_stmt, "salesRate")
        val _columnIndexOfMinStock: Int = getColumnIndexOrThrow(_stmt, "minStock")
        val _columnIndexOfMaxStock: Int = getColumnIndexOrThrow(_stmt, "maxStock")
        val _columnIndexOfReorderLevel: Int = getColumnIndexOrThrow(_stmt, "reorderLevel")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _columnIndexOfIsScheduleH1: Int = getColumnIndexOrThrow(_stmt, "isScheduleH1")
        val _result: ProductEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpShortName: String
          _tmpShortName = _stmt.getText(_columnIndexOfShortName)
          val _tmpBarcode: String
          _tmpBarcode = _stmt.getText(_columnIndexOfBarcode)
          val _tmpHsnCode: String
          _tmpHsnCode = _stmt.getText(_columnIndexOfHsnCode)
          val _tmpGstRate: Double
          _tmpGstRate = _stmt.getDouble(_columnIndexOfGstRate)
          // manufacturerId, categoryId and unitId are the nullable columns here; each is checked
          // with isNull so SQL NULL maps to Kotlin null instead of being read as text.
          val _tmpManufacturerId: String?
          if (_stmt.isNull(_columnIndexOfManufacturerId)) {
            _tmpManufacturerId = null
          } else {
            _tmpManufacturerId = _stmt.getText(_columnIndexOfManufacturerId)
          }
          val _tmpBrand: String
          _tmpBrand = _stmt.getText(_columnIndexOfBrand)
          val _tmpComposition: String
          _tmpComposition = _stmt.getText(_columnIndexOfComposition)
          val _tmpCategoryId: String?
          if (_stmt.isNull(_columnIndexOfCategoryId)) {
            _tmpCategoryId = null
          } else {
            _tmpCategoryId = _stmt.getText(_columnIndexOfCategoryId)
          }
          val _tmpUnitId: String?
          if (_stmt.isNull(_columnIndexOfUnitId)) {
            _tmpUnitId = null
          } else {
            _tmpUnitId = _stmt.getText(_columnIndexOfUnitId)
          }
          val _tmpPackSize: String
          _tmpPackSize = _stmt.getText(_columnIndexOfPackSize)
          val _tmpMrp: Double
          _tmpMrp = _stmt.getDouble(_columnIndexOfMrp)
          val _tmpPtr: Double
          _tmpPtr = _stmt.getDouble(_columnIndexOfPtr)
          val _tmpPts: Double
          _tmpPts = _stmt.getDouble(_columnIndexOfPts)
          val _tmpPurchaseRate: Double
          _tmpPurchaseRate = _stmt.getDouble(_columnIndexOfPurchaseRate)
          val _tmpSalesRate: Double
          _tmpSalesRate = _stmt.getDouble(_columnIndexOfSalesRate)
          val _tmpMinStock: Int
          _tmpMinStock = _stmt.getLong(_columnIndexOfMinStock).toInt()
          val _tmpMaxStock: Int
          _tmpMaxStock = _stmt.getLong(_columnIndexOfMaxStock).toInt()
          val _tmpReorderLevel: Int
          _tmpReorderLevel = _stmt.getLong(_columnIndexOfReorderLevel).toInt()
          val _tmpIsActive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
          _tmpIsActive = _tmp != 0
          val _tmpIsScheduleH1: Boolean
          // A second temporary keeps the two boolean conversions apart; isScheduleH1 uses the same
          // nonzero-means-true rule as isActive.
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsScheduleH1).toInt()
          _tmpIsScheduleH1 = _tmp_1 != 0
          _result =
              ProductEntity(_tmpId,_tmpName,_tmpShortName,_tmpBarcode,_tmpHsnCode,_tmpGstRate,_tmpManufacturerId,_tmpBrand,_tmpComposition,_tmpCategoryId,_tmpUnitId,_tmpPackSize,_tmpMrp,_tmpPtr,_tmpPts,_tmpPurchaseRate,_tmpSalesRate,_tmpMinStock,_tmpMaxStock,_tmpReorderLevel,_tmpIsActive,_tmpIsScheduleH1)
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
   * Removes every ledger row tagged with referenceId in one write transaction, which takes their
   * effect out of all stock sums and can re-emit the Flows watching stock_ledger. Rows with a NULL
   * referenceId never match = ?, so untagged movements are left in place.
   */
  public override suspend fun deleteStockMovementsByReference(referenceId: String): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM stock_ledger WHERE referenceId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, referenceId)
      // A DELETE returns no rows, so a single step() runs it to completion; the number of removed
      // rows is not read.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * getRequiredConverters returns an empty list because every column here maps directly to a text,
   * real or integer SQLite value, so no type converter classes are needed.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
