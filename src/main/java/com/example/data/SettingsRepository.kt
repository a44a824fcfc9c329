/*
 * Exposes the category, manufacturer, tax, unit and payment-mode master lists as flows read from
 * MiscMasterDao, and saves single entries back through the same DAO. Each property getter calls
 * the DAO again on every access, so a caller that reads the property twice gets two separate
 * flows. Each save method suspends and passes the entity straight to the matching insert, with no
 * checks of its own.
 */
package com.example.data

import com.example.database.CategoryEntity
import com.example.database.ManufacturerEntity
import com.example.database.MiscMasterDao
import com.example.database.PaymentModeEntity
import com.example.database.TaxEntity
import com.example.database.UnitEntity
import kotlinx.coroutines.flow.Flow

class SettingsRepository(private val miscMasterDao: MiscMasterDao) {

    val categories: Flow<List<CategoryEntity>>
        get() = miscMasterDao.getCategories()

    suspend fun saveCategory(category: CategoryEntity) {
        miscMasterDao.insertCategory(category)
    }

    val manufacturers: Flow<List<ManufacturerEntity>>
        get() = miscMasterDao.getManufacturers()

    suspend fun saveManufacturer(manufacturer: ManufacturerEntity) {
        miscMasterDao.insertManufacturer(manufacturer)
    }

    val taxes: Flow<List<TaxEntity>>
        get() = miscMasterDao.getTaxes()

    suspend fun saveTax(tax: TaxEntity) {
        miscMasterDao.insertTax(tax)
    }

    val units: Flow<List<UnitEntity>>
        get() = miscMasterDao.getUnits()

    suspend fun saveUnit(unit: UnitEntity) {
        miscMasterDao.insertUnit(unit)
    }

    val paymentModes: Flow<List<PaymentModeEntity>>
        get() = miscMasterDao.getPaymentModes()

    suspend fun savePaymentMode(mode: PaymentModeEntity) {
        miscMasterDao.insertPaymentMode(mode)
    }
}
