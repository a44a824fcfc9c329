/*
 * Room table row for one line of a distributor order, linked by orderId and given a random UUID id
 * unless set.
 */
package com.example.database

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

@Entity(tableName = "distributor_order_items")
data class DistributorOrderItemEntity(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    val orderId: String,
    val productId: String,
    val orderedQuantity: Int,
    val estimatedRate: Double,
    val scheme: String = "",
    val netAmount: Double
)
