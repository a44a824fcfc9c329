package com.example.database

// ==================== GST SLAB SUMMARY ====================
data class GstSlabSummary(
    val gstRate: Double,
    val taxableAmount: Double,
    val taxAmount: Double,
    val invoiceCount: Int
)
