package com.example.database

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * Supplier / Vendor Master with UUID IDs.
 */
@Entity(tableName = "suppliers")
data class SupplierEntity(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    val name: String,
    val gstin: String,
    val address: String,
    val state: String,
    val mobile: String,
    val email: String,
    val creditDays: Int,
    val openingBalance: Double,
    val drugLicense: String,
    val contactPerson: String,
    val isActive: Boolean = true,
    val mayaConnectId: String = ""
)
