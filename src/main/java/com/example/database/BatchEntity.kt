/*
 * Defines the Room table of product batches. Each row belongs to one product and carries that
 * batch's dates, prices and supplier reference.
 */
package com.example.database

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * Deleting a product row also deletes its batches through the cascade. The indexes speed lookups
 * by product or by batch number.
 */
@Entity(
    tableName = "batches",
    foreignKeys = [
        ForeignKey(
            entity = ProductEntity::class,
            parentColumns = ["id"],
            childColumns = ["productId"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [Index("productId"), Index("batchNumber")]
)
data class BatchEntity(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    val productId: String,
    val batchNumber: String,
    val manufacturingDate: String,
    val expiryDate: String,
    val mrp: Double,
    val purchaseRate: Double,
    val salesRate: Double,
    val supplierReference: String = "",
    val isActive: Boolean = true
)
