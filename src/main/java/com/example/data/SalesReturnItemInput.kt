/*
 * Holds one returned line's product, batch, quantity and refund rate, with gstPercent and
 * netAmount defaulting to zero.
 */
package com.example.data

data class SalesReturnItemInput(
    val productId: String,
    val productName: String,
    val batchId: String,
    val batchNumber: String,
    val expiryDate: String,
    val quantity: Int,
    val refundRate: Double,
    val gstPercent: Double = 0.0,
    val netAmount: Double = 0.0
)
