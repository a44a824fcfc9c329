/*
 * Header row of a purchase return to a supplier, holding its number, type, status and totals. The
 * RESTRICT foreign key keeps a supplier from being deleted while any return still references it.
 */
package com.example.database

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import java.util.UUID

@Entity(
    tableName = "purchase_returns",
    foreignKeys = [ForeignKey(
        entity = SupplierEntity::class,
        parentColumns = ["id"],
        childColumns = ["supplierId"],
        onDelete = ForeignKey.RESTRICT
    )],
    indices = [Index("supplierId"), Index(value = ["returnNumberKey"], unique = true)]
)
/**
 * The unique index is on returnNumberKey, not returnNumber. The key copies returnNumber when the
 * object is built, and passing null leaves the row out of the uniqueness check.
 */
data class PurchaseReturnEntity(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    val supplierId: String,
    val returnNumber: String,
    val returnDate: Long = System.currentTimeMillis(),
    val originalInvoiceNumber: String = "",
    val returnType: String = "DEBIT_NOTE",
    val subTotal: Double = 0.0,
    val taxAmount: Double = 0.0,
    val roundOff: Double = 0.0,
    val netAmount: Double = 0.0,
    val remarks: String = "",
    val status: String = "POSTED",
    val returnNumberKey: String? = returnNumber
)
