/*
 * Taxes table row: a named rate, active by default, with a random UUID id.
 */
package com.example.database

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

@Entity(tableName = "taxes")
data class TaxEntity(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    val name: String,
    val rate: Double,
    val isActive: Boolean = true
)
