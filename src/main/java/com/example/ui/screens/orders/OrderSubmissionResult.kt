/*
 * Holds the outcome of an order submission, including the ERP sync status and an acknowledgement
 * token that may be null.
 */
package com.example.ui.screens.orders

data class OrderSubmissionResult(
    val orderId: String,
    val orderNumber: String,
    val distributorName: String,
    val totalAmount: Double,
    val itemCount: Int,
    val timestamp: Long,
    val erpSyncStatus: String,
    val message: String,
    val erpAckToken: String?
)
