package com.example

import android.content.Context
import android.os.Looper
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.example.data.CompanyRepository
import com.example.data.DoctorRepository
import com.example.data.InventoryRepository
import com.example.data.MasterRepository
import com.example.data.SettingsRepository
import com.example.data.UserRepository
import com.example.database.AppDatabase
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/**
 * Test helper: opens the app's database as di/Graph.openDatabase does (same Room builder, same
 * name "maya_retail.db"; a fresh Robolectric file is created at version 18, so Graph's 7..18
 * migrations never run and are left out until Graph itself compiles) on the Robolectric application
 * context, and builds the repositories as Graph builds them.
 */
class TestDb {
    val context: Context = ApplicationProvider.getApplicationContext()
    val db: AppDatabase = Room.databaseBuilder(context, AppDatabase::class.java, "maya_retail.db").build()

    val companyRepository by lazy { CompanyRepository(db.companyDao()) }
    val userRepository by lazy { UserRepository(db.userDao(), context) }
    val masterRepository by lazy { MasterRepository(db.productDao(), db.supplierDao(), db.customerDao()) }
    val inventoryRepository by lazy { InventoryRepository(db.inventoryDao(), db) }
    val doctorRepository by lazy { DoctorRepository(db.doctorDao()) }
    val settingsRepository by lazy { SettingsRepository(db.miscMasterDao()) }

    fun close() = db.close()
}

/**
 * Runs the Robolectric main looper, whose clock also drives debounce and delay in viewModelScope,
 * 50 ms at a time until [read] gives a non-null value; Room answers from its own threads.
 */
fun <T : Any> awaitMain(read: () -> T?): T {
    repeat(2000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        read()?.let { return it }
        Thread.sleep(5)
    }
    error("Timed out waiting on the main looper")
}
