/*
 * Room table payment_modes; a new mode gets a random UUID string key and is active by default.
 */
package com.example.database

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

@Entity(tableName = "payment_modes")
data class PaymentModeEntity(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    val name: String,
    val isActive: Boolean = true
)
