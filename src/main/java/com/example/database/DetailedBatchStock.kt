/*
 * Holds one product batch's expiry, MRP, purchase rate and current stock count.
 */
package com.example.database

data class DetailedBatchStock(
    val batchId: String,
    val productId: String,
    val productName: String,
    val batchNumber: String,
    val expiryDate: String,
    val mrp: Double,
    val purchaseRate: Double,
    val currentStock: Int
)
