/*
 * Holds one sales return as flat values, with the customer's name and mobile alongside the
 * customer id.
 */
package com.example.database

data class SalesReturnWithCustomer(
    val id: String,
    val returnNumber: String,
    val returnDate: Long,
    val customerId: String,
    val customerName: String,
    val customerMobile: String,
    val originalInvoiceNumber: String,
    val returnType: String,
    val netAmount: Double,
    val status: String,
    val remarks: String
)
