/*
 * Read model pairing a stock movement with its product name and batch number; unlike the ledger
 * entity it has no table.
 */
package com.example.database

data class StockMovementDetail(
    val id: String,
    val productId: String,
    val productName: String,
    val batchId: String,
    val batchNumber: String,
    val movementType: String,
    val transactionDate: Long,
    val quantity: Int,
    val freeQuantity: Int,
    val remarks: String
)
