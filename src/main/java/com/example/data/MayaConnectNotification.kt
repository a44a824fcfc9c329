/*
 * Carries a notification's title and message, with an optional reference id.
 */
package com.example.data

data class MayaConnectNotification(
    val title: String,
    val message: String,
    val referenceId: String? = null,
)
