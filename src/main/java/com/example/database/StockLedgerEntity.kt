/*
 * Room table row recording one stock movement for a product batch, with paid and free quantities
 * kept separately and an optional reference.
 */
package com.example.database

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * Callers may omit id and transactionDate, which default to a random UUID and the current time.
 */
@Entity(tableName = "stock_ledger")
data class StockLedgerEntity(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    val productId: String,
    val batchId: String,
    val movementType: String,
    val transactionDate: Long = System.currentTimeMillis(),
    val referenceId: String?,
    val quantity: Int,
    val freeQuantity: Int,
    val remarks: String = ""
)
