/*
 * Reads and seeds the small lookup tables for units, categories, taxes, manufacturers and payment
 * modes. Each read is a Flow sorted by name, and each insert skips a row whose key already exists.
 */
package com.example.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface MiscMasterDao {
    /**
     * Room re-emits this list whenever the units table changes, so collectors see new entries
     * without querying again.
     */
    @Query("SELECT * FROM units ORDER BY name ASC")
    fun getUnits(): Flow<List<UnitEntity>>

    /**
     * IGNORE leaves the existing row untouched when a key clashes, so seeding the same unit twice
     * adds no duplicate and throws nothing.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertUnit(unit: UnitEntity)

    @Query("SELECT * FROM categories ORDER BY name ASC")
    fun getCategories(): Flow<List<CategoryEntity>>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertCategory(category: CategoryEntity)

    @Query("SELECT * FROM taxes ORDER BY name ASC")
    fun getTaxes(): Flow<List<TaxEntity>>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertTax(tax: TaxEntity)

    @Query("SELECT * FROM manufacturers ORDER BY name ASC")
    fun getManufacturers(): Flow<List<ManufacturerEntity>>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertManufacturer(manufacturer: ManufacturerEntity)

    @Query("SELECT * FROM payment_modes ORDER BY name ASC")
    fun getPaymentModes(): Flow<List<PaymentModeEntity>>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertPaymentMode(mode: PaymentModeEntity)
}
