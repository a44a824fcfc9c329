/*
 * Implements CompanyDao over a RoomDatabase, storing CompanyEntity rows in the companies table.
 * Two adapters are built once in init and reused for every call. Each adapter holds the SQL and
 * the positional binding of the entity's eighteen fields. insertCompany and updateCompany run
 * those adapters through performSuspending on a writable connection inside a transaction.
 * getCompany returns a Flow that re-runs its SELECT whenever the companies table changes and maps
 * the first row, if any, back to an entity, while getCompanyCount reads one count on a read-only
 * connection.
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

@Suppress(
    "UNCHECKED_CAST",
    "DEPRECATION",
    "REDUNDANT_PROJECTION",
    "REMOVAL"
)
/**
 * The constructor parameter has the same name as the property, so init has to assign it through
 * this.
 */
public class CompanyDao_Impl(
    __db: RoomDatabase,
) : CompanyDao {
  private val __db: RoomDatabase

  /**
   * Holds the INSERT SQL and its binding. insertCompany reuses it on each call.
   */
  private val __insertAdapterOfCompanyEntity: EntityInsertAdapter<CompanyEntity>

  /**
   * Holds the UPDATE SQL and its binding. updateCompany reuses it on each call.
   */
  private val __updateAdapterOfCompanyEntity: EntityDeleteOrUpdateAdapter<CompanyEntity>
  init {
    this.__db = __db
    // Because of INSERT OR REPLACE, a row that breaks a uniqueness constraint is deleted and the
    // new row is written in its place. Inserting the same key twice therefore leaves one row
    // instead of throwing.
    this.__insertAdapterOfCompanyEntity = object : EntityInsertAdapter<CompanyEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `companies` (`id`,`businessName`,`tradeName`,`ownerName`,`address`,`state`,`pinCode`,`mobile`,`email`,`gstin`,`drugLicenseNumber`,`financialYearStart`,`financialYearEnd`,`invoicePrefix`,`invoiceStartingNumber`,`currency`,`decimalPlaces`,`businessType`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Parameter indexes start at 1 and must match the column list order above. For example,
      // index 15 is invoiceStartingNumber, so reordering either side silently puts values in the
      // wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: CompanyEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.businessName)
        statement.bindText(3, entity.tradeName)
        statement.bindText(4, entity.ownerName)
        statement.bindText(5, entity.address)
        statement.bindText(6, entity.state)
        statement.bindText(7, entity.pinCode)
        statement.bindText(8, entity.mobile)
        statement.bindText(9, entity.email)
        statement.bindText(10, entity.gstin)
        statement.bindText(11, entity.drugLicenseNumber)
        statement.bindText(12, entity.financialYearStart)
        statement.bindText(13, entity.financialYearEnd)
        statement.bindText(14, entity.invoicePrefix)
        // SQLite integers are 64-bit, so the Int is widened to Long with no loss. The matching
        // getLong().toInt() in getCompany restores it exactly.
        statement.bindLong(15, entity.invoiceStartingNumber.toLong())
        statement.bindText(16, entity.currency)
        statement.bindLong(17, entity.decimalPlaces.toLong())
        statement.bindText(18, entity.businessType)
      }
    }
    // With UPDATE OR ABORT, a constraint conflict aborts the statement and throws. If no row
    // matches the WHERE clause, nothing changes and no error is raised.
    this.__updateAdapterOfCompanyEntity = object :
        EntityDeleteOrUpdateAdapter<CompanyEntity>() {
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `companies` SET `id` = ?,`businessName` = ?,`tradeName` = ?,`ownerName` = ?,`address` = ?,`state` = ?,`pinCode` = ?,`mobile` = ?,`email` = ?,`gstin` = ?,`drugLicenseNumber` = ?,`financialYearStart` = ?,`financialYearEnd` = ?,`invoicePrefix` = ?,`invoiceStartingNumber` = ?,`currency` = ?,`decimalPlaces` = ?,`businessType` = ? WHERE `id` = ?"

      // This binds 19 parameters: the 18 SET values, then id again for the WHERE clause. An entity
      // with id "c1" binds "c1" at both 1 and 19, so only that row is rewritten and its id stays
      // the same.
      protected override fun bind(statement: SQLiteStatement, entity: CompanyEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.businessName)
        statement.bindText(3, entity.tradeName)
        statement.bindText(4, entity.ownerName)
        statement.bindText(5, entity.address)
        statement.bindText(6, entity.state)
        statement.bindText(7, entity.pinCode)
        statement.bindText(8, entity.mobile)
        statement.bindText(9, entity.email)
        statement.bindText(10, entity.gstin)
        statement.bindText(11, entity.drugLicenseNumber)
        statement.bindText(12, entity.financialYearStart)
        statement.bindText(13, entity.financialYearEnd)
        statement.bindText(14, entity.invoicePrefix)
        statement.bindLong(15, entity.invoiceStartingNumber.toLong())
        statement.bindText(16, entity.currency)
        statement.bindLong(17, entity.decimalPlaces.toLong())
        statement.bindText(18, entity.businessType)
        statement.bindText(19, entity.id)
      }
    }
  }

  /**
   * The two flags are read-only false and in-transaction true. The caller suspends until the
   * insert has finished.
   */
  public override suspend fun insertCompany(company: CompanyEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfCompanyEntity.insert(_connection, company)
  }

  /**
   * The row count returned by handle is discarded. An entity whose id is absent from the table
   * leaves the table unchanged and returns normally.
   */
  public override suspend fun updateCompany(company: CompanyEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __updateAdapterOfCompanyEntity.handle(_connection, company)
  }

  /**
   * The query has LIMIT 1 and no ORDER BY, so when several rows exist, which one is emitted is not
   * fixed.
   */
  public override fun getCompany(): Flow<CompanyEntity?> {
    val _sql: String = "SELECT * FROM companies LIMIT 1"
    // The table list tells Room which writes to watch. Any change to companies, including one from
    // insertCompany or updateCompany, makes the block run again and emit a fresh value.
    return createFlow(__db, false, arrayOf("companies")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indexes are found by name rather than assumed from the SELECT * column order. A missing
        // column throws here, before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBusinessName: Int = getColumnIndexOrThrow(_stmt, "businessName")
        val _columnIndexOfTradeName: Int = getColumnIndexOrThrow(_stmt, "tradeName")
        val _columnIndexOfOwnerName: Int = getColumnIndexOrThrow(_stmt, "ownerName")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _columnIndexOfPinCode: Int = getColumnIndexOrThrow(_stmt, "pinCode")
        val _columnIndexOfMobile: Int = getColumnIndexOrThrow(_stmt, "mobile")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfGstin: Int = getColumnIndexOrThrow(_stmt, "gstin")
        val _columnIndexOfDrugLicenseNumber: Int = getColumnIndexOrThrow(_stmt, "drugLicenseNumber")
        val _columnIndexOfFinancialYearStart: Int = getColumnIndexOrThrow(_stmt, "financialYearStart")
        val _columnIndexOfFinancialYearEnd: Int = getColumnIndexOrThrow(_stmt, "financialYearEnd")
        val _columnIndexOfInvoicePrefix: Int = getColumnIndexOrThrow(_stmt, "invoicePrefix")
        val _columnIndexOfInvoiceStartingNumber: Int = getColumnIndexOrThrow(_stmt,
            "invoiceStartingNumber")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfDecimalPlaces: Int = getColumnIndexOrThrow(_stmt, "decimalPlaces")
        val _columnIndexOfBusinessType: Int = getColumnIndexOrThrow(_stmt, "businessType")
        val _result: CompanyEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpBusinessName: String
          _tmpBusinessName = _stmt.getText(_columnIndexOfBusinessName)
          val _tmpTradeName: String
          _tmpTradeName = _stmt.getText(_columnIndexOfTradeName)
          val _tmpOwnerName: String
          _tmpOwnerName = _stmt.getText(_columnIndexOfOwnerName)
          val _tmpAddress: String
          _tmpAddress = _stmt.getText(_columnIndexOfAddress)
          val _tmpState: String
          _tmpState = _stmt.getText(_columnIndexOfState)
          val _tmpPinCode: String
          _tmpPinCode = _stmt.getText(_columnIndexOfPinCode)
          val _tmpMobile: String
          _tmpMobile = _stmt.getText(_columnIndexOfMobile)
          val _tmpEmail: String
          _tmpEmail = _stmt.getText(_columnIndexOfEmail)
          val _tmpGstin: String
          _tmpGstin = _stmt.getText(_columnIndexOfGstin)
          val _tmpDrugLicenseNumber: String
          _tmpDrugLicenseNumber = _stmt.getText(_columnIndexOfDrugLicenseNumber)
          val _tmpFinancialYearStart: String
          _tmpFinancialYearStart = _stmt.getText(_columnIndexOfFinancialYearStart)
          val _tmpFinancialYearEnd: String
          _tmpFinancialYearEnd = _stmt.getText(_columnIndexOfFinancialYearEnd)
          val _tmpInvoicePrefix: String
          _tmpInvoicePrefix = _stmt.getText(_columnIndexOfInvoicePrefix)
          val _tmpInvoiceStartingNumber: Int
          _tmpInvoiceStartingNumber = _stmt.getLong(_columnIndexOfInvoiceStartingNumber).toInt()
          val _tmpCurrency: String
          _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
          val _tmpDecimalPlaces: Int
          _tmpDecimalPlaces = _stmt.getLong(_columnIndexOfDecimalPlaces).toInt()
          val _tmpBusinessType: String
          _tmpBusinessType = _stmt.getText(_columnIndexOfBusinessType)
          // Arguments are passed positionally in the constructor's order, which must match the
          // entity's declaration order.
          _result =
              CompanyEntity(_tmpId,_tmpBusinessName,_tmpTradeName,_tmpOwnerName,_tmpAddress,_tmpState,_tmpPinCode,_tmpMobile,_tmpEmail,_tmpGstin,_tmpDrugLicenseNumber,_tmpFinancialYearStart,_tmpFinancialYearEnd,_tmpInvoicePrefix,_tmpInvoiceStartingNumber,_tmpCurrency,_tmpDecimalPlaces,_tmpBusinessType)
        } else {
          _result = null
        }
        return@createFlow _result
      } finally {
        // Running this in finally closes the statement on a normal return and also when a read or
        // index lookup throws.
        _stmt.close()
      }
    }
  }

  /**
   * The flags are read-only true and in-transaction false, because a single SELECT needs no
   * transaction.
   */
  public override suspend fun getCompanyCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM companies"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT(*) yields exactly one row even on an empty table, where it reads 0. The else
        // branch is a fallback that returns the same value.
        if (_stmt.step()) {
          val _tmp: Int
          // Index 0 is used because COUNT(*) is the only result column.
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Returns an empty list because every column is read and written directly as text or integer,
     * so no type converter classes are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
