package com.example.database

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * Supplier Account Ledger entries.
 */
@Entity(tableName = "supplier_ledger")
data class SupplierLedgerEntity(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    val supplierId: String,
    val date: Long,
    val type: String,
    val referenceId: String,
    val debit: Double,
    val credit: Double
)
