/*
 * Holds profit and loss totals; the last three fields default to 0.0 when a caller omits them.
 */
package com.example.database

data class ProfitLossStatement(
    val totalRevenue: Double,
    val totalCogs: Double,
    val grossProfit: Double,
    val netProfitMarginPercent: Double,
    val grossSalesRevenue: Double = 0.0,
    val salesReturnsAmount: Double = 0.0,
    val operatingExpenses: Double = 0.0
)
