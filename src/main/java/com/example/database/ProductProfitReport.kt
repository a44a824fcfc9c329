/*
 * Carries one product's quantity sold, sales revenue, cost of goods sold and profit as plain
 * values.
 */
package com.example.database

data class ProductProfitReport(
    val productId: String,
    val productName: String,
    val quantitySold: Int,
    val salesRevenue: Double,
    val cogsAmount: Double,
    val profit: Double
)
