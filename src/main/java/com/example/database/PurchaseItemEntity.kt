/*
 * Room row for one line on a purchase invoice, tied to it by invoiceId. The batch-source lookup
 * matches its batchNumber together with the product and the invoice's supplier. Its id defaults to
 * a random UUID.
 */
package com.example.database

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

@Entity(tableName = "purchase_items")
data class PurchaseItemEntity(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    val invoiceId: String,
    val productId: String,
    val batchNumber: String,
    val expiryDate: String,
    val quantity: Int,
    val freeQuantity: Int,
    val purchaseRate: Double,
    val mrp: Double,
    val salesRate: Double,
    val discountPercent: Double,
    val gstPercent: Double,
    val netAmount: Double
)
