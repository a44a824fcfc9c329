package com.example.database

/**
 * Line-item row pairing sale quantities and amounts with the product name and batch number; the
 * last four fields default to zero or empty.
 */
data class SalesItemWithProduct(
    val quantity: Int,
    val freeQuantity: Int,
    val salesRate: Double,
    val gstPercent: Double,
    val netAmount: Double,
    val productName: String,
    val batchNumber: String,
    val mrp: Double = 0.0,
    val discountPercent: Double = 0.0,
    val expiryDate: String = "",
    val hsnCode: String = ""
)
