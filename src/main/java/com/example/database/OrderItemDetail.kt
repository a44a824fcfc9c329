/*
 * Read model of one order item; Room fills it from item rows by matching column names.
 */
package com.example.database

data class OrderItemDetail(
    val id: String,
    val productId: String,
    val productName: String,
    val orderedQuantity: Int,
    val estimatedRate: Double,
    val scheme: String,
    val netAmount: Double
)
