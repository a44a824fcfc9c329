/*
 * Flat row of a purchase return joined with its supplier's name and mobile, filled by ReturnDao's
 * purchase-return list query.
 */
package com.example.database

data class PurchaseReturnWithSupplier(
    val id: String,
    val returnNumber: String,
    val returnDate: Long,
    val supplierId: String,
    val supplierName: String,
    val supplierMobile: String,
    val originalInvoiceNumber: String,
    val returnType: String,
    val netAmount: Double,
    val status: String,
    val remarks: String
)
