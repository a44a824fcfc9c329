/*
 * Room entity for the sales_items table, holding one sold line per row, tied to an invoice,
 * product and batch by their string ids.
 */
package com.example.database

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

@Entity(tableName = "sales_items")
data class SalesItemEntity(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    val invoiceId: String,
    val productId: String,
    val batchId: String,
    val quantity: Int,
    val freeQuantity: Int,
    val mrp: Double,
    val salesRate: Double,
    val discountPercent: Double,
    val gstPercent: Double,
    val netAmount: Double,
    // H1 Traceability fields
    val h1DoctorId: String? = null,
    val h1PrescriptionNo: String = "",
    val h1PrescriptionDate: Long? = null,
    val h1PrescriptionPhotoUri: String = "",     // Local URI path of prescription photo
    val costPerUnit: Double = 0.0
)
