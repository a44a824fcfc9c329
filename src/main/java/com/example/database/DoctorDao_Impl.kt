/*
 * Implements DoctorDao for the doctors table by binding DoctorEntity fields to SQL by position and
 * reading rows back by column name. Writes run in a suspending transaction, either through the
 * replace-style insert adapter or through a direct UPDATE of isActive. List reads are createFlow
 * streams over doctors that re-run after any change to that table, and getById reads once. Every
 * statement is closed in finally.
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
 * The interface's search names specialty and licenseNumber; schema 18's columns are specialization
 * and registrationNumber, which run here.
 */
public class DoctorDao_Impl(
  __db: RoomDatabase,
) : DoctorDao {
  /**
   * Connection source for every method; besides it, only the insert adapter is kept.
   */
  private val __db: RoomDatabase

  private val __insertAdapterOfDoctorEntity: EntityInsertAdapter<DoctorEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfDoctorEntity = object : EntityInsertAdapter<DoctorEntity>() {
      // INSERT OR REPLACE gives upsert its meaning: a doctor whose id exists has the old row
      // deleted and this one written in full.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `doctors` (`id`,`name`,`registrationNumber`,`mobile`,`clinicHospitalName`,`address`,`city`,`specialization`,`isActive`,`createdAt`) VALUES (?,?,?,?,?,?,?,?,?,?)"

      // Positions 1 to 10 follow the column list above; createdAt is bound from the entity, so an
      // upsert of an existing doctor stores whatever createdAt the entity carries.
      protected override fun bind(statement: SQLiteStatement, entity: DoctorEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.registrationNumber)
        statement.bindText(4, entity.mobile)
        statement.bindText(5, entity.clinicHospitalName)
        statement.bindText(6, entity.address)
        statement.bindText(7, entity.city)
        statement.bindText(8, entity.specialization)
        // isActive becomes 1 or 0; the read side treats any non-zero value as true.
        val _tmp: Int = if (entity.isActive) 1 else 0
        statement.bindLong(9, _tmp.toLong())
        // createdAt is epoch milliseconds stored in an integer column.
        statement.bindLong(10, entity.createdAt)
      }
    }
  }

  /**
   * Runs on a writable connection inside a transaction; there is no separate update, so callers
   * pass the full entity even to change one field.
   */
  public override suspend fun upsert(doctor: DoctorEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfDoctorEntity.insert(_connection, doctor)
  }

  /**
   * Emits active doctors only, sorted by name, and re-emits after any write to doctors, including
   * setActive.
   */
  public override fun getAllActive(): Flow<List<DoctorEntity>> {
    val _sql: String =
        "SELECT * FROM doctors WHERE isActive = 1 ORDER BY name ASC"
    // Watching only doctors means the flow ignores changes to other tables.
    return createFlow(__db, false, arrayOf("doctors")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // A renamed or missing column throws here before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfRegistrationNumber: Int = getColumnIndexOrThrow(_stmt, "registrationNumber")
        val _columnIndexOfMobile: Int = getColumnIndexOrThrow(_stmt, "mobile")
        val _columnIndexOfClinicHospitalName: Int = getColumnIndexOrThrow(_stmt, "clinicHospitalName")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfCity: Int = getColumnIndexOrThrow(_stmt, "city")
        val _columnIndexOfSpecialization: Int = getColumnIndexOrThrow(_stmt, "specialization")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<DoctorEntity> = mutableListOf()
        // An empty table yields an empty list.
        while (_stmt.step()) {
          _result.add(DoctorEntity(_stmt.getText(_columnIndexOfId),
              _stmt.getText(_columnIndexOfName),
              _stmt.getText(_columnIndexOfRegistrationNumber),
              _stmt.getText(_columnIndexOfMobile),
              _stmt.getText(_columnIndexOfClinicHospitalName),
              _stmt.getText(_columnIndexOfAddress),
              _stmt.getText(_columnIndexOfCity),
              _stmt.getText(_columnIndexOfSpecialization),
              _stmt.getLong(_columnIndexOfIsActive).toInt() != 0,
              _stmt.getLong(_columnIndexOfCreatedAt)))
        }
        _result
      } finally {
        // Closed in finally so a failed lookup or conversion still releases the statement.
        _stmt.close()
      }
    }
  }

  /**
   * Same mapping as getAllActive but without the isActive filter, so deactivated doctors appear
   * too.
   */
  public override fun getAll(): Flow<List<DoctorEntity>> {
    val _sql: String =
        "SELECT * FROM doctors ORDER BY name ASC"
    return createFlow(__db, false, arrayOf("doctors")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfRegistrationNumber: Int = getColumnIndexOrThrow(_stmt, "registrationNumber")
        val _columnIndexOfMobile: Int = getColumnIndexOrThrow(_stmt, "mobile")
        val _columnIndexOfClinicHospitalName: Int = getColumnIndexOrThrow(_stmt, "clinicHospitalName")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfCity: Int = getColumnIndexOrThrow(_stmt, "city")
        val _columnIndexOfSpecialization: Int = getColumnIndexOrThrow(_stmt, "specialization")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<DoctorEntity> = mutableListOf()
        while (_stmt.step()) {
          _result.add(DoctorEntity(_stmt.getText(_columnIndexOfId),
              _stmt.getText(_columnIndexOfName),
              _stmt.getText(_columnIndexOfRegistrationNumber),
              _stmt.getText(_columnIndexOfMobile),
              _stmt.getText(_columnIndexOfClinicHospitalName),
              _stmt.getText(_columnIndexOfAddress),
              _stmt.getText(_columnIndexOfCity),
              _stmt.getText(_columnIndexOfSpecialization),
              _stmt.getLong(_columnIndexOfIsActive).toInt() != 0,
              _stmt.getLong(_columnIndexOfCreatedAt)))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun search(query: String): Flow<List<DoctorEntity>> {
    // LIKE receives the query unchanged, with no % added, so the caller supplies wildcards:
    // "card%" matches specialization "Cardiology", while plain "card" matches only a field equal
    // to it, ignoring ASCII case.
    val _sql: String =
        "SELECT * FROM doctors WHERE (name LIKE ? OR specialization LIKE ? OR registrationNumber LIKE ?) AND isActive = 1 ORDER BY name ASC"
    // Like the other lists, this stream re-runs whenever doctors changes, so a doctor deactivated
    // through setActive drops out of the results.
    return createFlow(__db, false, arrayOf("doctors")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The same query string fills all three placeholders, one per searched column.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, query)
        _argIndex = 2
        _stmt.bindText(_argIndex, query)
        _argIndex = 3
        _stmt.bindText(_argIndex, query)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfRegistrationNumber: Int = getColumnIndexOrThrow(_stmt, "registrationNumber")
        val _columnIndexOfMobile: Int = getColumnIndexOrThrow(_stmt, "mobile")
        val _columnIndexOfClinicHospitalName: Int = getColumnIndexOrThrow(_stmt, "clinicHospitalName")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfCity: Int = getColumnIndexOrThrow(_stmt, "city")
        val _columnIndexOfSpecialization: Int = getColumnIndexOrThrow(_stmt, "specialization")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<DoctorEntity> = mutableListOf()
        while (_stmt.step()) {
          _result.add(DoctorEntity(_stmt.getText(_columnIndexOfId),
              _stmt.getText(_columnIndexOfName),
              _stmt.getText(_columnIndexOfRegistrationNumber),
              _stmt.getText(_columnIndexOfMobile),
              _stmt.getText(_columnIndexOfClinicHospitalName),
              _stmt.getText(_columnIndexOfAddress),
              _stmt.getText(_columnIndexOfCity),
              _stmt.getText(_columnIndexOfSpecialization),
              _stmt.getLong(_columnIndexOfIsActive).toInt() != 0,
              _stmt.getLong(_columnIndexOfCreatedAt)))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getById(id: String): DoctorEntity? {
    // The SQL has no LIMIT, but only the first row is read, and id is the primary key, so there is
    // at most one.
    val _sql: String = "SELECT * FROM doctors WHERE id = ?"
    // Reads once on a read-only connection without a transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfRegistrationNumber: Int = getColumnIndexOrThrow(_stmt, "registrationNumber")
        val _columnIndexOfMobile: Int = getColumnIndexOrThrow(_stmt, "mobile")
        val _columnIndexOfClinicHospitalName: Int = getColumnIndexOrThrow(_stmt, "clinicHospitalName")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfCity: Int = getColumnIndexOrThrow(_stmt, "city")
        val _columnIndexOfSpecialization: Int = getColumnIndexOrThrow(_stmt, "specialization")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: DoctorEntity?
        if (_stmt.step()) {
          _result =
              DoctorEntity(_stmt.getText(_columnIndexOfId),
              _stmt.getText(_columnIndexOfName),
              _stmt.getText(_columnIndexOfRegistrationNumber),
              _stmt.getText(_columnIndexOfMobile),
              _stmt.getText(_columnIndexOfClinicHospitalName),
              _stmt.getText(_columnIndexOfAddress),
              _stmt.getText(_columnIndexOfCity),
              _stmt.getText(_columnIndexOfSpecialization),
              _stmt.getLong(_columnIndexOfIsActive).toInt() != 0,
              _stmt.getLong(_columnIndexOfCreatedAt))
        } else {
          // An unknown id returns null.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Changes only the isActive flag, leaving every other field, createdAt included, as stored.
   */
  public override suspend fun setActive(id: String, isActive: Boolean) {
    val _sql: String = "UPDATE doctors SET isActive = ? WHERE id = ?"
    // Runs in a write transaction; the statement is stepped once and the changed-row count is not
    // read, so an unknown id changes nothing and reports nothing.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The Boolean is bound as 1 or 0 to match how the insert adapter stores it.
        val _tmp: Int = if (isActive) 1 else 0
        _stmt.bindLong(_argIndex, _tmp.toLong())
        _argIndex = 2
        _stmt.bindText(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Empty because every column is text, a Long or a 0/1 boolean.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
