package com.example.database

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * Local Sync Queue.
 * Captures changed records that require server synchronization.
 */
@Entity(tableName = "sync_queue")
data class SyncQueueEntity(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    val entityType: String,
    val entityId: String,           // ID of the record changed
    val action: String,
    val payloadJson: String,        // Serialized entity snapshot
    val createdAt: Long = System.currentTimeMillis(),
    val syncState: String = "PENDING_SYNC",
    val retryCount: Int = 0,
    val errorMessage: String? = null
)
