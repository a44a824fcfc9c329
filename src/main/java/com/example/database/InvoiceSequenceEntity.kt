/*
 * Room table storing a counter value, keyed by an id that defaults to 1.
 */
package com.example.database

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "invoice_sequence")
data class InvoiceSequenceEntity(
    @PrimaryKey
    val id: Int = 1,
    val value: Long
)
