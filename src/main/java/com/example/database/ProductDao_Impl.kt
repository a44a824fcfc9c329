/*
 * Maps ProductEntity objects to rows of the SQLite table products and back, on top of a
 * RoomDatabase. Writes go through three adapter objects held as fields: an insert that skips
 * conflicting rows, an update that rewrites every column of the row whose id matches, and an
 * upsert that pairs a plain insert with an update. Each write method runs its adapter inside
 * performSuspending with a write transaction. The list queries return a Flow from createFlow that
 * reruns the SELECT whenever the products table is invalidated, while the single-row lookups run
 * once and return null when no row matches. Every read prepares a statement, binds its arguments
 * by position, finds each column index by name, steps through the rows building ProductEntity
 * objects in constructor order, and closes the statement in a finally block.
 */
package com.example.database

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

/**
 * Implements ProductDao against the given RoomDatabase, which is the only state every method
 * shares; the three adapter fields are built once and reused by each write, while every read
 * prepares and closes its own statement per run.
 */
public class ProductDao_Impl(
  private val __db: RoomDatabase,
) : ProductDao {
  /**
   * Used only by insert. INSERT OR IGNORE means that when the new row breaks a constraint, such as
   * a duplicate key, SQLite skips it without raising an error, so inserting an entity whose key
   * already exists keeps the stored values; update or upsert must be used to change them.
   */
  private val insertAdapterOfProductEntity: EntityInsertAdapter<ProductEntity> =
      object : EntityInsertAdapter<ProductEntity>() {
    // The 22 column names and the 22 placeholders must stay in the same order as the bind indexes
    // below; SQLite binds by position, so a column moved here without moving its bind silently
    // stores values in the wrong column.
    protected override fun createQuery(): String =
        "INSERT OR IGNORE INTO `products` (`id`,`name`,`shortName`,`barcode`,`hsnCode`,`gstRate`,`manufacturerId`,`brand`,`composition`,`categoryId`,`unitId`,`packSize`,`mrp`,`ptr`,`pts`,`purchaseRate`,`salesRate`,`minStock`,`maxStock`,`reorderLevel`,`isActive`,`isScheduleH1`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    // Bind indexes start at 1, as SQLite requires; index n fills the nth placeholder, so id goes
    // to 1 and isScheduleH1 to 22.
    protected override fun bind(statement: SQLiteStatement, entity: ProductEntity) {
      statement.bindText(1, entity.id)
      statement.bindText(2, entity.name)
      statement.bindText(3, entity.shortName)
      statement.bindText(4, entity.barcode)
      statement.bindText(5, entity.hsnCode)
      statement.bindDouble(6, entity.gstRate)
      // manufacturerId, categoryId and unitId are the only nullable fields, and each goes through
      // an explicit null check because bindText takes a non-null String; a null field becomes SQL
      // NULL in its column, here column 7.
      val _tmpManufacturerId: String? = entity.manufacturerId
      if (_tmpManufacturerId == null) {
        statement.bindNull(7)
      } else {
        statement.bindText(7, _tmpManufacturerId)
      }
      // brand and composition are non-null String fields, so they bind directly; making one of
      // them nullable needs a null branch here and in the other three bind blocks.
      statement.bindText(8, entity.brand)
      statement.bindText(9, entity.composition)
      val _tmpCategoryId: String? = entity.categoryId
      if (_tmpCategoryId == null) {
        statement.bindNull(10)
      } else {
        statement.bindText(10, _tmpCategoryId)
      }
      val _tmpUnitId: String? = entity.unitId
      if (_tmpUnitId == null) {
        statement.bindNull(11)
      } else {
        statement.bindText(11, _tmpUnitId)
      }
      statement.bindText(12, entity.packSize)
      // Prices and rates bind as Double into REAL columns, so they are stored in binary floating
      // point and an amount such as 0.1 is kept as the nearest double rather than exactly.
      statement.bindDouble(13, entity.mrp)
      statement.bindDouble(14, entity.ptr)
      statement.bindDouble(15, entity.pts)
      statement.bindDouble(16, entity.purchaseRate)
      statement.bindDouble(17, entity.salesRate)
      // Int counts widen to Long because bindLong is SQLite's only integer binding; widening never
      // loses a value.
      statement.bindLong(18, entity.minStock.toLong())
      statement.bindLong(19, entity.maxStock.toLong())
      statement.bindLong(20, entity.reorderLevel.toLong())
      // SQLite has no boolean type, so flags are stored as INTEGER 1 for true and 0 for false; the
      // readers below treat any non-zero value as true.
      val _tmp: Int = if (entity.isActive) 1 else 0
      statement.bindLong(21, _tmp.toLong())
      val _tmp_1: Int = if (entity.isScheduleH1) 1 else 0
      statement.bindLong(22, _tmp_1.toLong())
    }
  }

  /**
   * Used only by update. OR ABORT makes a constraint violation abort the statement and throw,
   * leaving the row as it was; a call whose id matches no row changes nothing and raises no error.
   */
  private val updateAdapterOfProductEntity: EntityDeleteOrUpdateAdapter<ProductEntity> = object :
      EntityDeleteOrUpdateAdapter<ProductEntity>() {
    // Every column including id is written; because the WHERE clause uses the same id, the key is
    // set to its own value and only the other 21 columns really change.
    protected override fun createQuery(): String =
        "UPDATE OR ABORT `products` SET `id` = ?,`name` = ?,`shortName` = ?,`barcode` = ?,`hsnCode` = ?,`gstRate` = ?,`manufacturerId` = ?,`brand` = ?,`composition` = ?,`categoryId` = ?,`unitId` = ?,`packSize` = ?,`mrp` = ?,`ptr` = ?,`pts` = ?,`purchaseRate` = ?,`salesRate` = ?,`minStock` = ?,`maxStock` = ?,`reorderLevel` = ?,`isActive` = ?,`isScheduleH1` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: ProductEntity) {
      statement.bindText(1, entity.id)
      statement.bindText(2, entity.name)
      statement.bindText(3, entity.shortName)
      statement.bindText(4, entity.barcode)
      statement.bindText(5, entity.hsnCode)
      statement.bindDouble(6, entity.gstRate)
      val _tmpManufacturerId: String? = entity.manufacturerId
      if (_tmpManufacturerId == null) {
        statement.bindNull(7)
      } else {
        statement.bindText(7, _tmpManufacturerId)
      }
      statement.bindText(8, entity.brand)
      statement.bindText(9, entity.composition)
      val _tmpCategoryId: String? = entity.categoryId
      if (_tmpCategoryId == null) {
        statement.bindNull(10)
      } else {
        statement.bindText(10, _tmpCategoryId)
      }
      val _tmpUnitId: String? = entity.unitId
      if (_tmpUnitId == null) {
        statement.bindNull(11)
      } else {
        statement.bindText(11, _tmpUnitId)
      }
      statement.bindText(12, entity.packSize)
      statement.bindDouble(13, entity.mrp)
      statement.bindDouble(14, entity.ptr)
      statement.bindDouble(15, entity.pts)
      statement.bindDouble(16, entity.purchaseRate)
      statement.bindDouble(17, entity.salesRate)
      statement.bindLong(18, entity.minStock.toLong())
      statement.bindLong(19, entity.maxStock.toLong())
      statement.bindLong(20, entity.reorderLevel.toLong())
      val _tmp: Int = if (entity.isActive) 1 else 0
      statement.bindLong(21, _tmp.toLong())
      val _tmp_1: Int = if (entity.isScheduleH1) 1 else 0
      statement.bindLong(22, _tmp_1.toLong())
      // Placeholder 23 is the WHERE operand; binding entity.id here means the row is found by the
      // entity's own id, so this adapter can only rewrite the row that already carries that id.
      statement.bindText(23, entity.id)
    }
  }

  /**
   * Backs upsert and upsertAll: the insert is tried first and, when it fails on a uniqueness
   * conflict, the update runs for the same entity, while other errors are rethrown. Example:
   * upserting id P1 when no P1 exists inserts it; upserting P1 again with a new mrp makes the
   * insert fail on the duplicate key, and the update then writes the new mrp.
   */
  private val upsertAdapterOfProductEntity: EntityUpsertAdapter<ProductEntity> =
      EntityUpsertAdapter<ProductEntity>(object : EntityInsertAdapter<ProductEntity>() {
    // Unlike the insert adapter's query, this INSERT has no OR IGNORE, so a duplicate key throws
    // instead of being skipped; that exception is what makes the upsert adapter fall back to the
    // UPDATE.
    protected override fun createQuery(): String =
        "INSERT INTO `products` (`id`,`name`,`shortName`,`barcode`,`hsnCode`,`gstRate`,`manufacturerId`,`brand`,`composition`,`categoryId`,`unitId`,`packSize`,`mrp`,`ptr`,`pts`,`purchaseRate`,`salesRate`,`minStock`,`maxStock`,`reorderLevel`,`isActive`,`isScheduleH1`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    // Same positional binding as the insert adapter; all bind blocks in this class must change
    // together when a column is added, removed or reordered.
    protected override fun bind(statement: SQLiteStatement, entity: ProductEntity) {
      statement.bindText(1, entity.id)
      statement.bindText(2, entity.name)
      statement.bindText(3, entity.shortName)
      statement.bindText(4, entity.barcode)
      statement.bindText(5, entity.hsnCode)
      statement.bindDouble(6, entity.gstRate)
      val _tmpManufacturerId: String? = entity.manufacturerId
      if (_tmpManufacturerId == null) {
        statement.bindNull(7)
      } else {
        statement.bindText(7, _tmpManufacturerId)
      }
      statement.bindText(8, entity.brand)
      statement.bindText(9, entity.composition)
      val _tmpCategoryId: String? = entity.categoryId
      if (_tmpCategoryId == null) {
        statement.bindNull(10)
      } else {
        statement.bindText(10, _tmpCategoryId)
      }
      val _tmpUnitId: String? = entity.unitId
      if (_tmpUnitId == null) {
        statement.bindNull(11)
      } else {
        statement.bindText(11, _tmpUnitId)
      }
      statement.bindText(12, entity.packSize)
      statement.bindDouble(13, entity.mrp)
      statement.bindDouble(14, entity.ptr)
      statement.bindDouble(15, entity.pts)
      statement.bindDouble(16, entity.purchaseRate)
      statement.bindDouble(17, entity.salesRate)
      statement.bindLong(18, entity.minStock.toLong())
      statement.bindLong(19, entity.maxStock.toLong())
      statement.bindLong(20, entity.reorderLevel.toLong())
      val _tmp: Int = if (entity.isActive) 1 else 0
      statement.bindLong(21, _tmp.toLong())
      val _tmp_1: Int = if (entity.isScheduleH1) 1 else 0
      statement.bindLong(22, _tmp_1.toLong())
    }
  }, object : EntityDeleteOrUpdateAdapter<ProductEntity>() {
    // A plain UPDATE uses SQLite's default conflict resolution, which is ABORT, so it behaves like
    // the update adapter's statement.
    protected override fun createQuery(): String =
        "UPDATE `products` SET `id` = ?,`name` = ?,`shortName` = ?,`barcode` = ?,`hsnCode` = ?,`gstRate` = ?,`manufacturerId` = ?,`brand` = ?,`composition` = ?,`categoryId` = ?,`unitId` = ?,`packSize` = ?,`mrp` = ?,`ptr` = ?,`pts` = ?,`purchaseRate` = ?,`salesRate` = ?,`minStock` = ?,`maxStock` = ?,`reorderLevel` = ?,`isActive` = ?,`isScheduleH1` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: ProductEntity) {
      statement.bindText(1, entity.id)
      statement.bindText(2, entity.name)
      statement.bindText(3, entity.shortName)
      statement.bindText(4, entity.barcode)
      statement.bindText(5, entity.hsnCode)
      statement.bindDouble(6, entity.gstRate)
      val _tmpManufacturerId: String? = entity.manufacturerId
      if (_tmpManufacturerId == null) {
        statement.bindNull(7)
      } else {
        statement.bindText(7, _tmpManufacturerId)
      }
      statement.bindText(8, entity.brand)
      statement.bindText(9, entity.composition)
      val _tmpCategoryId: String? = entity.categoryId
      if (_tmpCategoryId == null) {
        statement.bindNull(10)
      } else {
        statement.bindText(10, _tmpCategoryId)
      }
      val _tmpUnitId: String? = entity.unitId
      if (_tmpUnitId == null) {
        statement.bindNull(11)
      } else {
        statement.bindText(11, _tmpUnitId)
      }
      statement.bindText(12, entity.packSize)
      statement.bindDouble(13, entity.mrp)
      statement.bindDouble(14, entity.ptr)
      statement.bindDouble(15, entity.pts)
      statement.bindDouble(16, entity.purchaseRate)
      statement.bindDouble(17, entity.salesRate)
      statement.bindLong(18, entity.minStock.toLong())
      statement.bindLong(19, entity.maxStock.toLong())
      statement.bindLong(20, entity.reorderLevel.toLong())
      val _tmp: Int = if (entity.isActive) 1 else 0
      statement.bindLong(21, _tmp.toLong())
      val _tmp_1: Int = if (entity.isScheduleH1) 1 else 0
      statement.bindLong(22, _tmp_1.toLong())
      // As in the update adapter, placeholder 23 selects the row by the entity's id, the same key
      // whose conflict sent the upsert down this path.
      statement.bindText(23, entity.id)
    }
  })

  /**
   * Runs inside performSuspending with isReadOnly false and inTransaction true, so the write uses
   * a writer connection in its own transaction and the caller suspends instead of blocking; it
   * completes normally even when OR IGNORE skipped the row.
   */
  public override suspend fun insert(product: ProductEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    insertAdapterOfProductEntity.insert(_connection, product)
  }

  /**
   * handle returns the number of changed rows, but this method returns Unit, so a caller cannot
   * tell whether any row had the given id.
   */
  public override suspend fun update(product: ProductEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    updateAdapterOfProductEntity.handle(_connection, product)
  }

  /**
   * One entity, one transaction: the insert attempt and any fallback update happen together, so no
   * other writer can slip in between them.
   */
  public override suspend fun upsert(product: ProductEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    upsertAdapterOfProductEntity.upsert(_connection, product)
  }

  /**
   * The whole list is upserted item by item inside a single transaction; if any item throws, for
   * instance on a constraint other than uniqueness, the transaction rolls back and none of the
   * list's writes persist. An empty list writes nothing.
   */
  public override suspend fun upsertAll(products: List<ProductEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    upsertAdapterOfProductEntity.upsert(_connection, products)
  }

  /**
   * Returns a cold Flow that runs the query when collected and again each time Room invalidates
   * the products table, for example after any write in this class; each emission is a freshly
   * built list.
   */
  public override fun getAllActive(): Flow<List<ProductEntity>> {
    // isActive = 1 matches the value the adapters write for true. ORDER BY name ASC sorts with the
    // column's collation; under SQLite's default BINARY collation uppercase letters come first, so
    // "Zeta" sorts before "alpha".
    val _sql: String = "SELECT * FROM products WHERE isActive = 1 ORDER BY name ASC"
    // The false argument runs the query without a wrapping transaction; arrayOf("products") names
    // the only table whose changes trigger a rerun, so writes to other tables never refresh this
    // Flow.
    return createFlow(__db, false, arrayOf("products")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are located by name rather than by position because SELECT * returns them in
        // table order; getColumnIndexOrThrow throws when a name is missing, so a renamed table
        // column fails on the first query instead of reading the wrong data.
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
        // A new list is created on every run of the query, so a collector never sees an earlier
        // emission's list change under it.
        val _result: MutableList<ProductEntity> = mutableListOf()
        // step returns true while a row is available; when no active rows exist the loop never
        // runs and the Flow emits an empty list, never null.
        while (_stmt.step()) {
          val _item: ProductEntity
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
          // Nullable columns are checked with isNull first so SQL NULL becomes Kotlin null; the
          // non-null String fields are read with getText directly.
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
          // Counts come back as Long and are narrowed with toInt, which keeps the low 32 bits, so
          // a stored 4294967297 would read as 1; values written by the adapters came from Int and
          // round-trip unchanged.
          _tmpMinStock = _stmt.getLong(_columnIndexOfMinStock).toInt()
          val _tmpMaxStock: Int
          _tmpMaxStock = _stmt.getLong(_columnIndexOfMaxStock).toInt()
          val _tmpReorderLevel: Int
          _tmpReorderLevel = _stmt.getLong(_columnIndexOfReorderLevel).toInt()
          val _tmpIsActive: Boolean
          val _tmp: Int
          // Any non-zero integer reads as true, so a stored 2 gives true and only 0 gives false.
          _tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
          _tmpIsActive = _tmp != 0
          val _tmpIsScheduleH1: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsScheduleH1).toInt()
          _tmpIsScheduleH1 = _tmp_1 != 0
          // Arguments are passed by position in ProductEntity's constructor order, so this list
          // must be reordered along with the constructor; the same list appears in every reader
          // below.
          _item =
              ProductEntity(_tmpId,_tmpName,_tmpShortName,_tmpBarcode,_tmpHsnCode,_tmpGstRate,_tmpManufacturerId,_tmpBrand,_tmpComposition,_tmpCategoryId,_tmpUnitId,_tmpPackSize,_tmpMrp,_tmpPtr,_tmpPts,_tmpPurchaseRate,_tmpSalesRate,_tmpMinStock,_tmpMaxStock,_tmpReorderLevel,_tmpIsActive,_tmpIsScheduleH1)
          _result.add(_item)
        }
        // The list is the lambda's last expression and becomes the value the Flow emits.
        _result
      } finally {
        // Closing in finally releases the statement even when a column lookup or conversion throws
        // partway through the loop.
        _stmt.close()
      }
    }
  }

  /**
   * Emits active products whose name, barcode or composition contains query as a substring; for
   * query "para" each pattern becomes '%para%', and SQLite's LIKE ignores case for ASCII letters
   * by default, so "PARA" gives the same rows. The characters % and _ inside query are not escaped
   * and act as wildcards.
   */
  public override fun search(query: String): Flow<List<ProductEntity>> {
    // The pattern is built in SQL with || around the bound value, so the query text is never
    // spliced into the statement and quotes in it need no escaping. An empty query makes each
    // pattern '%%', which matches any non-NULL text, so every active row with at least one of the
    // three columns non-NULL is returned.
    val _sql: String =
        "SELECT * FROM products WHERE isActive = 1 AND (name LIKE '%' || ? || '%' OR barcode LIKE '%' || ? || '%' OR composition LIKE '%' || ? || '%') ORDER BY name ASC"
    return createFlow(__db, false, arrayOf("products")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The same query string is bound to each of the three placeholders, one per OR branch, at
        // positions 1, 2 and 3 in their SQL order.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, query)
        _argIndex = 2
        _stmt.bindText(_argIndex, query)
        _argIndex = 3
        _stmt.bindText(_argIndex, query)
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
        val _result: MutableList<ProductEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ProductEntity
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
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsScheduleH1).toInt()
          _tmpIsScheduleH1 = _tmp_1 != 0
          // Rows are built exactly as in getAllActive; among the list queries only the WHERE
          // clause and the bound arguments differ.
          _item =
              ProductEntity(_tmpId,_tmpName,_tmpShortName,_tmpBarcode,_tmpHsnCode,_tmpGstRate,_tmpManufacturerId,_tmpBrand,_tmpComposition,_tmpCategoryId,_tmpUnitId,_tmpPackSize,_tmpMrp,_tmpPtr,_tmpPts,_tmpPurchaseRate,_tmpSalesRate,_tmpMinStock,_tmpMaxStock,_tmpReorderLevel,_tmpIsActive,_tmpIsScheduleH1)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lists other active products whose composition contains the given composition, leaving out the
   * row with excludeId so a product is not offered as its own substitute. Matching is one-way:
   * "Paracetamol" finds "Paracetamol + Caffeine", but "Paracetamol + Caffeine" does not find plain
   * "Paracetamol".
   */
  public override fun findSubstitutes(composition: String, excludeId: String):
      Flow<List<ProductEntity>> {
    // An empty composition makes the pattern '%%', so every active product with non-NULL
    // composition except excludeId is emitted; an excludeId matching no row excludes nothing.
    val _sql: String =
        "SELECT * FROM products WHERE isActive = 1 AND composition LIKE '%' || ? || '%' AND id != ? ORDER BY name ASC"
    return createFlow(__db, false, arrayOf("products")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Position 1 is the LIKE operand and position 2 the id != operand, in their SQL order;
        // swapping the two binds would compare ids against the composition text.
        _stmt.bindText(_argIndex, composition)
        _argIndex = 2
        _stmt.bindText(_argIndex, excludeId)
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
        val _result: MutableList<ProductEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ProductEntity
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
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsScheduleH1).toInt()
          _tmpIsScheduleH1 = _tmp_1 != 0
          _item =
              ProductEntity(_tmpId,_tmpName,_tmpShortName,_tmpBarcode,_tmpHsnCode,_tmpGstRate,_tmpManufacturerId,_tmpBrand,_tmpComposition,_tmpCategoryId,_tmpUnitId,_tmpPackSize,_tmpMrp,_tmpPtr,_tmpPts,_tmpPurchaseRate,_tmpSalesRate,_tmpMinStock,_tmpMaxStock,_tmpReorderLevel,_tmpIsActive,_tmpIsScheduleH1)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs once instead of returning a Flow: performSuspending with isReadOnly true and
   * inTransaction false reads without a transaction. isActive is not checked, so inactive products
   * are returned as well.
   */
  public override suspend fun getProductById(id: String): ProductEntity? {
    // LIMIT 1 stops SQLite after the first match, and the code below calls step at most once.
    val _sql: String = "SELECT * FROM products WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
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
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsScheduleH1).toInt()
          _tmpIsScheduleH1 = _tmp_1 != 0
          _result =
              ProductEntity(_tmpId,_tmpName,_tmpShortName,_tmpBarcode,_tmpHsnCode,_tmpGstRate,_tmpManufacturerId,_tmpBrand,_tmpComposition,_tmpCategoryId,_tmpUnitId,_tmpPackSize,_tmpMrp,_tmpPtr,_tmpPts,_tmpPurchaseRate,_tmpSalesRate,_tmpMinStock,_tmpMaxStock,_tmpReorderLevel,_tmpIsActive,_tmpIsScheduleH1)
        } else {
          // Reached when no row has this id; callers get null with no exception.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Exact barcode lookup that, like getProductById, ignores isActive. With no ORDER BY, when
   * several rows share a barcode, which one LIMIT 1 returns is left to SQLite, so callers get one
   * of them but not a defined one.
   */
  public override suspend fun getProductByBarcode(barcode: String): ProductEntity? {
    val _sql: String = "SELECT * FROM products WHERE barcode = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, barcode)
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
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsScheduleH1).toInt()
          _tmpIsScheduleH1 = _tmp_1 != 0
          _result =
              ProductEntity(_tmpId,_tmpName,_tmpShortName,_tmpBarcode,_tmpHsnCode,_tmpGstRate,_tmpManufacturerId,_tmpBrand,_tmpComposition,_tmpCategoryId,_tmpUnitId,_tmpPackSize,_tmpMrp,_tmpPtr,_tmpPts,_tmpPurchaseRate,_tmpSalesRate,_tmpMinStock,_tmpMaxStock,_tmpReorderLevel,_tmpIsActive,_tmpIsScheduleH1)
        } else {
          // No row has this barcode, so the lookup yields null.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Uses = rather than LIKE, so unlike search it needs the whole name and compares with the
   * column's collation; under SQLite's default BINARY collation "Abc" and "abc" do not match.
   * Duplicate names yield one row not fixed by any ordering, and inactive products are included.
   */
  public override suspend fun getProductByName(name: String): ProductEntity? {
    val _sql: String = "SELECT * FROM products WHERE name = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, name)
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
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsScheduleH1).toInt()
          _tmpIsScheduleH1 = _tmp_1 != 0
          _result =
              ProductEntity(_tmpId,_tmpName,_tmpShortName,_tmpBarcode,_tmpHsnCode,_tmpGstRate,_tmpManufacturerId,_tmpBrand,_tmpComposition,_tmpCategoryId,_tmpUnitId,_tmpPackSize,_tmpMrp,_tmpPtr,_tmpPts,_tmpPurchaseRate,_tmpSalesRate,_tmpMinStock,_tmpMaxStock,_tmpReorderLevel,_tmpIsActive,_tmpIsScheduleH1)
        } else {
          // No row has exactly this name, so the lookup yields null.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits active products whose isScheduleH1 flag is stored as 1, sorted by name, and re-emits
   * whenever the products table changes, like getAllActive; a product with the flag set but marked
   * inactive is left out.
   */
  public override fun getScheduleH1Products(): Flow<List<ProductEntity>> {
    val _sql: String =
        "SELECT * FROM products WHERE isActive = 1 AND isScheduleH1 = 1 ORDER BY name ASC"
    // Observes only the products table, so changes to other tables never cause a re-query.
    return createFlow(__db, false, arrayOf("products")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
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
        val _result: MutableList<ProductEntity> = mutableListOf()
        // Every row here passed both filters in the SQL, so each emitted entity has isActive and
        // isScheduleH1 both true.
        while (_stmt.step()) {
          val _item: ProductEntity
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
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsScheduleH1).toInt()
          _tmpIsScheduleH1 = _tmp_1 != 0
          _item =
              ProductEntity(_tmpId,_tmpName,_tmpShortName,_tmpBarcode,_tmpHsnCode,_tmpGstRate,_tmpManufacturerId,_tmpBrand,_tmpComposition,_tmpCategoryId,_tmpUnitId,_tmpPackSize,_tmpMrp,_tmpPtr,_tmpPts,_tmpPurchaseRate,_tmpSalesRate,_tmpMinStock,_tmpMaxStock,_tmpReorderLevel,_tmpIsActive,_tmpIsScheduleH1)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Holds the class-level converter list alongside the instance methods.
   */
  public companion object {
    /**
     * Returns an empty list, meaning no type-converter classes are needed: every ProductEntity
     * field maps straight to TEXT, REAL or INTEGER through bindText, bindDouble and bindLong.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
