/*
 * Result row of the invoice list join, carrying the supplier's name.
 */
package com.example.database

data class PurchaseInvoiceWithSupplier(
    val id: String,
    val invoiceNumber: String,
    val invoiceDate: Long,
    val netAmount: Double,
    val status: String,
    val supplierName: String
)
