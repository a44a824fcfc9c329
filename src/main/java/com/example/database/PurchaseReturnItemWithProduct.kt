package com.example.database

/**
 * Not a table. Query result columns must match these field names.
 */
data class PurchaseReturnItemWithProduct(
    val id: String,
    val returnId: String,
    val productId: String,
    val productName: String,
    val batchId: String,
    val batchNumber: String,
    val expiryDate: String = "",
    val quantity: Int,
    val returnRate: Double,
    val gstPercent: Double,
    val netAmount: Double
)
