/*
 * Groups totals for sales, purchases, and amounts outstanding to receive and pay.
 */
package com.example.database

data class BusinessSummary(
    val totalSalesValue: Double,
    val totalPurchaseValue: Double,
    val totalOutstandingReceive: Double,
    val totalOutstandingPay: Double
)
