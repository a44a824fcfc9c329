/*
 * Room table for sales invoice headers, each owned by a customer. Deleting the customer deletes
 * its invoices through the cascading foreign key, and unique indexes stop invoice numbers and
 * number keys from repeating.
 */
package com.example.database

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import java.util.UUID

@Entity(
    tableName = "sales_invoices",
    foreignKeys = [
        ForeignKey(
            entity = CustomerEntity::class,
            parentColumns = ["id"],
            childColumns = ["customerId"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [
        Index(value = ["customerId"]),
        Index(value = ["invoiceNumber"], unique = true),
        Index(value = ["invoiceNumberKey"], unique = true)
    ]
)
/**
 * id defaults to a random UUID and invoiceNumberKey defaults to invoiceNumber. The key can still
 * be set to NULL, and SQLite's unique index allows several NULLs.
 */
data class SalesInvoiceEntity(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    val customerId: String,
    val invoiceNumber: String,
    val invoiceDate: Long,
    val salesType: String,
    val subTotal: Double,
    val billDiscount: Double,
    val taxAmount: Double,
    val roundOff: Double,
    val netAmount: Double,
    val status: String,
    val invoiceNumberKey: String? = invoiceNumber
)
