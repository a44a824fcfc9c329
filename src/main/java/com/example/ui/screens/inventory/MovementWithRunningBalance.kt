package com.example.ui.screens.inventory

import com.example.database.StockMovementDetail

/**
 * Bundles a stock movement detail with its net change and running balance.
 */
data class MovementWithRunningBalance(
    val detail: StockMovementDetail,
    val runningBalance: Int,
    val netChange: Int
)
