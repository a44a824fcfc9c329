/*
 * Decision states for received invoices, stored by name in the invoice status column.
 */
package com.example.database

enum class MayaConnectInvoiceStatus {
    RECEIVED,
    ACCEPTED,
    REJECTED
}
