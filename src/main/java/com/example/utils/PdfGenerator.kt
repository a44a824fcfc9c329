package com.example.utils

import android.content.Context
import com.example.database.CompanyEntity
import com.example.database.CustomerEntity
import com.example.database.SalesInvoiceEntity
import com.example.database.SalesInvoiceWithCustomer
import com.example.database.SalesItemWithProduct
import java.io.File

object PdfGenerator {

    fun generateInvoicePdf(
        context: Context, 
        invoice: SalesInvoiceWithCustomer, 
        items: List<SalesItemWithProduct>,
        company: CompanyEntity? = null,
        customer: CustomerEntity? = null,
        invoiceEntity: com.example.database.SalesInvoiceEntity? = null,
        paperSize: PdfPaperSize = PdfPaperSize.A5
    ): File {
        // Every paper size other than A5 falls through to the A4 layout.
        return if (paperSize == PdfPaperSize.A5) {
            generateInvoicePdfA5(context, invoice, items, company, customer, invoiceEntity)
        } else {
            generateInvoicePdfA4(context, invoice, items, company, customer, invoiceEntity)
        }
    }

    // Compares the first two characters (state code) of the seller's and buyer's GSTINs.
    private fun isInterStateSale(company: CompanyEntity?, customer: CustomerEntity?): Boolean {
        // Trimming keeps leading spaces from shifting the two-character prefix.
        val sellerGstin = company?.gstin?.trim() ?: ""
        val buyerGstin = customer?.gstin?.trim() ?: ""
        // If either GSTIN is missing or under two characters, the sale counts as intra-state, so a
        // customer without a GSTIN never yields an inter-state result.
        if (sellerGstin.length < 2 || buyerGstin.length < 2) return false
        val sellerState = sellerGstin.take(2)
        val buyerState = buyerGstin.take(2)
        return sellerState != buyerState
    }

}
