/*
 * Room table of collection receipts for customers, each with an amount, payment mode and
 * collector.
 */
package com.example.database

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * Unless the caller overrides them, a receipt gets a random UUID id, the current time, SYNCED
 * state and reconciled status.
 */
@Entity(tableName = "maya_collect_receipts")
data class MayaCollectReceiptEntity(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    val customerId: String,
    val receiptNumber: String,
    val collectionDate: Long = System.currentTimeMillis(),
    val amount: Double,
    val paymentMode: String,
    val collectorName: String,
    val collectorId: String = "COL-101",
    val referenceNotes: String = "",
    val syncState: String = "SYNCED",
    val isReconciled: Boolean = true
)
