/*
 * Holds one day-book row with separate debit and credit amounts.
 */
package com.example.database

data class DayBookEntry(
    val id: String,
    val date: Long,
    val type: String,
    val partyName: String,
    val reference: String,
    val debitAmount: Double,
    val creditAmount: Double
)
