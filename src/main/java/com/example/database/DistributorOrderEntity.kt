/*
 * Room table row for a distributor order; unless given, a row gets a random UUID id, the current
 * time as order date, SUBMITTED status and PENDING sync status.
 */
package com.example.database

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

@Entity(tableName = "distributor_orders")
data class DistributorOrderEntity(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    val orderNumber: String,
    val distributorId: String,
    val orderDate: Long = System.currentTimeMillis(),
    val totalAmount: Double,
    val status: String = "SUBMITTED",
    val expectedDeliveryDate: Long? = null,
    val remarks: String = "",
    val syncStatus: String = "PENDING",
    val erpReferenceId: String? = null
)
