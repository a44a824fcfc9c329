/*
 * Defines the Room table of sales return lines, each recording a product batch, quantity, refund
 * rate and tax, and belonging to one sales return.
 */
package com.example.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * CASCADE removes a return's lines when the return is deleted, while RESTRICT blocks deleting a
 * batch that a line still references.
 */
@Entity(
    tableName = "sales_return_items",
    foreignKeys = [
        ForeignKey(
            entity = SalesReturnEntity::class,
            parentColumns = ["id"],
            childColumns = ["returnId"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = BatchEntity::class,
            parentColumns = ["id"],
            childColumns = ["batchId"],
            onDelete = ForeignKey.RESTRICT
        )
    ],
    indices = [Index("returnId"), Index("batchId"), Index("productId")]
)
/**
 * productId is indexed but has no foreign key, so its value is not checked against any table.
 */
data class SalesReturnItemEntity(
    @PrimaryKey
    val id: String = UUID.randomUUID().toString(),
    val returnId: String,
    val productId: String,
    val batchId: String,
    val quantity: Int,
    val refundRate: Double,
    val gstPercent: Double = 0.0,
    val netAmount: Double,
    // Link to original sales item
    val originalSalesItemId: String? = null,
    @ColumnInfo(defaultValue = "0.0")
    val costPerUnit: Double = 0.0
)
