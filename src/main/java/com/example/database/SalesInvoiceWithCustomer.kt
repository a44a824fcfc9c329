/*
 * Flat row pairing an invoice's id, number, date, net amount and status with its customer's name,
 * as the field comments note.
 */
package com.example.database

data class SalesInvoiceWithCustomer(
    val id: String,             // invoice.id
    val invoiceNumber: String,  // invoice.invoiceNumber
    val invoiceDate: Long,      // invoice.invoiceDate
    val netAmount: Double,      // invoice.netAmount
    val status: String,         // invoice.status
    val customerName: String    // customer.name
)
