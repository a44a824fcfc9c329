/*
 * Row shape returned by CollectDao's receipt list. Each field matches a selected column by name.
 */
package com.example.database

data class CollectReceiptWithCustomer(
    val id: String,
    val customerId: String,
    val customerName: String,
    val receiptNumber: String,
    val collectionDate: Long,
    val amount: Double,
    val paymentMode: String,
    val collectorName: String,
    val syncState: String
)
