/*
 * Room entity for customer_ledger rows, each linked to one customer through customerId and
 * carrying separate debit and credit amounts.
 */
package com.example.database

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * Deleting a customer also deletes its ledger rows through the cascade, and the customerId index
 * backs lookups by customer and the foreign key check.
 */
@Entity(
    tableName = "customer_ledger",
    foreignKeys = [
        ForeignKey(
            entity = CustomerEntity::class,
            parentColumns = ["id"],
            childColumns = ["customerId"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [Index(value = ["customerId"])]
)
data class CustomerLedgerEntity(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    val customerId: String,
    val date: Long,
    val type: String,
    val referenceId: String,
    val debit: Double,
    val credit: Double
)
