/*
 * Defines one Room row of the companies table holding a business's identity, tax and licence
 * numbers, financial-year bounds and invoice numbering. When the caller omits them, id defaults to
 * a fresh random UUID string, currency to "INR" and decimalPlaces to 2.
 */
package com.example.database

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

@Entity(tableName = "companies")
data class CompanyEntity(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    val businessName: String,
    val tradeName: String,
    val ownerName: String,
    val address: String,
    val state: String,
    val pinCode: String,
    val mobile: String,
    val email: String,
    val gstin: String,
    val drugLicenseNumber: String,
    val financialYearStart: String,
    val financialYearEnd: String,
    val invoicePrefix: String,
    val invoiceStartingNumber: Int,
    val currency: String = "INR",
    val decimalPlaces: Int = 2,
    val businessType: String
)
