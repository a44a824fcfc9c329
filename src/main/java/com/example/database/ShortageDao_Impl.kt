/*
 * Implements ShortageDao against a RoomDatabase. Writes run inside performSuspending, through
 * either the prebuilt insert and update adapters or statements prepared on the spot. Reads are
 * wrapped in createFlow, which reruns the query whenever a listed table is invalidated. Each read
 * prepares its SQL on the supplied connection, steps through the rows, copies columns into model
 * objects and closes the statement in a finally block. Both adapters bind customer_demands columns
 * in the same order, and the update adds the id once more as its WHERE key.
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

@Suppress(
  "CAST_NEVER_SUCCEEDS",
  "UNCHECKED_CAST",
  "DEPRECATION",
  "REDUNDANT_PROJECTION",
  "REMOVAL",
)
public class ShortageDao_Impl(
  __db: RoomDatabase,
) : ShortageDao {
  /**
   * All connections, for reads and writes alike, are obtained from this database.
   */
  private val __db: RoomDatabase

  /**
   * Because the SQL is INSERT OR REPLACE, inserting a demand whose id already exists replaces the
   * stored row instead of failing.
   */
  private val __insertAdapterOfCustomerDemandEntity:
      EntityInsertAdapter<CustomerDemandEntity>

  private val __updateAdapterOfCustomerDemandEntity:
      EntityDeleteOrUpdateAdapter<CustomerDemandEntity>
  /**
   * Both adapters are built here once, before any DAO method can run, and are reused for every
   * call.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfCustomerDemandEntity = object :
        EntityInsertAdapter<CustomerDemandEntity>() {
      // The eleven placeholders map, in order, to bind indices 1 to 11 below, so the column list
      // and the bind calls must change together.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `customer_demands` (`id`,`itemName`,`quantity`,`customerName`,`customerMobile`,`doctorName`,`preferredSupplierId`,`priority`,`status`,`createdAt`,`remarks`) VALUES (?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: CustomerDemandEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.itemName)
        // The Int quantity is widened to Long for SQLite's integer binding, and reads narrow it
        // back with toInt().
        statement.bindLong(3, entity.quantity.toLong())
        statement.bindText(4, entity.customerName)
        statement.bindText(5, entity.customerMobile)
        statement.bindText(6, entity.doctorName)
        // preferredSupplierId is the only nullable field, so a null value gets bindNull instead of
        // bindText.
        val _tmpPreferredSupplierId: String? = entity.preferredSupplierId
        if (_tmpPreferredSupplierId == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpPreferredSupplierId)
        }
        statement.bindText(8, entity.priority)
        statement.bindText(9, entity.status)
        statement.bindLong(10, entity.createdAt)
        statement.bindText(11, entity.remarks)
      }
    }
    this.__updateAdapterOfCustomerDemandEntity = object :
        EntityDeleteOrUpdateAdapter<CustomerDemandEntity>() {
      // OR ABORT makes a constraint violation abort the statement and raise an error to the
      // caller. An id that matches no row updates nothing.
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `customer_demands` SET `id` = ?,`itemName` = ?,`quantity` = ?,`customerName` = ?,`customerMobile` = ?,`doctorName` = ?,`preferredSupplierId` = ?,`priority` = ?,`status` = ?,`createdAt` = ?,`remarks` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: CustomerDemandEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.itemName)
        statement.bindLong(3, entity.quantity.toLong())
        statement.bindText(4, entity.customerName)
        statement.bindText(5, entity.customerMobile)
        statement.bindText(6, entity.doctorName)
        val _tmpPreferredSupplierId: String? = entity.preferredSupplierId
        if (_tmpPreferredSupplierId == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpPreferredSupplierId)
        }
        statement.bindText(8, entity.priority)
        statement.bindText(9, entity.status)
        statement.bindLong(10, entity.createdAt)
        statement.bindText(11, entity.remarks)
        // Slot 12 is the WHERE key. Because slot 1 receives the same id, the row keeps its primary
        // key.
        statement.bindText(12, entity.id)
      }
    }
  }

  /**
   * Runs on a writable connection inside a transaction and delegates the binding to the insert
   * adapter.
   */
  public override suspend fun insertCustomerDemand(demand: CustomerDemandEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCustomerDemandEntity.insert(_connection, demand)
  }

  public override suspend fun updateCustomerDemand(demand: CustomerDemandEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfCustomerDemandEntity.handle(_connection, demand)
  }

  public override fun getAutoShortageItems(): Flow<List<AutoShortageItem>> {
    // This is the same text as the interface's @Query. The getters below read by position, 0 to
    // 11, so the SELECT column order fixes their indices.
    val _sql: String =
        "\n        SELECT \n            p.id AS productId,\n            p.name AS productName,\n            COALESCE(p.packSize, '') AS packSize,\n            COALESCE(SUM(l.quantity + l.freeQuantity), 0) AS currentStock,\n            p.minStock AS minStock,\n            p.reorderLevel AS reorderLevel,\n            p.maxStock AS maxStock,\n            p.purchaseRate AS purchaseRate,\n            p.mrp AS mrp,\n            (SELECT pinv.supplierId FROM purchase_items pi \n             JOIN purchase_invoices pinv ON pi.invoiceId = pinv.id \n             WHERE pi.productId = p.id \n             ORDER BY pinv.invoiceDate DESC LIMIT 1) AS supplierId,\n            (SELECT s.name FROM purchase_items pi \n             JOIN purchase_invoices pinv ON pi.invoiceId = pinv.id \n             JOIN suppliers s ON pinv.supplierId = s.id \n             WHERE pi.productId = p.id \n             ORDER BY pinv.invoiceDate DESC LIMIT 1) AS supplierName,\n            (SELECT s.mobile FROM purchase_items pi \n             JOIN purchase_invoices pinv ON pi.invoiceId = pinv.id \n             JOIN suppliers s ON pinv.supplierId = s.id \n             WHERE pi.productId = p.id \n             ORDER BY pinv.invoiceDate DESC LIMIT 1) AS supplierMobile\n        FROM products p\n        LEFT JOIN stock_ledger l ON p.id = l.productId\n        WHERE p.isActive = 1\n        GROUP BY p.id\n        HAVING currentStock <= 0 OR (p.reorderLevel > 0 AND currentStock <= p.reorderLevel) OR (p.minStock > 0 AND currentStock <= p.minStock)\n        ORDER BY currentStock ASC, p.name ASC\n    "
    // A write to any of these five tables causes the query to rerun and a new list to be emitted.
    return createFlow(__db, false, arrayOf("purchase_items", "purchase_invoices", "suppliers",
        "products", "stock_ledger")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<AutoShortageItem> = mutableListOf()
        // step() returns false after the last row, so when no product qualifies the loop is
        // skipped and an empty list is emitted.
        while (_stmt.step()) {
          val _item: AutoShortageItem
          val _tmpProductId: String
          _tmpProductId = _stmt.getText(0)
          val _tmpProductName: String
          _tmpProductName = _stmt.getText(1)
          val _tmpPackSize: String
          // packSize is wrapped in COALESCE to '' in the SQL, so reading it as non-null text holds
          // even when the product has no pack size.
          _tmpPackSize = _stmt.getText(2)
          val _tmpCurrentStock: Int
          // COALESCE turns the sum into 0 when a product has no ledger rows, so this column is
          // never NULL.
          _tmpCurrentStock = _stmt.getLong(3).toInt()
          val _tmpMinStock: Int
          _tmpMinStock = _stmt.getLong(4).toInt()
          val _tmpReorderLevel: Int
          _tmpReorderLevel = _stmt.getLong(5).toInt()
          val _tmpMaxStock: Int
          _tmpMaxStock = _stmt.getLong(6).toInt()
          val _tmpPurchaseRate: Double
          _tmpPurchaseRate = _stmt.getDouble(7)
          val _tmpMrp: Double
          _tmpMrp = _stmt.getDouble(8)
          val _tmpSupplierId: String?
          if (_stmt.isNull(9)) {
            _tmpSupplierId = null
          } else {
            _tmpSupplierId = _stmt.getText(9)
          }
          val _tmpSupplierName: String?
          if (_stmt.isNull(10)) {
            _tmpSupplierName = null
          } else {
            _tmpSupplierName = _stmt.getText(10)
          }
          val _tmpSupplierMobile: String?
          if (_stmt.isNull(11)) {
            _tmpSupplierMobile = null
          } else {
            _tmpSupplierMobile = _stmt.getText(11)
          }
          _item = AutoShortageItem(productId=_tmpProductId, productName=_tmpProductName,
              packSize=_tmpPackSize, currentStock=_tmpCurrentStock, minStock=_tmpMinStock,
              reorderLevel=_tmpReorderLevel, maxStock=_tmpMaxStock, purchaseRate=_tmpPurchaseRate,
              mrp=_tmpMrp, supplierId=_tmpSupplierId, supplierName=_tmpSupplierName,
              supplierMobile=_tmpSupplierMobile)
          _result.add(_item)
        }
        // The lambda's last expression is the list that the Flow emits.
        _result
      } finally {
        // Closing in finally releases the statement even if a getter throws partway through the
        // rows.
        _stmt.close()
      }
    }
  }

  public override fun getAllCustomerDemands(): Flow<List<CustomerDemandEntity>> {
    val _sql: String = "SELECT * FROM customer_demands ORDER BY createdAt DESC"
    return createFlow(__db, false, arrayOf("customer_demands")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // SELECT * returns columns in schema order, so indices are looked up by name once before
        // the loop. A missing column throws here, before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfItemName: Int = getColumnIndexOrThrow(_stmt, "itemName")
        val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
        val _columnIndexOfCustomerName: Int = getColumnIndexOrThrow(_stmt, "customerName")
        val _columnIndexOfCustomerMobile: Int = getColumnIndexOrThrow(_stmt, "customerMobile")
        val _columnIndexOfDoctorName: Int = getColumnIndexOrThrow(_stmt, "doctorName")
        val _columnIndexOfPreferredSupplierId: Int = getColumnIndexOrThrow(_stmt,
            "preferredSupplierId")
        val _columnIndexOfPriority: Int = getColumnIndexOrThrow(_stmt, "priority")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfRemarks: Int = getColumnIndexOrThrow(_stmt, "remarks")
        val _result: MutableList<CustomerDemandEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CustomerDemandEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpItemName: String
          _tmpItemName = _stmt.getText(_columnIndexOfItemName)
          val _tmpQuantity: Int
          // Stored as a 64-bit integer and narrowed back to the entity's Int.
          _tmpQuantity = _stmt.getLong(_columnIndexOfQuantity).toInt()
          val _tmpCustomerName: String
          _tmpCustomerName = _stmt.getText(_columnIndexOfCustomerName)
          val _tmpCustomerMobile: String
          _tmpCustomerMobile = _stmt.getText(_columnIndexOfCustomerMobile)
          val _tmpDoctorName: String
          _tmpDoctorName = _stmt.getText(_columnIndexOfDoctorName)
          val _tmpPreferredSupplierId: String?
          if (_stmt.isNull(_columnIndexOfPreferredSupplierId)) {
            _tmpPreferredSupplierId = null
          } else {
            _tmpPreferredSupplierId = _stmt.getText(_columnIndexOfPreferredSupplierId)
          }
          val _tmpPriority: String
          _tmpPriority = _stmt.getText(_columnIndexOfPriority)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpRemarks: String
          _tmpRemarks = _stmt.getText(_columnIndexOfRemarks)
          _item = CustomerDemandEntity(id=_tmpId, itemName=_tmpItemName, quantity=_tmpQuantity,
              customerName=_tmpCustomerName, customerMobile=_tmpCustomerMobile,
              doctorName=_tmpDoctorName, preferredSupplierId=_tmpPreferredSupplierId,
              priority=_tmpPriority, status=_tmpStatus, createdAt=_tmpCreatedAt,
              remarks=_tmpRemarks)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Status is bound to the first placeholder and id to the second. An unknown id updates nothing
   * and raises no error.
   */
  public override suspend fun updateDemandStatus(id: String, status: String): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE customer_demands SET status = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, status)
      _argIndex = 2
      _stmt.bindText(_argIndex, id)
      // step() runs the UPDATE once, and its return value is not used.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Deleting an id that is not stored has no effect.
   */
  public override suspend fun deleteCustomerDemand(id: String): Unit = performSuspending(__db,
      false, true) { _connection ->
    val _sql: String = "DELETE FROM customer_demands WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * The list is empty because every mapped field is a String, Int, Long, Double or nullable
     * String, so no type converters are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
