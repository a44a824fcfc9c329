/*
 * Holds the outcome of sending an order; erpReferenceId defaults to null.
 */
package com.example.data

data class OrderSendResult(
    val orderId: String,
    val orderNumber: String,
    val syncStatus: String,
    val message: String,
    val erpReferenceId: String? = null
)
