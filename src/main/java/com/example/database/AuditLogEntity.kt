/*
 * One audit_logs row per recorded action; unless given, id is a new random UUID and timestamp is
 * the creation time in milliseconds.
 */
package com.example.database

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

@Entity(tableName = "audit_logs")
data class AuditLogEntity(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    val module: String,
    val action: String,
    val targetId: String,
    val summary: String,
    val performedBy: String = "Admin",
    val timestamp: Long = System.currentTimeMillis()
)
