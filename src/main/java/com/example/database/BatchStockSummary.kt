/*
 * Carries one batch's number, expiry, prices and current stock count.
 */
package com.example.database

data class BatchStockSummary(
    val batchId: String,
    val batchNumber: String,
    val expiryDate: String,
    val mrp: Double,
    val salesRate: Double,
    val currentStock: Int
)
