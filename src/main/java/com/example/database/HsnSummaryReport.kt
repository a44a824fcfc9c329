/*
 * Holds one report row per HSN code: quantity, taxable amount, tax and total.
 */
package com.example.database

data class HsnSummaryReport(
    val hsnCode: String,
    val description: String,
    val totalQuantity: Int,
    val taxableAmount: Double,
    val taxAmount: Double,
    val totalValue: Double
)
