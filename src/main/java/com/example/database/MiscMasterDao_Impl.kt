/*
 * Implements MiscMasterDao for five small lookup tables: units, categories, taxes, manufacturers
 * and payment modes. Each table has its own insert adapter built in init and one suspending insert
 * method that runs it in a write transaction. Each table also has a createFlow list read, sorted
 * by name, that re-runs after any change to that table. The inserts use INSERT OR IGNORE, so
 * seeding the same ids again leaves stored rows untouched.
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
 * Holds only the database and five adapters; statements are prepared per call and closed
 * afterwards.
 */
public class MiscMasterDao_Impl(
  __db: RoomDatabase,
) : MiscMasterDao {
  private val __db: RoomDatabase

  /**
   * Each adapter serves exactly one insert method below and one table.
   */
  private val __insertAdapterOfUnitEntity: EntityInsertAdapter<UnitEntity>

  private val __insertAdapterOfCategoryEntity: EntityInsertAdapter<CategoryEntity>

  private val __insertAdapterOfTaxEntity: EntityInsertAdapter<TaxEntity>

  private val __insertAdapterOfManufacturerEntity: EntityInsertAdapter<ManufacturerEntity>

  private val __insertAdapterOfPaymentModeEntity: EntityInsertAdapter<PaymentModeEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfUnitEntity = object : EntityInsertAdapter<UnitEntity>() {
      // OR IGNORE means a unit whose id already exists is dropped without error, and the stored
      // row keeps its old name, shortName and isActive; editing a unit through insertUnit has no
      // effect.
      protected override fun createQuery(): String =
          "INSERT OR IGNORE INTO `units` (`id`,`name`,`shortName`,`isActive`) VALUES (?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: UnitEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.shortName)
        // Stored as 1 or 0 and read back as true for any non-zero value.
        val _tmp: Int = if (entity.isActive) 1 else 0
        statement.bindLong(4, _tmp.toLong())
      }
    }
    this.__insertAdapterOfCategoryEntity = object : EntityInsertAdapter<CategoryEntity>() {
      // Same ignore-on-conflict rule as units: re-inserting an existing category id changes
      // nothing.
      protected override fun createQuery(): String =
          "INSERT OR IGNORE INTO `categories` (`id`,`name`,`isActive`) VALUES (?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: CategoryEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        val _tmp: Int = if (entity.isActive) 1 else 0
        statement.bindLong(3, _tmp.toLong())
      }
    }
    this.__insertAdapterOfTaxEntity = object : EntityInsertAdapter<TaxEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR IGNORE INTO `taxes` (`id`,`name`,`rate`,`isActive`) VALUES (?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: TaxEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        // rate goes in as a double and comes back through getDouble unchanged; the code puts no
        // range on it.
        statement.bindDouble(3, entity.rate)
        val _tmp: Int = if (entity.isActive) 1 else 0
        statement.bindLong(4, _tmp.toLong())
      }
    }
    this.__insertAdapterOfManufacturerEntity = object : EntityInsertAdapter<ManufacturerEntity>() {
      // Also INSERT OR IGNORE, so a duplicate manufacturer id keeps the first stored row.
      protected override fun createQuery(): String =
          "INSERT OR IGNORE INTO `manufacturers` (`id`,`name`,`isActive`) VALUES (?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ManufacturerEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        val _tmp: Int = if (entity.isActive) 1 else 0
        statement.bindLong(3, _tmp.toLong())
      }
    }
    this.__insertAdapterOfPaymentModeEntity = object : EntityInsertAdapter<PaymentModeEntity>() {
      // Also INSERT OR IGNORE, so a duplicate payment mode id keeps the first stored row.
      protected override fun createQuery(): String =
          "INSERT OR IGNORE INTO `payment_modes` (`id`,`name`,`isActive`) VALUES (?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: PaymentModeEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        val _tmp: Int = if (entity.isActive) 1 else 0
        statement.bindLong(3, _tmp.toLong())
      }
    }
  }

  /**
   * The false, true arguments request a writable connection inside a transaction; the call returns
   * Unit, so whether the row was ignored is not reported.
   */
  public override suspend fun insertUnit(unit: UnitEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfUnitEntity.insert(_connection, unit)
  }

  /**
   * Returns every unit, active or not, sorted by name, and re-emits after writes to units.
   */
  public override fun getUnits(): Flow<List<UnitEntity>> {
    val _sql: String = "SELECT * FROM units ORDER BY name ASC"
    return createFlow(__db, false, arrayOf("units")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column indexes are resolved by name and throw if a column is missing or renamed.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfShortName: Int = getColumnIndexOrThrow(_stmt, "shortName")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _result: MutableList<UnitEntity> = mutableListOf()
        // No rows yields an empty list.
        while (_stmt.step()) {
          _result.add(UnitEntity(_stmt.getText(_columnIndexOfId),
              _stmt.getText(_columnIndexOfName),
              _stmt.getText(_columnIndexOfShortName),
              _stmt.getLong(_columnIndexOfIsActive).toInt() != 0))
        }
        _result
      } finally {
        // Closing in finally releases the statement even when reading throws.
        _stmt.close()
      }
    }
  }

  /**
   * Same transaction and ignore rules as insertUnit, applied to categories.
   */
  public override suspend fun insertCategory(category: CategoryEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCategoryEntity.insert(_connection, category)
  }

  /**
   * Returns every category, active or not, by name; each table's flow watches only its own table,
   * so a write to units does not re-run this query.
   */
  public override fun getCategories(): Flow<List<CategoryEntity>> {
    val _sql: String = "SELECT * FROM categories ORDER BY name ASC"
    return createFlow(__db, false, arrayOf("categories")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _result: MutableList<CategoryEntity> = mutableListOf()
        while (_stmt.step()) {
          _result.add(CategoryEntity(_stmt.getText(_columnIndexOfId),
              _stmt.getText(_columnIndexOfName),
              _stmt.getLong(_columnIndexOfIsActive).toInt() != 0))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same transaction and ignore rules, applied to taxes.
   */
  public override suspend fun insertTax(tax: TaxEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfTaxEntity.insert(_connection, tax)
  }

  /**
   * Returns every tax, active or not, sorted by name rather than by rate.
   */
  public override fun getTaxes(): Flow<List<TaxEntity>> {
    val _sql: String = "SELECT * FROM taxes ORDER BY name ASC"
    return createFlow(__db, false, arrayOf("taxes")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfRate: Int = getColumnIndexOrThrow(_stmt, "rate")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _result: MutableList<TaxEntity> = mutableListOf()
        while (_stmt.step()) {
          // The constructor takes id, name, rate and isActive in that order, matching the column
          // lookups above.
          _result.add(TaxEntity(_stmt.getText(_columnIndexOfId),
              _stmt.getText(_columnIndexOfName),
              _stmt.getDouble(_columnIndexOfRate),
              _stmt.getLong(_columnIndexOfIsActive).toInt() != 0))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same transaction and ignore rules, applied to manufacturers.
   */
  public override suspend fun insertManufacturer(manufacturer: ManufacturerEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfManufacturerEntity.insert(_connection, manufacturer)
  }

  /**
   * Returns every manufacturer, active or not, sorted by name.
   */
  public override fun getManufacturers(): Flow<List<ManufacturerEntity>> {
    val _sql: String = "SELECT * FROM manufacturers ORDER BY name ASC"
    return createFlow(__db, false, arrayOf("manufacturers")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _result: MutableList<ManufacturerEntity> = mutableListOf()
        while (_stmt.step()) {
          _result.add(ManufacturerEntity(_stmt.getText(_columnIndexOfId),
              _stmt.getText(_columnIndexOfName),
              _stmt.getLong(_columnIndexOfIsActive).toInt() != 0))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same transaction and ignore rules, applied to payment modes.
   */
  public override suspend fun insertPaymentMode(mode: PaymentModeEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPaymentModeEntity.insert(_connection, mode)
  }

  /**
   * Returns every payment mode, active or not, sorted by name.
   */
  public override fun getPaymentModes(): Flow<List<PaymentModeEntity>> {
    val _sql: String = "SELECT * FROM payment_modes ORDER BY name ASC"
    return createFlow(__db, false, arrayOf("payment_modes")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _result: MutableList<PaymentModeEntity> = mutableListOf()
        while (_stmt.step()) {
          _result.add(PaymentModeEntity(_stmt.getText(_columnIndexOfId),
              _stmt.getText(_columnIndexOfName),
              _stmt.getLong(_columnIndexOfIsActive).toInt() != 0))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Empty because every column is text, a double or a 0/1 boolean.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
