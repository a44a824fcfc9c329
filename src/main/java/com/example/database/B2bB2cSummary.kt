/*
 * Holds invoice counts, taxable values and tax amounts, split into B2B and B2C.
 */
package com.example.database

data class B2bB2cSummary(
    val b2bInvoiceCount: Int,
    val b2bTaxableValue: Double,
    val b2bTaxAmount: Double,
    val b2cInvoiceCount: Int,
    val b2cTaxableValue: Double,
    val b2cTaxAmount: Double
)
