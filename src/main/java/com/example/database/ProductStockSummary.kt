/*
 * Pairs a product's id and name with its total quantity as an Int.
 */
package com.example.database

data class ProductStockSummary(
    val productId: String,
    val productName: String,
    val totalQuantity: Int
)
