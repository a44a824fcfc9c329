/*
 * Room entity for the h1_register table, one row per sold item line. It stores invoice, patient,
 * product, batch, doctor and prescription details as plain columns, so a row reads without joins.
 * The id defaults to a random UUID and createdAt to insert time.
 */
package com.example.database

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * No foreign keys are declared, so the stored names and numbers stay as written even if the source
 * rows change later.
 */
@Entity(tableName = "h1_register")
data class H1RegisterEntity(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    val salesItemId: String,
    val invoiceId: String,
    val invoiceNumber: String, // Sales invoice number
    val invoiceDate: Long,
    val customerName: String,
    val customerMobile: String, // Patient mobile
    val productId: String,
    val productName: String,
    val composition: String = "",
    val batchNumber: String = "",
    val quantity: Int,
    val mrp: Double,
    val doctorId: String? = null,
    val doctorName: String = "",
    val doctorRegNo: String = "",
    val prescriptionNo: String = "", // Prescription number
    val prescriptionDate: Long? = null, // Prescription date
    val prescriptionPhotoUri: String = "",
    val createdAt: Long = System.currentTimeMillis()
)
