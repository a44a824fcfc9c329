package com.example.database

/**
 * Per-supplier ledger totals and balance.
 */
data class SupplierOutstanding(
    val supplierId: String,
    val supplierName: String,
    val totalDebit: Double,
    val totalCredit: Double,
    val balance: Double
)
