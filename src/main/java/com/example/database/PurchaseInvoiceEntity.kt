/*
 * Room row for one purchase invoice, linked to its supplier by supplierId and to purchase_items
 * rows through its id, which defaults to a fresh random UUID.
 */
package com.example.database

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

@Entity(tableName = "purchase_invoices")
data class PurchaseInvoiceEntity(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    val supplierId: String,
    val invoiceNumber: String,
    val invoiceDate: Long,
    val purchaseType: String,
    val subTotal: Double,
    val billDiscount: Double,
    val taxAmount: Double,
    val roundOff: Double,
    val netAmount: Double,
    val status: String
)
