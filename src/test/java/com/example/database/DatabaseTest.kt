/*
 * Robolectric tests that build the app's Room database in a plain Application context and check
 * its schema version, foreign-key setting and a range of DAO reads and writes. JUnit makes a new
 * class instance for each test, so every test builds its own `db`, and `close` shuts it
 * afterwards. Most tests insert rows through one DAO and then read them back through another,
 * often taking the first value a Flow emits. The schema test closes `db` on its own, lowers the
 * file's version and reopens it through a no-op migration so that Room validates the tables.
 */
package com.example.database

import android.app.Application
import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
// MayaRetailApplication.onCreate runs Graph.provide, which is not in the build yet.
@Config(application = Application::class)
class DatabaseTest {
    // Opened as Graph.openDatabase does; a fresh Robolectric app has no file yet.
    private val db: AppDatabase = Room.databaseBuilder(
        ApplicationProvider.getApplicationContext(), AppDatabase::class.java, "maya_retail.db"
    ).build()

    @After
    fun close() = db.close()

    /**
     * Builds the phone number by appending the id to "98765", so customer "1" gets "987651". The
     * search test finds Asha by the fragment "87651".
     */
    private fun customer(id: String, name: String, opening: Double = 0.0) =
        CustomerEntity(id, name, "98765$id", "Addr", "", 0.0, 30, opening)

    @Test
    fun freshInstallOpensAtVersion18AndPassesSchemaCheck() = runBlocking {
        // The first DAO call makes Room create the file. A fresh install has no company rows.
        assertEquals(0, db.companyDao().getCompanyCount())
        val sqlite = db.openHelper.writableDatabase
        assertEquals(18, sqlite.version)
        sqlite.query("PRAGMA foreign_keys").use { it.moveToFirst(); assertEquals(1, it.getInt(0)) }
        // The path is read before closing, so that the same file can be opened again below.
        val path = sqlite.path!!
        // Room's connection is closed here so that the raw SQLite handle can rewrite the file's
        // user version.
        db.close()
        // Room checks the tables only after a migration: mark the new file as 17 and open it again.
        SQLiteDatabase.openDatabase(path, null, 0).use { it.version = 17 }
        // The empty 17→18 migration lets Room open the relabelled file. After running it, Room
        // compares the tables with the entities, and any mismatch throws when `writableDatabase`
        // is read on the next line.
        val reopened = Room.databaseBuilder(ApplicationProvider.getApplicationContext(), AppDatabase::class.java, "maya_retail.db")
            .addMigrations(object : Migration(17, 18) { override fun migrate(db: SupportSQLiteDatabase) {} })
            .build()
        assertEquals(18, reopened.openHelper.writableDatabase.version)
        reopened.close()
    }

    @Test
    fun userDaoStoresUsersAndUpdatesPin() = runBlocking {
        val dao = db.userDao()
        dao.insertUser(UserEntity("u1", "Admin", "hash1", "Admin"))
        dao.insertUser(UserEntity("u2", "Clerk", "hash2", "Staff"))
        // Only u2's hash changes, from hash2 to hash3. The name and role stay as they were.
        dao.updateUserPin("u2", "hash3")
        assertEquals(2, dao.getUserCount())
        // The rows are compared as sets, because the order of the returned list is not part of
        // what is checked.
        assertEquals(setOf(UserEntity("u1", "Admin", "hash1", "Admin"), UserEntity("u2", "Clerk", "hash3", "Staff")),
            dao.getAllUsersList().toSet())
    }

    @Test
    fun customerDaoReadsRowsAndLedgerBalance() = runBlocking {
        val dao = db.customerDao()
        dao.insert(customer("1", "Asha", opening = 100.0))
        dao.insert(customer("2", "Bala"))
        db.returnDao().insertCustomerLedger(CustomerLedgerEntity("l1", "1", 1L, "SALE", "inv1", 500.0, 0.0))
        db.returnDao().insertCustomerLedger(CustomerLedgerEntity("l2", "1", 2L, "RECEIPT", "rc1", 0.0, 150.0))
        // Worked balance: Asha has an opening of 100, plus a debit of 500, minus a credit of 150,
        // giving 450. Bala has no ledger rows and keeps her opening of 0.
        assertEquals(listOf(450.0, 0.0), dao.getAllCustomersWithBalance().first().map { it.currentBalance })
        // The lower-case "bal" is expected to match "Bala".
        assertEquals(listOf("Bala"), dao.searchCustomersWithBalance("bal").first().map { it.name })
        assertEquals(listOf("Asha"), dao.search("87651").first().map { it.name })
        // The update writes back the whole row with only isActive flipped to false.
        dao.update(customer("2", "Bala").copy(isActive = false))
        assertEquals(listOf("Asha"), dao.getAllActive().first().map { it.name })
        assertEquals(false, dao.getById("2")?.isActive)
        assertEquals("Asha", dao.getCustomerByIdFlow("1").first()?.name)
        // An unknown id returns null rather than throwing.
        assertNull(dao.getById("missing"))
    }

    @Test
    fun miscMasterDaoKeepsFirstRowOnDuplicateInsert() = runBlocking {
        val dao = db.miscMasterDao()
        dao.insertTax(TaxEntity("t", "GST 12", 12.0))
        // Both taxes share the id "t". The expected result keeps GST 12, so the second insert is
        // ignored rather than replacing the first row.
        dao.insertTax(TaxEntity("t", "GST 18", 18.0))
        dao.insertUnit(UnitEntity(name = "Strip", shortName = "STR"))
        dao.insertUnit(UnitEntity(name = "Bottle", shortName = "BTL"))
        dao.insertCategory(CategoryEntity(name = "Tablets"))
        dao.insertManufacturer(ManufacturerEntity(name = "Acme"))
        dao.insertPaymentMode(PaymentModeEntity(name = "UPI"))
        assertEquals(listOf(TaxEntity("t", "GST 12", 12.0)), dao.getTaxes().first())
        // The units come back as Bottle then Strip, the reverse of the insert order, so the query
        // sorts them by name.
        assertEquals(listOf("Bottle", "Strip"), dao.getUnits().first().map { it.name })
        assertEquals("Tablets", dao.getCategories().first().single().name)
        assertEquals("Acme", dao.getManufacturers().first().single().name)
        assertEquals("UPI", dao.getPaymentModes().first().single().name)
    }

    @Test
    fun collectDaoUsesSchema18Tables() = runBlocking {
        val dao = db.collectDao()
        db.customerDao().insert(customer("1", "Asha"))
        dao.insertReceipt(MayaCollectReceiptEntity("r1", "1", "RC-1", 10L, 250.0, "CASH", "Ravi"))
        // The receipt was built without a sync state and reads back as "SYNCED". The joined row
        // also carries the customer's name, "Asha".
        assertEquals(listOf(CollectReceiptWithCustomer("r1", "1", "Asha", "RC-1", 10L, 250.0, "CASH", "Ravi", "SYNCED")),
            dao.getAllCollectionReceipts().first())
        dao.insertSyncQueue(SyncQueueEntity("s2", "RECEIPT", "r1", "INSERT", "{}", createdAt = 2L))
        // s1 is inserted second but has the earlier createdAt. The pending queue is expected to
        // list s1 first.
        dao.insertSyncQueue(SyncQueueEntity("s1", "RECEIPT", "r1", "INSERT", "{}", createdAt = 1L, errorMessage = "timeout"))
        assertEquals(listOf("s1" to "timeout", "s2" to null), dao.getPendingSyncQueue().first().map { it.id to it.errorMessage })
        dao.deleteSyncItem("s1")
        assertEquals(listOf("s2"), dao.getPendingSyncQueue().first().map { it.id })
        val log = AuditLogEntity("a1", "SALES", "POST", "inv1", "Posted", timestamp = 5L)
        dao.insertAuditLog(log)
        assertEquals(listOf(log), dao.getRecentAuditLogs().first())
    }

    @Test
    fun doctorDaoSearchesSchema18Columns() = runBlocking {
        val dao = db.doctorDao()
        val doctor = DoctorEntity("d1", "Dr. Rao", registrationNumber = "KMC-77", specialization = "Cardiology", createdAt = 1L)
        dao.upsert(doctor)
        dao.upsert(DoctorEntity("d2", "Dr. Iyer", specialization = "ENT", createdAt = 2L))
        assertEquals(doctor, dao.getById("d1"))
        // The caller supplies the LIKE wildcards. "%cardio%" matches the specialization
        // "Cardiology" and "KMC%" matches the registration number, and neither pattern matches d2.
        assertEquals(listOf("d1"), dao.search("%cardio%").first().map { it.id })
        assertEquals(listOf("d1"), dao.search("KMC%").first().map { it.id })
        dao.setActive("d2", false)
        assertEquals(listOf("d1"), dao.getAllActive().first().map { it.id })
        // getAll still includes the deactivated d2, unlike getAllActive.
        assertEquals(2, dao.getAll().first().size)
    }

    @Test
    fun returnDaoInsertAdaptersStoreReturnsAndLedgers() = runBlocking {
        val dao = db.returnDao()
        // The product, batch, supplier and customer are inserted first, so that the return rows
        // have parents to reference while foreign keys are enforced.
        db.productDao().insert(ProductEntity("p", "Paracetamol", "PCM", "", "3004", 12.0, null, "", "", null, null,
            "10", 20.0, 15.0, 14.0, 12.0, 18.0, 0, 0, 0))
        db.inventoryDao().insertBatch(BatchEntity("b", "p", "B1", "2024-01", "2026-01", 20.0, 12.0, 18.0))
        db.supplierDao().insert(SupplierEntity("s", "Dist", "", "", "", "", "", 30, 0.0, "", ""))
        db.customerDao().insert(customer("1", "Asha"))
        val pr = PurchaseReturnEntity("pr", "s", "PRET-000001", 5L, "PINV-1", "DEBIT_NOTE", 100.0, 12.0, 0.0, 112.0)
        dao.insertPurchaseReturn(pr)
        dao.insertPurchaseReturnItems(listOf(PurchaseReturnItemEntity("pi", "pr", "p", "b", 2, 50.0, 12.0, 112.0)))
        dao.insertSupplierLedger(SupplierLedgerEntity("sl", "s", 5L, "PURCHASE_RETURN", "pr", 112.0, 0.0))
        val sr = SalesReturnEntity("sr", "1", "SRET-000001", 6L, "SINV-1", subTotal = 30.0, netAmount = 30.0)
        dao.insertSalesReturn(sr)
        dao.insertSalesReturnItems(listOf(SalesReturnItemEntity("si", "sr", "p", "b", 1, 30.0, netAmount = 30.0)))
        assertEquals(pr, dao.getPurchaseReturnById("pr"))
        // The item row is joined with its product name and with the batch's number and expiry,
        // taken from the rows stocked above.
        assertEquals(listOf(PurchaseReturnItemWithProduct("pi", "pr", "p", "Paracetamol", "b", "B1", "2026-01", 2, 50.0, 12.0, 112.0)),
            dao.getPurchaseReturnItems("pr"))
        // The supplier's opening is 0. The PURCHASE_RETURN ledger entry has a debit of 112 and no
        // credit, so the outstanding balance is 0 − 112 = −112.
        assertEquals(-112.0, db.reportDao().getSupplierOutstanding().first().single().balance, 0.0)
        assertEquals(sr, dao.getSalesReturnById("sr"))
        assertEquals(listOf("si"), dao.getSalesReturnItems("sr").map { it.id })
    }
}
