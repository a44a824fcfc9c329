/*
 * One returned line of a purchase return, tied to its header, product and batch. Deleting the
 * header deletes its lines, but a product or batch cannot be deleted while a line points at it.
 */
package com.example.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import java.util.UUID

@Entity(
    tableName = "purchase_return_items",
    foreignKeys = [
        ForeignKey(entity = PurchaseReturnEntity::class, parentColumns = ["id"], childColumns = ["returnId"], onDelete = ForeignKey.CASCADE),
        ForeignKey(entity = ProductEntity::class, parentColumns = ["id"], childColumns = ["productId"], onDelete = ForeignKey.RESTRICT),
        ForeignKey(entity = BatchEntity::class, parentColumns = ["id"], childColumns = ["batchId"], onDelete = ForeignKey.RESTRICT)
    ],
    indices = [Index("returnId"), Index("productId"), Index("batchId")]
)
/**
 * costPerUnit also has a SQL default of 0.0, so an insert that omits the column stores 0.0.
 * originalPurchaseItemId may be null.
 */
data class PurchaseReturnItemEntity(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    val returnId: String,
    val productId: String,
    val batchId: String,
    val quantity: Int,
    val returnRate: Double,
    val gstPercent: Double = 0.0,
    val netAmount: Double,
    val originalPurchaseItemId: String? = null,
    @ColumnInfo(defaultValue = "0.0")
    val costPerUnit: Double = 0.0
)
