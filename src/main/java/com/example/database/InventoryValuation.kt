/*
 * Holds one product's stock count, average rate and total value.
 */
package com.example.database

data class InventoryValuation(
    val productId: String,
    val productName: String,
    val totalStock: Int,
    val averageRate: Double,
    val totalValue: Double
)
