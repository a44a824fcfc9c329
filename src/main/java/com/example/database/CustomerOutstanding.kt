/*
 * Holds per-customer debit and credit totals with a balance figure, and mobile defaults to empty.
 */
package com.example.database

data class CustomerOutstanding(
    val customerId: String,
    val customerName: String,
    val customerMobile: String = "",
    val totalDebit: Double,
    val totalCredit: Double,
    val balance: Double
)
