/*
 * Expiry report totals: item counts, plus cost and MRP values for the expired and near-expiry
 * groups, all defaulting to zero.
 */
package com.example.ui.screens.reports

data class ExpirySummaryMetrics(
    val expiredCount: Int = 0,
    val expiredCostValue: Double = 0.0,
    val expiredMrpValue: Double = 0.0,
    val nearExpiryCount: Int = 0,
    val nearExpiryCostValue: Double = 0.0,
    val nearExpiryMrpValue: Double = 0.0,
    val safeCount: Int = 0
)
