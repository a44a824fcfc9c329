/*
 * Room table of manufacturers; a new row gets a random UUID id and starts active.
 */
package com.example.database

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

@Entity(tableName = "manufacturers")
data class ManufacturerEntity(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    val name: String,
    val isActive: Boolean = true
)
