/*
 * Defines one Room row of customer_demands recording a requested item, its quantity, the customer
 * and the doctor. id defaults to a random UUID, createdAt to the current epoch milliseconds and
 * preferredSupplierId to null.
 */
package com.example.database

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

@Entity(tableName = "customer_demands")
data class CustomerDemandEntity(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    val itemName: String,
    val quantity: Int,
    val customerName: String,
    val customerMobile: String,
    val doctorName: String,
    val preferredSupplierId: String? = null,
    val priority: String,
    val status: String,
    val createdAt: Long = System.currentTimeMillis(),
    val remarks: String
)
