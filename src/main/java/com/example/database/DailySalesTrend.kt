/*
 * Pairs a date held as a string with the sales total for it.
 */
package com.example.database

data class DailySalesTrend(
    val dateString: String,
    val totalSales: Double
)
