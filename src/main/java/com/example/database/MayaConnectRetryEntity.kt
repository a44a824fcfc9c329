/*
 * Room table of retry entries, one per orderId, holding the JSON payload with attempt count,
 * timing and last error.
 */
package com.example.database

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "maya_connect_retry_queue")
data class MayaConnectRetryEntity(
    @PrimaryKey val orderId: String,
    val payloadJson: String,
    val attemptCount: Int = 0,
    val lastAttemptAt: Long? = null,
    val nextAttemptAt: Long = 0L,
    val lastError: String = "",
    val createdAt: Long = System.currentTimeMillis()
)
