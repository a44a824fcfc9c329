/*
 * Units table row: full and short names, active by default, with a random UUID id.
 */
package com.example.database

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

@Entity(tableName = "units")
data class UnitEntity(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    val name: String,
    val shortName: String,
    val isActive: Boolean = true
)
