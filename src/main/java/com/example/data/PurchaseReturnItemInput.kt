/*
 * Carries one returned batch line into savePurchaseReturn; GST percent and net amount default to
 * zero.
 */
package com.example.data

data class PurchaseReturnItemInput(
    val productId: String, val productName: String,
    val batchId: String, val batchNumber: String, val expiryDate: String,
    val quantity: Int, val returnRate: Double,
    val gstPercent: Double = 0.0, val netAmount: Double = 0.0
)
