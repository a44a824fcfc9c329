/*
 * Holds one product batch with its batch number, expiry date, prices, current stock and optional
 * supplier contact details.
 */
package com.example.database

data class ExpiryBatchItem(
    val batchId: String,
    val productId: String,
    val productName: String,
    val brand: String = "",
    val batchNumber: String,
    val expiryDate: String,
    val mrp: Double,
    val purchaseRate: Double,
    val salesRate: Double,
    val currentStock: Int,
    val supplierId: String? = null,
    val supplierName: String? = null,
    val supplierMobile: String? = null
)
