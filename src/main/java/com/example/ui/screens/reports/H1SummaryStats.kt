/*
 * Four integer counters grouped into one immutable value with structural equality.
 */
package com.example.ui.screens.reports

data class H1SummaryStats(
    val billsToday: Int,
    val billsThisMonth: Int,
    val totalH1Items: Int,
    val missingDetailsCount: Int
)
