/*
 * Room table row for one product line checked in against an order and supplier invoice, holding
 * its quantities, rates, tax, batch and expiry. OrderDao writes, reads and clears these rows by
 * orderId.
 */
package com.example.database

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

@Entity(tableName = "maya_inward_verifications")
data class MayaInwardVerificationEntity(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    val orderId: String,
    val supplierId: String,
    val invoiceNumber: String,
    val productId: String,
    val productName: String,
    val orderedQty: Int,
    val invoicedQty: Int,
    val receivedQty: Int,
    val invoicedRate: Double,
    val agreedRate: Double,
    val discountPercent: Double = 0.0,
    val discountAmount: Double = 0.0,
    val gstRate: Double = 0.0,
    val netAmount: Double = 0.0,
    val batchNumber: String,
    val expiryDate: String,
    val mrp: Double,
    val freeQty: Int = 0,
    val billedQty: Int = 0,
    val isVerified: Boolean = false,
    val remarks: String = ""
)
