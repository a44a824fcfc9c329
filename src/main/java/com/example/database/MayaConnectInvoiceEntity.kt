/*
 * Room table row for one invoice received against an order, keyed by documentId, holding its total
 * amount and SHA-256 content hash.
 */
package com.example.database

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * status stores a MayaConnectInvoiceStatus name and starts as RECEIVED, while decidedAt stays null
 * until set.
 */
@Entity(tableName = "maya_connect_invoices")
data class MayaConnectInvoiceEntity(
    @PrimaryKey
    val documentId: String,
    val orderId: String,
    val supplierId: String,
    val invoiceId: String,
    val invoiceNumber: String,
    val invoiceDate: String,
    val sourcePoReference: String,
    val sourceCloudDocumentId: String?,
    val totalAmount: Double,
    val contentSha256: String,
    val status: String = MayaConnectInvoiceStatus.RECEIVED.name,
    val receivedAt: Long = System.currentTimeMillis(),
    val decidedAt: Long? = null,
    val decisionReason: String = ""
)
