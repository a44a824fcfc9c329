/*
 * Implements CustomerDao against a RoomDatabase by binding CustomerEntity fields to SQL statements
 * and reading rows back by column name. Writes go through two adapters built once in init and run
 * inside a suspending transaction. Reads either run once through performSuspending or are wrapped
 * by createFlow, which re-runs the query whenever a listed table changes. Each read prepares a
 * statement, resolves column indexes, steps through the rows and closes the statement in finally,
 * so a thrown error still releases it. Booleans travel as 0 or 1 integers.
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
 * Constructed with the database it serves; every method borrows a connection from it rather than
 * holding one.
 */
public class CustomerDao_Impl(
  __db: RoomDatabase,
) : CustomerDao {
  /**
   * The only stored connection source; adapters and queries all run against it.
   */
  private val __db: RoomDatabase

  /**
   * Both adapters are created once in init and reused by every insert or update call.
   */
  private val __insertAdapterOfCustomerEntity: EntityInsertAdapter<CustomerEntity>

  /**
   * Used only by update(); it binds ten parameters for nine columns because the id appears twice.
   */
  private val __updateAdapterOfCustomerEntity: EntityDeleteOrUpdateAdapter<CustomerEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfCustomerEntity = object : EntityInsertAdapter<CustomerEntity>() {
      // INSERT OR REPLACE means a customer whose id already exists has that row deleted and a new
      // one written, so a repeated insert acts as an overwrite.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `customers` (`id`,`name`,`mobile`,`address`,`gstin`,`creditLimit`,`creditDays`,`openingBalance`,`isActive`) VALUES (?,?,?,?,?,?,?,?,?)"

      // Parameter positions follow the column list in createQuery, from 1 for id through 9 for
      // isActive, so adding a column means changing both together.
      protected override fun bind(statement: SQLiteStatement, entity: CustomerEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.mobile)
        statement.bindText(4, entity.address)
        statement.bindText(5, entity.gstin)
        statement.bindDouble(6, entity.creditLimit)
        statement.bindLong(7, entity.creditDays.toLong())
        statement.bindDouble(8, entity.openingBalance)
        // isActive is stored as 1 for true and 0 for false, matching the isActive = 1 filter in
        // the read queries.
        val _tmp: Int = if (entity.isActive) 1 else 0
        statement.bindLong(9, _tmp.toLong())
      }
    }
    this.__updateAdapterOfCustomerEntity = object : EntityDeleteOrUpdateAdapter<CustomerEntity>() {
      // OR ABORT makes a constraint failure stop the statement and raise an error instead of
      // skipping the row.
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `customers` SET `id` = ?,`name` = ?,`mobile` = ?,`address` = ?,`gstin` = ?,`creditLimit` = ?,`creditDays` = ?,`openingBalance` = ?,`isActive` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: CustomerEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.mobile)
        statement.bindText(4, entity.address)
        statement.bindText(5, entity.gstin)
        statement.bindDouble(6, entity.creditLimit)
        statement.bindLong(7, entity.creditDays.toLong())
        statement.bindDouble(8, entity.openingBalance)
        val _tmp: Int = if (entity.isActive) 1 else 0
        statement.bindLong(9, _tmp.toLong())
        // Position 10 feeds WHERE `id` = ?, so the row is found by the entity's own id and the id
        // column is rewritten with the same value; a missing id updates nothing.
        statement.bindText(10, entity.id)
      }
    }
  }

  /**
   * The false, true arguments request a writable connection inside a transaction; the insert
   * adapter runs its statement there.
   */
  public override suspend fun insert(customer: CustomerEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCustomerEntity.insert(_connection, customer)
  }

  /**
   * handle returns the number of changed rows, which is dropped here, so callers are not told
   * whether the id existed.
   */
  public override suspend fun update(customer: CustomerEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfCustomerEntity.handle(_connection, customer)
  }

  /**
   * Emits the active customers sorted by name, then emits again after any write to customers.
   */
  public override fun getAllActive(): Flow<List<CustomerEntity>> {
    val _sql: String =
        "SELECT * FROM customers WHERE isActive = 1 ORDER BY name ASC"
    // createFlow with inTransaction false runs the block outside a transaction and re-runs it each
    // time a table in the array is invalidated.
    return createFlow(__db, false, arrayOf("customers")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indexes are looked up by name, so column order in the table does not matter, but a
        // renamed or missing column throws here before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfMobile: Int = getColumnIndexOrThrow(_stmt, "mobile")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfGstin: Int = getColumnIndexOrThrow(_stmt, "gstin")
        val _columnIndexOfCreditLimit: Int = getColumnIndexOrThrow(_stmt, "creditLimit")
        val _columnIndexOfCreditDays: Int = getColumnIndexOrThrow(_stmt, "creditDays")
        val _columnIndexOfOpeningBalance: Int = getColumnIndexOrThrow(_stmt, "openingBalance")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _result: MutableList<CustomerEntity> = mutableListOf()
        // step() returns false after the last row, so no matching rows yields an empty list rather
        // than null.
        while (_stmt.step()) {
          _result.add(CustomerEntity(_stmt.getText(_columnIndexOfId),
              _stmt.getText(_columnIndexOfName),
              _stmt.getText(_columnIndexOfMobile),
              _stmt.getText(_columnIndexOfAddress),
              _stmt.getText(_columnIndexOfGstin),
              _stmt.getDouble(_columnIndexOfCreditLimit),
              _stmt.getLong(_columnIndexOfCreditDays).toInt(),
              _stmt.getDouble(_columnIndexOfOpeningBalance),
              _stmt.getLong(_columnIndexOfIsActive).toInt() != 0))
        }
        // The list is the block's result, which createFlow emits to collectors.
        _result
      } finally {
        // Closing in finally releases the statement even when a column lookup or conversion
        // throws.
        _stmt.close()
      }
    }
  }

  public override fun search(query: String): Flow<List<CustomerEntity>> {
    val _sql: String =
        "SELECT * FROM customers WHERE isActive = 1 AND (name LIKE '%' || ? || '%' OR mobile LIKE '%' || ? || '%') ORDER BY name ASC"
    return createFlow(__db, false, arrayOf("customers")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The query text appears twice in the SQL, once for name and once for mobile, so the same
        // string is bound to positions 1 and 2.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, query)
        _argIndex = 2
        _stmt.bindText(_argIndex, query)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfMobile: Int = getColumnIndexOrThrow(_stmt, "mobile")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfGstin: Int = getColumnIndexOrThrow(_stmt, "gstin")
        val _columnIndexOfCreditLimit: Int = getColumnIndexOrThrow(_stmt, "creditLimit")
        val _columnIndexOfCreditDays: Int = getColumnIndexOrThrow(_stmt, "creditDays")
        val _columnIndexOfOpeningBalance: Int = getColumnIndexOrThrow(_stmt, "openingBalance")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _result: MutableList<CustomerEntity> = mutableListOf()
        while (_stmt.step()) {
          _result.add(CustomerEntity(_stmt.getText(_columnIndexOfId),
              _stmt.getText(_columnIndexOfName),
              _stmt.getText(_columnIndexOfMobile),
              _stmt.getText(_columnIndexOfAddress),
              _stmt.getText(_columnIndexOfGstin),
              _stmt.getDouble(_columnIndexOfCreditLimit),
              _stmt.getLong(_columnIndexOfCreditDays).toInt(),
              _stmt.getDouble(_columnIndexOfOpeningBalance),
              _stmt.getLong(_columnIndexOfIsActive).toInt() != 0))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getAllCustomersWithBalance(): Flow<List<CustomerWithBalance>> {
    // For openingBalance 500 with ledger rows (debit 200, credit 0) and (debit 0, credit 150),
    // currentBalance is 500 + 50 = 550; with no ledger rows SUM gives NULL, IFNULL turns it into
    // 0.0 and the result is 500.
    val _sql: String =
        "SELECT c.*, c.openingBalance + IFNULL((SELECT SUM(l.debit - l.credit) FROM customer_ledger l WHERE l.customerId = c.id), 0.0) AS currentBalance FROM customers c WHERE c.isActive = 1 ORDER BY c.name ASC"
    // Listing customer_ledger as well as customers makes the flow emit fresh balances when ledger
    // rows change, not only when customer rows do.
    return createFlow(__db, false, arrayOf("customers", "customer_ledger")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfMobile: Int = getColumnIndexOrThrow(_stmt, "mobile")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfGstin: Int = getColumnIndexOrThrow(_stmt, "gstin")
        val _columnIndexOfCreditLimit: Int = getColumnIndexOrThrow(_stmt, "creditLimit")
        val _columnIndexOfCreditDays: Int = getColumnIndexOrThrow(_stmt, "creditDays")
        val _columnIndexOfOpeningBalance: Int = getColumnIndexOrThrow(_stmt, "openingBalance")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        // currentBalance is an alias produced by the SELECT, not a table column, so it exists only
        // in these two queries.
        val _columnIndexOfCurrentBalance: Int = getColumnIndexOrThrow(_stmt, "currentBalance")
        val _result: MutableList<CustomerWithBalance> = mutableListOf()
        while (_stmt.step()) {
          _result.add(CustomerWithBalance(_stmt.getText(_columnIndexOfId),
              _stmt.getText(_columnIndexOfName),
              _stmt.getText(_columnIndexOfMobile),
              _stmt.getText(_columnIndexOfAddress),
              _stmt.getText(_columnIndexOfGstin),
              _stmt.getDouble(_columnIndexOfCreditLimit),
              _stmt.getLong(_columnIndexOfCreditDays).toInt(),
              _stmt.getDouble(_columnIndexOfOpeningBalance),
              _stmt.getLong(_columnIndexOfIsActive).toInt() != 0,
              _stmt.getDouble(_columnIndexOfCurrentBalance)))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Combines the balance calculation of getAllCustomersWithBalance with the name-or-mobile filter
   * of search; both tables are watched for the same reason.
   */
  public override fun searchCustomersWithBalance(query: String): Flow<List<CustomerWithBalance>> {
    val _sql: String =
        "SELECT c.*, c.openingBalance + IFNULL((SELECT SUM(l.debit - l.credit) FROM customer_ledger l WHERE l.customerId = c.id), 0.0) AS currentBalance FROM customers c WHERE c.isActive = 1 AND (c.name LIKE '%' || ? || '%' OR c.mobile LIKE '%' || ? || '%') ORDER BY c.name ASC"
    return createFlow(__db, false, arrayOf("customers", "customer_ledger")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, query)
        _argIndex = 2
        _stmt.bindText(_argIndex, query)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfMobile: Int = getColumnIndexOrThrow(_stmt, "mobile")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfGstin: Int = getColumnIndexOrThrow(_stmt, "gstin")
        val _columnIndexOfCreditLimit: Int = getColumnIndexOrThrow(_stmt, "creditLimit")
        val _columnIndexOfCreditDays: Int = getColumnIndexOrThrow(_stmt, "creditDays")
        val _columnIndexOfOpeningBalance: Int = getColumnIndexOrThrow(_stmt, "openingBalance")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _columnIndexOfCurrentBalance: Int = getColumnIndexOrThrow(_stmt, "currentBalance")
        val _result: MutableList<CustomerWithBalance> = mutableListOf()
        while (_stmt.step()) {
          _result.add(CustomerWithBalance(_stmt.getText(_columnIndexOfId),
              _stmt.getText(_columnIndexOfName),
              _stmt.getText(_columnIndexOfMobile),
              _stmt.getText(_columnIndexOfAddress),
              _stmt.getText(_columnIndexOfGstin),
              _stmt.getDouble(_columnIndexOfCreditLimit),
              _stmt.getLong(_columnIndexOfCreditDays).toInt(),
              _stmt.getDouble(_columnIndexOfOpeningBalance),
              _stmt.getLong(_columnIndexOfIsActive).toInt() != 0,
              _stmt.getDouble(_columnIndexOfCurrentBalance)))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getCustomerByIdFlow(id: String): Flow<CustomerEntity?> {
    // LIMIT 1 stops after the first match; with id as primary key there is at most one.
    val _sql: String = "SELECT * FROM customers WHERE id = ? LIMIT 1"
    // The flow emits null while no customer has this id and a populated entity once one is
    // inserted, because every change to customers re-runs the query.
    return createFlow(__db, false, arrayOf("customers")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfMobile: Int = getColumnIndexOrThrow(_stmt, "mobile")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfGstin: Int = getColumnIndexOrThrow(_stmt, "gstin")
        val _columnIndexOfCreditLimit: Int = getColumnIndexOrThrow(_stmt, "creditLimit")
        val _columnIndexOfCreditDays: Int = getColumnIndexOrThrow(_stmt, "creditDays")
        val _columnIndexOfOpeningBalance: Int = getColumnIndexOrThrow(_stmt, "openingBalance")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _result: CustomerEntity?
        if (_stmt.step()) {
          _result =
              CustomerEntity(_stmt.getText(_columnIndexOfId),
              _stmt.getText(_columnIndexOfName),
              _stmt.getText(_columnIndexOfMobile),
              _stmt.getText(_columnIndexOfAddress),
              _stmt.getText(_columnIndexOfGstin),
              _stmt.getDouble(_columnIndexOfCreditLimit),
              _stmt.getLong(_columnIndexOfCreditDays).toInt(),
              _stmt.getDouble(_columnIndexOfOpeningBalance),
              _stmt.getLong(_columnIndexOfIsActive).toInt() != 0)
        } else {
          // No row for the id yields null, which the flow emits as a value rather than ending.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getById(id: String): CustomerEntity? {
    val _sql: String = "SELECT * FROM customers WHERE id = ? LIMIT 1"
    // The true, false arguments ask for a read-only connection without a transaction, since this
    // call reads once.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfMobile: Int = getColumnIndexOrThrow(_stmt, "mobile")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfGstin: Int = getColumnIndexOrThrow(_stmt, "gstin")
        val _columnIndexOfCreditLimit: Int = getColumnIndexOrThrow(_stmt, "creditLimit")
        val _columnIndexOfCreditDays: Int = getColumnIndexOrThrow(_stmt, "creditDays")
        val _columnIndexOfOpeningBalance: Int = getColumnIndexOrThrow(_stmt, "openingBalance")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _result: CustomerEntity?
        if (_stmt.step()) {
          _result =
              CustomerEntity(_stmt.getText(_columnIndexOfId),
              _stmt.getText(_columnIndexOfName),
              _stmt.getText(_columnIndexOfMobile),
              _stmt.getText(_columnIndexOfAddress),
              _stmt.getText(_columnIndexOfGstin),
              _stmt.getDouble(_columnIndexOfCreditLimit),
              _stmt.getLong(_columnIndexOfCreditDays).toInt(),
              _stmt.getDouble(_columnIndexOfOpeningBalance),
              _stmt.getLong(_columnIndexOfIsActive).toInt() != 0)
        } else {
          // A missing id returns null rather than throwing.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * No type converters are registered because every column maps to text, a number or a 0/1
   * boolean.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
