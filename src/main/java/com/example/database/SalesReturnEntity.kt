/*
 * Defines the Room table of sales returns, one row per return document tied to an existing
 * customer; each new object gets a fresh random UUID id and a returnDate taken when it is
 * constructed.
 */
package com.example.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * RESTRICT makes deleting a customer fail while any return still references it, and the customerId
 * index keeps those checks and per-customer lookups from scanning the table.
 */
@Entity(
    tableName = "sales_returns",
    foreignKeys = [ForeignKey(
        entity = CustomerEntity::class,
        parentColumns = ["id"],
        childColumns = ["customerId"],
        onDelete = ForeignKey.RESTRICT
    )],
    indices = [Index("customerId")]
)
data class SalesReturnEntity(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    val customerId: String,
    val returnNumber: String,
    val returnDate: Long = System.currentTimeMillis(),
    val originalInvoiceNumber: String = "",
    val returnType: String = "CREDIT_NOTE",
    val subTotal: Double = 0.0,
    val taxAmount: Double = 0.0,
    val roundOff: Double = 0.0,
    val netAmount: Double = 0.0,
    val remarks: String = "",
    val status: String = "POSTED",
    // Defaults to returnNumber
    @ColumnInfo(defaultValue = "")
    val returnNumberKey: String? = returnNumber
)
