package com.example.database

/**
 * Not a table. Query result of AnalyticsDao.getTopSellingProducts.
 */
data class TopSellingProduct(
    val productName: String,
    val totalQuantity: Int,
    val totalRevenue: Double
)
