/*
 * Stores and reads rows of the h1_register table through Room's connection API, implementing
 * H1RegisterDao. Writes go through one shared insert adapter that binds the twenty entity fields
 * to numbered placeholders. Each read prepares its own SQL, binds its arguments, resolves column
 * indices once and maps every row back into an H1RegisterEntity in constructor order. getAll and
 * filterByDoctor return Flows that Room re-runs when h1_register changes, while the suspend
 * methods run once per call. Every statement this class prepares is closed in a finally block, so
 * a failed mapping does not leave it open.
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
 * Takes the RoomDatabase in its constructor and keeps it for every call. Apart from that and the
 * insert adapter, which holds only the INSERT text and its binding steps, no state is kept between
 * calls.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
public class H1RegisterDao_Impl(
  db: RoomDatabase,
) : H1RegisterDao {
  /**
   * The one database that every method passes to performSuspending or createFlow; those helpers
   * supply the connection that each lambda receives as _connection.
   */
  private val db: RoomDatabase

  init {
    this.db = db
  }

  /**
   * insert and insertAll share this adapter, so both write with the same statement and the same
   * binding order. OR REPLACE means a row that clashes with an existing row on a primary-key or
   * unique constraint deletes that row and then inserts, instead of failing.
   */
  private val insertAdapterOfH1RegisterEntity: EntityInsertAdapter<H1RegisterEntity> = object :
      EntityInsertAdapter<H1RegisterEntity>() {
    // The order of this column list fixes the placeholder numbers used in bind: the first ? is id,
    // the twelfth is quantity and the twentieth is createdAt. Adding or moving a column means
    // renumbering every bind call after it.
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `h1_register` (`id`,`salesItemId`,`invoiceId`,`invoiceNumber`,`invoiceDate`,`customerName`,`customerMobile`,`productId`,`productName`,`composition`,`batchNumber`,`quantity`,`mrp`,`doctorId`,`doctorName`,`doctorRegNo`,`prescriptionNo`,`prescriptionDate`,`prescriptionPhotoUri`,`createdAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    // Placeholders are numbered from 1, not 0, and each bind call matches the Kotlin type of its
    // field: Text for String, Long for Long and Int, Double for mrp.
    protected override fun bind(statement: SQLiteStatement, entity: H1RegisterEntity) {
      statement.bindText(1, entity.id)
      statement.bindText(2, entity.salesItemId)
      statement.bindText(3, entity.invoiceId)
      statement.bindText(4, entity.invoiceNumber)
      statement.bindLong(5, entity.invoiceDate)
      statement.bindText(6, entity.customerName)
      statement.bindText(7, entity.customerMobile)
      statement.bindText(8, entity.productId)
      statement.bindText(9, entity.productName)
      statement.bindText(10, entity.composition)
      statement.bindText(11, entity.batchNumber)
      // quantity is an Int on the entity but SQLite integers are 64-bit, so it is widened here and
      // narrowed back with toInt on every read; values written this way always fit back into an
      // Int.
      statement.bindLong(12, entity.quantity.toLong())
      statement.bindDouble(13, entity.mrp)
      // doctorId and prescriptionDate are the only nullable fields, so only they need a null
      // branch. bindNull stores SQL NULL, which is what the IS NULL test in filterByDoctor and the
      // isNull checks on read look for.
      val _tmpDoctorId: String? = entity.doctorId
      if (_tmpDoctorId == null) {
        statement.bindNull(14)
      } else {
        statement.bindText(14, _tmpDoctorId)
      }
      statement.bindText(15, entity.doctorName)
      statement.bindText(16, entity.doctorRegNo)
      statement.bindText(17, entity.prescriptionNo)
      val _tmpPrescriptionDate: Long? = entity.prescriptionDate
      if (_tmpPrescriptionDate == null) {
        statement.bindNull(18)
      } else {
        statement.bindLong(18, _tmpPrescriptionDate)
      }
      statement.bindText(19, entity.prescriptionPhotoUri)
      statement.bindLong(20, entity.createdAt)
    }
  }

  /**
   * Runs as a write (isReadOnly false) inside a transaction (inTransaction true), so the row is
   * either stored whole or not at all.
   */
  public override suspend fun insert(entry: H1RegisterEntity): Unit = performSuspending(db, false,
      true) { _connection ->
    insertAdapterOfH1RegisterEntity.insert(_connection, entry)
  }

  /**
   * The whole list is written in one transaction: if the third of five entries throws, the first
   * two are rolled back as well. If two entries in the list clash on a key, OR REPLACE keeps the
   * later one. An empty list inserts nothing.
   */
  public override suspend fun insertAll(entries: List<H1RegisterEntity>): Unit =
      performSuspending(db, false, true) { _connection ->
    insertAdapterOfH1RegisterEntity.insert(_connection, entries)
  }

  /**
   * Returns a Flow that runs the query when collected and again whenever Room sees a write to
   * h1_register, emitting a fresh list each time. The false argument means the read is not wrapped
   * in a transaction.
   */
  public override fun getAll(): Flow<List<H1RegisterEntity>> {
    // Newest invoice first, with createdAt breaking ties: two rows with invoiceDate 100 and
    // createdAt 5 and 9 come out as the 9 row, then the 5 row.
    val _sql: String = "SELECT * FROM h1_register ORDER BY invoiceDate DESC, createdAt DESC"
    return createFlow(db, false, arrayOf("h1_register")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indices are looked up by name once, before the row loop, so the loop reads by position
        // and stays correct whatever column order SELECT * returns. A missing column throws here,
        // before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSalesItemId: Int = getColumnIndexOrThrow(_stmt, "salesItemId")
        val _columnIndexOfInvoiceId: Int = getColumnIndexOrThrow(_stmt, "invoiceId")
        val _columnIndexOfInvoiceNumber: Int = getColumnIndexOrThrow(_stmt, "invoiceNumber")
        val _columnIndexOfInvoiceDate: Int = getColumnIndexOrThrow(_stmt, "invoiceDate")
        val _columnIndexOfCustomerName: Int = getColumnIndexOrThrow(_stmt, "customerName")
        val _columnIndexOfCustomerMobile: Int = getColumnIndexOrThrow(_stmt, "customerMobile")
        val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
        val _columnIndexOfProductName: Int = getColumnIndexOrThrow(_stmt, "productName")
        val _columnIndexOfComposition: Int = getColumnIndexOrThrow(_stmt, "composition")
        val _columnIndexOfBatchNumber: Int = getColumnIndexOrThrow(_stmt, "batchNumber")
        val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
        val _columnIndexOfMrp: Int = getColumnIndexOrThrow(_stmt, "mrp")
        val _columnIndexOfDoctorId: Int = getColumnIndexOrThrow(_stmt, "doctorId")
        val _columnIndexOfDoctorName: Int = getColumnIndexOrThrow(_stmt, "doctorName")
        val _columnIndexOfDoctorRegNo: Int = getColumnIndexOrThrow(_stmt, "doctorRegNo")
        val _columnIndexOfPrescriptionNo: Int = getColumnIndexOrThrow(_stmt, "prescriptionNo")
        val _columnIndexOfPrescriptionDate: Int = getColumnIndexOrThrow(_stmt, "prescriptionDate")
        val _columnIndexOfPrescriptionPhotoUri: Int = getColumnIndexOrThrow(_stmt,
            "prescriptionPhotoUri")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        // An empty table yields an empty list, not null.
        val _result: MutableList<H1RegisterEntity> = mutableListOf()
        // step returns true while a row is available and false after the last one, which ends the
        // loop.
        while (_stmt.step()) {
          val _item: H1RegisterEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpSalesItemId: String
          _tmpSalesItemId = _stmt.getText(_columnIndexOfSalesItemId)
          val _tmpInvoiceId: String
          _tmpInvoiceId = _stmt.getText(_columnIndexOfInvoiceId)
          val _tmpInvoiceNumber: String
          _tmpInvoiceNumber = _stmt.getText(_columnIndexOfInvoiceNumber)
          val _tmpInvoiceDate: Long
          _tmpInvoiceDate = _stmt.getLong(_columnIndexOfInvoiceDate)
          val _tmpCustomerName: String
          _tmpCustomerName = _stmt.getText(_columnIndexOfCustomerName)
          val _tmpCustomerMobile: String
          _tmpCustomerMobile = _stmt.getText(_columnIndexOfCustomerMobile)
          val _tmpProductId: String
          _tmpProductId = _stmt.getText(_columnIndexOfProductId)
          val _tmpProductName: String
          _tmpProductName = _stmt.getText(_columnIndexOfProductName)
          val _tmpComposition: String
          _tmpComposition = _stmt.getText(_columnIndexOfComposition)
          val _tmpBatchNumber: String
          _tmpBatchNumber = _stmt.getText(_columnIndexOfBatchNumber)
          val _tmpQuantity: Int
          _tmpQuantity = _stmt.getLong(_columnIndexOfQuantity).toInt()
          val _tmpMrp: Double
          _tmpMrp = _stmt.getDouble(_columnIndexOfMrp)
          val _tmpDoctorId: String?
          if (_stmt.isNull(_columnIndexOfDoctorId)) {
            _tmpDoctorId = null
          } else {
            _tmpDoctorId = _stmt.getText(_columnIndexOfDoctorId)
          }
          val _tmpDoctorName: String
          _tmpDoctorName = _stmt.getText(_columnIndexOfDoctorName)
          val _tmpDoctorRegNo: String
          _tmpDoctorRegNo = _stmt.getText(_columnIndexOfDoctorRegNo)
          val _tmpPrescriptionNo: String
          _tmpPrescriptionNo = _stmt.getText(_columnIndexOfPrescriptionNo)
          // isNull is checked before getLong because reading NULL as a long gives 0, which would
          // turn a missing prescription date into 0 instead of null.
          val _tmpPrescriptionDate: Long?
          if (_stmt.isNull(_columnIndexOfPrescriptionDate)) {
            _tmpPrescriptionDate = null
          } else {
            _tmpPrescriptionDate = _stmt.getLong(_columnIndexOfPrescriptionDate)
          }
          val _tmpPrescriptionPhotoUri: String
          _tmpPrescriptionPhotoUri = _stmt.getText(_columnIndexOfPrescriptionPhotoUri)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          // The arguments are positional and must follow the constructor's parameter order.
          // Swapping two values of the same type, such as customerName and customerMobile, would
          // still compile but put each value in the other's field.
          _item = H1RegisterEntity(_tmpId,_tmpSalesItemId,_tmpInvoiceId,_tmpInvoiceNumber,_tmpInvoiceDate,_tmpCustomerName,_tmpCustomerMobile,_tmpProductId,_tmpProductName,_tmpComposition,_tmpBatchNumber,_tmpQuantity,_tmpMrp,_tmpDoctorId,_tmpDoctorName,_tmpDoctorRegNo,_tmpPrescriptionNo,_tmpPrescriptionDate,_tmpPrescriptionPhotoUri,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when getColumnIndexOrThrow or one of the
        // getters throws.
        _stmt.close()
      }
    }
  }

  /**
   * A one-shot read: performSuspending with isReadOnly true and inTransaction false returns the
   * rows that match at call time and does not follow later changes. There is no ORDER BY, so rows
   * come back in whatever order SQLite yields them.
   */
  public override suspend fun getByInvoice(invoiceId: String): List<H1RegisterEntity> {
    val _sql: String = "SELECT * FROM h1_register WHERE invoiceId = ?"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Binds the only placeholder; an invoiceId that matches no row gives an empty list.
        _stmt.bindText(_argIndex, invoiceId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSalesItemId: Int = getColumnIndexOrThrow(_stmt, "salesItemId")
        val _columnIndexOfInvoiceId: Int = getColumnIndexOrThrow(_stmt, "invoiceId")
        val _columnIndexOfInvoiceNumber: Int = getColumnIndexOrThrow(_stmt, "invoiceNumber")
        val _columnIndexOfInvoiceDate: Int = getColumnIndexOrThrow(_stmt, "invoiceDate")
        val _columnIndexOfCustomerName: Int = getColumnIndexOrThrow(_stmt, "customerName")
        val _columnIndexOfCustomerMobile: Int = getColumnIndexOrThrow(_stmt, "customerMobile")
        val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
        val _columnIndexOfProductName: Int = getColumnIndexOrThrow(_stmt, "productName")
        val _columnIndexOfComposition: Int = getColumnIndexOrThrow(_stmt, "composition")
        val _columnIndexOfBatchNumber: Int = getColumnIndexOrThrow(_stmt, "batchNumber")
        val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
        val _columnIndexOfMrp: Int = getColumnIndexOrThrow(_stmt, "mrp")
        val _columnIndexOfDoctorId: Int = getColumnIndexOrThrow(_stmt, "doctorId")
        val _columnIndexOfDoctorName: Int = getColumnIndexOrThrow(_stmt, "doctorName")
        val _columnIndexOfDoctorRegNo: Int = getColumnIndexOrThrow(_stmt, "doctorRegNo")
        val _columnIndexOfPrescriptionNo: Int = getColumnIndexOrThrow(_stmt, "prescriptionNo")
        val _columnIndexOfPrescriptionDate: Int = getColumnIndexOrThrow(_stmt, "prescriptionDate")
        val _columnIndexOfPrescriptionPhotoUri: Int = getColumnIndexOrThrow(_stmt,
            "prescriptionPhotoUri")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<H1RegisterEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: H1RegisterEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpSalesItemId: String
          _tmpSalesItemId = _stmt.getText(_columnIndexOfSalesItemId)
          val _tmpInvoiceId: String
          _tmpInvoiceId = _stmt.getText(_columnIndexOfInvoiceId)
          val _tmpInvoiceNumber: String
          _tmpInvoiceNumber = _stmt.getText(_columnIndexOfInvoiceNumber)
          val _tmpInvoiceDate: Long
          _tmpInvoiceDate = _stmt.getLong(_columnIndexOfInvoiceDate)
          val _tmpCustomerName: String
          _tmpCustomerName = _stmt.getText(_columnIndexOfCustomerName)
          val _tmpCustomerMobile: String
          _tmpCustomerMobile = _stmt.getText(_columnIndexOfCustomerMobile)
          val _tmpProductId: String
          _tmpProductId = _stmt.getText(_columnIndexOfProductId)
          val _tmpProductName: String
          _tmpProductName = _stmt.getText(_columnIndexOfProductName)
          val _tmpComposition: String
          _tmpComposition = _stmt.getText(_columnIndexOfComposition)
          val _tmpBatchNumber: String
          _tmpBatchNumber = _stmt.getText(_columnIndexOfBatchNumber)
          val _tmpQuantity: Int
          _tmpQuantity = _stmt.getLong(_columnIndexOfQuantity).toInt()
          val _tmpMrp: Double
          _tmpMrp = _stmt.getDouble(_columnIndexOfMrp)
          val _tmpDoctorId: String?
          if (_stmt.isNull(_columnIndexOfDoctorId)) {
            _tmpDoctorId = null
          } else {
            _tmpDoctorId = _stmt.getText(_columnIndexOfDoctorId)
          }
          val _tmpDoctorName: String
          _tmpDoctorName = _stmt.getText(_columnIndexOfDoctorName)
          val _tmpDoctorRegNo: String
          _tmpDoctorRegNo = _stmt.getText(_columnIndexOfDoctorRegNo)
          val _tmpPrescriptionNo: String
          _tmpPrescriptionNo = _stmt.getText(_columnIndexOfPrescriptionNo)
          val _tmpPrescriptionDate: Long?
          if (_stmt.isNull(_columnIndexOfPrescriptionDate)) {
            _tmpPrescriptionDate = null
          } else {
            _tmpPrescriptionDate = _stmt.getLong(_columnIndexOfPrescriptionDate)
          }
          val _tmpPrescriptionPhotoUri: String
          _tmpPrescriptionPhotoUri = _stmt.getText(_columnIndexOfPrescriptionPhotoUri)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = H1RegisterEntity(_tmpId,_tmpSalesItemId,_tmpInvoiceId,_tmpInvoiceNumber,_tmpInvoiceDate,_tmpCustomerName,_tmpCustomerMobile,_tmpProductId,_tmpProductName,_tmpComposition,_tmpBatchNumber,_tmpQuantity,_tmpMrp,_tmpDoctorId,_tmpDoctorName,_tmpDoctorRegNo,_tmpPrescriptionNo,_tmpPrescriptionDate,_tmpPrescriptionPhotoUri,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Observable like getAll, but limited to one doctor, or all rows when doctorId is null. It
   * orders by invoiceDate only, so rows that share an invoiceDate have no fixed order between
   * them.
   */
  public override fun filterByDoctor(doctorId: String?): Flow<List<H1RegisterEntity>> {
    // The SQL has two placeholders, so the same argument is bound twice. With doctorId null, "? IS
    // NULL" is true and every row passes. With doctorId "D1" the first test is false and "doctorId
    // = 'D1'" decides; rows whose doctorId is NULL drop out, because NULL = 'D1' is not true.
    val _sql: String = """
        |
        |        SELECT * FROM h1_register
        |        WHERE (? IS NULL OR doctorId = ?)
        |        ORDER BY invoiceDate DESC
        |    
        """.trimMargin()
    return createFlow(db, false, arrayOf("h1_register")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        if (doctorId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, doctorId)
        }
        // The second placeholder must get the same value. SQLite reads an unbound parameter as
        // NULL, so skipping this with doctorId "D1" would test doctorId = NULL and match nothing.
        _argIndex = 2
        if (doctorId == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, doctorId)
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSalesItemId: Int = getColumnIndexOrThrow(_stmt, "salesItemId")
        val _columnIndexOfInvoiceId: Int = getColumnIndexOrThrow(_stmt, "invoiceId")
        val _columnIndexOfInvoiceNumber: Int = getColumnIndexOrThrow(_stmt, "invoiceNumber")
        val _columnIndexOfInvoiceDate: Int = getColumnIndexOrThrow(_stmt, "invoiceDate")
        val _columnIndexOfCustomerName: Int = getColumnIndexOrThrow(_stmt, "customerName")
        val _columnIndexOfCustomerMobile: Int = getColumnIndexOrThrow(_stmt, "customerMobile")
        val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
        val _columnIndexOfProductName: Int = getColumnIndexOrThrow(_stmt, "productName")
        val _columnIndexOfComposition: Int = getColumnIndexOrThrow(_stmt, "composition")
        val _columnIndexOfBatchNumber: Int = getColumnIndexOrThrow(_stmt, "batchNumber")
        val _columnIndexOfQuantity: Int = getColumnIndexOrThrow(_stmt, "quantity")
        val _columnIndexOfMrp: Int = getColumnIndexOrThrow(_stmt, "mrp")
        val _columnIndexOfDoctorId: Int = getColumnIndexOrThrow(_stmt, "doctorId")
        val _columnIndexOfDoctorName: Int = getColumnIndexOrThrow(_stmt, "doctorName")
        val _columnIndexOfDoctorRegNo: Int = getColumnIndexOrThrow(_stmt, "doctorRegNo")
        val _columnIndexOfPrescriptionNo: Int = getColumnIndexOrThrow(_stmt, "prescriptionNo")
        val _columnIndexOfPrescriptionDate: Int = getColumnIndexOrThrow(_stmt, "prescriptionDate")
        val _columnIndexOfPrescriptionPhotoUri: Int = getColumnIndexOrThrow(_stmt,
            "prescriptionPhotoUri")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<H1RegisterEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: H1RegisterEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpSalesItemId: String
          _tmpSalesItemId = _stmt.getText(_columnIndexOfSalesItemId)
          val _tmpInvoiceId: String
          _tmpInvoiceId = _stmt.getText(_columnIndexOfInvoiceId)
          val _tmpInvoiceNumber: String
          _tmpInvoiceNumber = _stmt.getText(_columnIndexOfInvoiceNumber)
          val _tmpInvoiceDate: Long
          _tmpInvoiceDate = _stmt.getLong(_columnIndexOfInvoiceDate)
          val _tmpCustomerName: String
          _tmpCustomerName = _stmt.getText(_columnIndexOfCustomerName)
          val _tmpCustomerMobile: String
          _tmpCustomerMobile = _stmt.getText(_columnIndexOfCustomerMobile)
          val _tmpProductId: String
          _tmpProductId = _stmt.getText(_columnIndexOfProductId)
          val _tmpProductName: String
          _tmpProductName = _stmt.getText(_columnIndexOfProductName)
          val _tmpComposition: String
          _tmpComposition = _stmt.getText(_columnIndexOfComposition)
          val _tmpBatchNumber: String
          _tmpBatchNumber = _stmt.getText(_columnIndexOfBatchNumber)
          val _tmpQuantity: Int
          _tmpQuantity = _stmt.getLong(_columnIndexOfQuantity).toInt()
          val _tmpMrp: Double
          _tmpMrp = _stmt.getDouble(_columnIndexOfMrp)
          val _tmpDoctorId: String?
          if (_stmt.isNull(_columnIndexOfDoctorId)) {
            _tmpDoctorId = null
          } else {
            _tmpDoctorId = _stmt.getText(_columnIndexOfDoctorId)
          }
          val _tmpDoctorName: String
          _tmpDoctorName = _stmt.getText(_columnIndexOfDoctorName)
          val _tmpDoctorRegNo: String
          _tmpDoctorRegNo = _stmt.getText(_columnIndexOfDoctorRegNo)
          val _tmpPrescriptionNo: String
          _tmpPrescriptionNo = _stmt.getText(_columnIndexOfPrescriptionNo)
          val _tmpPrescriptionDate: Long?
          if (_stmt.isNull(_columnIndexOfPrescriptionDate)) {
            _tmpPrescriptionDate = null
          } else {
            _tmpPrescriptionDate = _stmt.getLong(_columnIndexOfPrescriptionDate)
          }
          val _tmpPrescriptionPhotoUri: String
          _tmpPrescriptionPhotoUri = _stmt.getText(_columnIndexOfPrescriptionPhotoUri)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          _item = H1RegisterEntity(_tmpId,_tmpSalesItemId,_tmpInvoiceId,_tmpInvoiceNumber,_tmpInvoiceDate,_tmpCustomerName,_tmpCustomerMobile,_tmpProductId,_tmpProductName,_tmpComposition,_tmpBatchNumber,_tmpQuantity,_tmpMrp,_tmpDoctorId,_tmpDoctorName,_tmpDoctorRegNo,_tmpPrescriptionNo,_tmpPrescriptionDate,_tmpPrescriptionPhotoUri,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs as a write inside a transaction. DELETE returns no rows, so step is called once only to
   * execute it. Zero matching rows is not an error and leaves the table unchanged; when rows are
   * removed, open getAll and filterByDoctor flows emit again.
   */
  public override suspend fun deleteByInvoice(invoiceId: String): Unit = performSuspending(db,
      false, true) { _connection ->
    val _sql: String = "DELETE FROM h1_register WHERE invoiceId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, invoiceId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * Empty because every entity field goes straight to TEXT, INTEGER or REAL through the bind and
     * get calls above, with no type converter involved.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
