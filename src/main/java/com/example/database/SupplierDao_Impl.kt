package com.example.database

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class SupplierDao_Impl(
  __db: RoomDatabase,
) : SupplierDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfSupplierEntity: EntityInsertAdapter<SupplierEntity>

  private val __updateAdapterOfSupplierEntity: EntityDeleteOrUpdateAdapter<SupplierEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfSupplierEntity = object : EntityInsertAdapter<SupplierEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `suppliers` (`id`,`name`,`gstin`,`address`,`state`,`mobile`,`email`,`creditDays`,`openingBalance`,`drugLicense`,`contactPerson`,`isActive`,`mayaConnectId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: SupplierEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.gstin)
        statement.bindText(4, entity.address)
        statement.bindText(5, entity.state)
        statement.bindText(6, entity.mobile)
        statement.bindText(7, entity.email)
        statement.bindLong(8, entity.creditDays.toLong())
        statement.bindDouble(9, entity.openingBalance)
        statement.bindText(10, entity.drugLicense)
        statement.bindText(11, entity.contactPerson)
        val _tmp: Int = if (entity.isActive) 1 else 0
        statement.bindLong(12, _tmp.toLong())
        statement.bindText(13, entity.mayaConnectId)
      }
    }
    this.__updateAdapterOfSupplierEntity = object : EntityDeleteOrUpdateAdapter<SupplierEntity>() {
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `suppliers` SET `id` = ?,`name` = ?,`gstin` = ?,`address` = ?,`state` = ?,`mobile` = ?,`email` = ?,`creditDays` = ?,`openingBalance` = ?,`drugLicense` = ?,`contactPerson` = ?,`isActive` = ?,`mayaConnectId` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: SupplierEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.gstin)
        statement.bindText(4, entity.address)
        statement.bindText(5, entity.state)
        statement.bindText(6, entity.mobile)
        statement.bindText(7, entity.email)
        statement.bindLong(8, entity.creditDays.toLong())
        statement.bindDouble(9, entity.openingBalance)
        statement.bindText(10, entity.drugLicense)
        statement.bindText(11, entity.contactPerson)
        val _tmp: Int = if (entity.isActive) 1 else 0
        statement.bindLong(12, _tmp.toLong())
        statement.bindText(13, entity.mayaConnectId)
        statement.bindText(14, entity.id)
      }
    }
  }

  public override suspend fun insert(supplier: SupplierEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSupplierEntity.insert(_connection, supplier)
  }

  public override suspend fun update(supplier: SupplierEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfSupplierEntity.handle(_connection, supplier)
  }

  public override fun getAllActive(): Flow<List<SupplierEntity>> {
    val _sql: String = "SELECT * FROM suppliers WHERE isActive = 1 ORDER BY name ASC"
    return createFlow(__db, false, arrayOf("suppliers")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfGstin: Int = getColumnIndexOrThrow(_stmt, "gstin")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _columnIndexOfMobile: Int = getColumnIndexOrThrow(_stmt, "mobile")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfCreditDays: Int = getColumnIndexOrThrow(_stmt, "creditDays")
        val _columnIndexOfOpeningBalance: Int = getColumnIndexOrThrow(_stmt, "openingBalance")
        val _columnIndexOfDrugLicense: Int = getColumnIndexOrThrow(_stmt, "drugLicense")
        val _columnIndexOfContactPerson: Int = getColumnIndexOrThrow(_stmt, "contactPerson")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _columnIndexOfMayaConnectId: Int = getColumnIndexOrThrow(_stmt, "mayaConnectId")
        val _result: MutableList<SupplierEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: SupplierEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpGstin: String
          _tmpGstin = _stmt.getText(_columnIndexOfGstin)
          val _tmpAddress: String
          _tmpAddress = _stmt.getText(_columnIndexOfAddress)
          val _tmpState: String
          _tmpState = _stmt.getText(_columnIndexOfState)
          val _tmpMobile: String
          _tmpMobile = _stmt.getText(_columnIndexOfMobile)
          val _tmpEmail: String
          _tmpEmail = _stmt.getText(_columnIndexOfEmail)
          val _tmpCreditDays: Int
          _tmpCreditDays = _stmt.getLong(_columnIndexOfCreditDays).toInt()
          val _tmpOpeningBalance: Double
          _tmpOpeningBalance = _stmt.getDouble(_columnIndexOfOpeningBalance)
          val _tmpDrugLicense: String
          _tmpDrugLicense = _stmt.getText(_columnIndexOfDrugLicense)
          val _tmpContactPerson: String
          _tmpContactPerson = _stmt.getText(_columnIndexOfContactPerson)
          val _tmpIsActive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
          _tmpIsActive = _tmp != 0
          val _tmpMayaConnectId: String
          _tmpMayaConnectId = _stmt.getText(_columnIndexOfMayaConnectId)
          _item =
              SupplierEntity(_tmpId,_tmpName,_tmpGstin,_tmpAddress,_tmpState,_tmpMobile,_tmpEmail,_tmpCreditDays,_tmpOpeningBalance,_tmpDrugLicense,_tmpContactPerson,_tmpIsActive,_tmpMayaConnectId)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getById(id: String): SupplierEntity? {
    val _sql: String = "SELECT * FROM suppliers WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfGstin: Int = getColumnIndexOrThrow(_stmt, "gstin")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _columnIndexOfMobile: Int = getColumnIndexOrThrow(_stmt, "mobile")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfCreditDays: Int = getColumnIndexOrThrow(_stmt, "creditDays")
        val _columnIndexOfOpeningBalance: Int = getColumnIndexOrThrow(_stmt, "openingBalance")
        val _columnIndexOfDrugLicense: Int = getColumnIndexOrThrow(_stmt, "drugLicense")
        val _columnIndexOfContactPerson: Int = getColumnIndexOrThrow(_stmt, "contactPerson")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _columnIndexOfMayaConnectId: Int = getColumnIndexOrThrow(_stmt, "mayaConnectId")
        val _result: SupplierEntity?
        if (_stmt.step()) {
          _result =
              SupplierEntity(_stmt.getText(_columnIndexOfId),
              _stmt.getText(_columnIndexOfName),
              _stmt.getText(_columnIndexOfGstin),
              _stmt.getText(_columnIndexOfAddress),
              _stmt.getText(_columnIndexOfState),
              _stmt.getText(_columnIndexOfMobile),
              _stmt.getText(_columnIndexOfEmail),
              _stmt.getLong(_columnIndexOfCreditDays).toInt(),
              _stmt.getDouble(_columnIndexOfOpeningBalance),
              _stmt.getText(_columnIndexOfDrugLicense),
              _stmt.getText(_columnIndexOfContactPerson),
              _stmt.getLong(_columnIndexOfIsActive).toInt() != 0,
              _stmt.getText(_columnIndexOfMayaConnectId))
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun search(query: String): Flow<List<SupplierEntity>> {
    val _sql: String =
        "SELECT * FROM suppliers WHERE isActive = 1 AND name LIKE '%' || ? || '%' ORDER BY name ASC"
    return createFlow(__db, false, arrayOf("suppliers")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, query)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfGstin: Int = getColumnIndexOrThrow(_stmt, "gstin")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfState: Int = getColumnIndexOrThrow(_stmt, "state")
        val _columnIndexOfMobile: Int = getColumnIndexOrThrow(_stmt, "mobile")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfCreditDays: Int = getColumnIndexOrThrow(_stmt, "creditDays")
        val _columnIndexOfOpeningBalance: Int = getColumnIndexOrThrow(_stmt, "openingBalance")
        val _columnIndexOfDrugLicense: Int = getColumnIndexOrThrow(_stmt, "drugLicense")
        val _columnIndexOfContactPerson: Int = getColumnIndexOrThrow(_stmt, "contactPerson")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _columnIndexOfMayaConnectId: Int = getColumnIndexOrThrow(_stmt, "mayaConnectId")
        val _result: MutableList<SupplierEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: SupplierEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpGstin: String
          _tmpGstin = _stmt.getText(_columnIndexOfGstin)
          val _tmpAddress: String
          _tmpAddress = _stmt.getText(_columnIndexOfAddress)
          val _tmpState: String
          _tmpState = _stmt.getText(_columnIndexOfState)
          val _tmpMobile: String
          _tmpMobile = _stmt.getText(_columnIndexOfMobile)
          val _tmpEmail: String
          _tmpEmail = _stmt.getText(_columnIndexOfEmail)
          val _tmpCreditDays: Int
          _tmpCreditDays = _stmt.getLong(_columnIndexOfCreditDays).toInt()
          val _tmpOpeningBalance: Double
          _tmpOpeningBalance = _stmt.getDouble(_columnIndexOfOpeningBalance)
          val _tmpDrugLicense: String
          _tmpDrugLicense = _stmt.getText(_columnIndexOfDrugLicense)
          val _tmpContactPerson: String
          _tmpContactPerson = _stmt.getText(_columnIndexOfContactPerson)
          val _tmpIsActive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
          _tmpIsActive = _tmp != 0
          val _tmpMayaConnectId: String
          _tmpMayaConnectId = _stmt.getText(_columnIndexOfMayaConnectId)
          _item =
              SupplierEntity(_tmpId,_tmpName,_tmpGstin,_tmpAddress,_tmpState,_tmpMobile,_tmpEmail,_tmpCreditDays,_tmpOpeningBalance,_tmpDrugLicense,_tmpContactPerson,_tmpIsActive,_tmpMayaConnectId)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
