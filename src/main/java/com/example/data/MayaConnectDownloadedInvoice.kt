/*
 * Holds one downloaded invoice: identifiers, date, source references, total, content SHA-256 and
 * items; sourceCloudDocumentId may be null.
 */
package com.example.data

data class MayaConnectDownloadedInvoice(
    val documentId: String,
    val invoiceId: String,
    val invoiceNumber: String,
    val invoiceDate: String,
    val sourcePoReference: String,
    val sourceCloudDocumentId: String?,
    val totalAmount: Double,
    val contentSha256: String,
    val items: List<MayaConnectInvoicedItem>
)
