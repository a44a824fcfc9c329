/*
 * Holds an order's status together with invoice number, date, total and items, each defaulting to
 * an empty value.
 */
package com.example.data

data class MayaConnectOrderStatusDetails(
    val referenceId: String?,
    val status: String,
    val invoiceNumber: String = "",
    val invoiceDate: String = "",
    val totalAmount: Double = 0.0,
    val items: List<MayaConnectInvoicedItem> = emptyList(),
    val message: String? = null
)
