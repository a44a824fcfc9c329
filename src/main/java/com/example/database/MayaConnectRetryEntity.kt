package com.example.database

/**
 * attemptCount starts at zero, nextAttemptAt at 0L, and lastAttemptAt stays null by default.
 */
data class MayaConnectRetryEntity(
    val orderId: String,
    val payloadJson: String,
    val attemptCount: Int = 0,
    val lastAttemptAt: Long? = null,
    val nextAttemptAt: Long = 0L,
    val lastError: String = "",
    val createdAt: Long = System.currentTimeMillis()
)
