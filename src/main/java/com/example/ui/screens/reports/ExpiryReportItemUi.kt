/*
 * Pairs one expiry batch item with its expiry analysis and stored cost and MRP values.
 */
package com.example.ui.screens.reports

import com.example.database.ExpiryBatchItem
import com.example.utils.ExpiryAnalysis

data class ExpiryReportItemUi(
    val item: ExpiryBatchItem,
    val analysis: ExpiryAnalysis,
    val costValue: Double,
    val mrpValue: Double
)
