/*
 * Holds one invoiced product line as plain values: ordered, invoiced, billed and free quantities,
 * pricing, discount, batch, expiry, GST rate and net amount.
 */
package com.example.data

data class MayaConnectInvoicedItem(
    val productId: String,
    val productName: String,
    val orderedQty: Int,
    val invoicedQty: Int,
    val billedQty: Int,
    val freeQty: Int,
    val rate: Double,
    val discountPercent: Double,
    val discountAmount: Double,
    val batchNumber: String,
    val expiryDate: String,
    val mrp: Double,
    val gstRate: Double,
    val netAmount: Double
)
