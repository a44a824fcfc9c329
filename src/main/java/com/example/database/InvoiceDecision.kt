/*
 * Records an invoice's accept or reject outcome, with its reason and creation time.
 */
package com.example.database

data class InvoiceDecision(
    val documentId: String,
    val orderId: String,
    val sourcePoReference: String,
    val accepted: Boolean,
    val reason: String,
    val createdAt: Long = System.currentTimeMillis()
)
