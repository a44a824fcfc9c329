/*
 * Bundles what printing one sales invoice needs: the invoice joined with its customer, nullable
 * invoice, customer and company records, and the sold items.
 */
package com.example.ui.screens.sales

import com.example.database.CompanyEntity
import com.example.database.CustomerEntity
import com.example.database.SalesInvoiceEntity
import com.example.database.SalesInvoiceWithCustomer
import com.example.database.SalesItemWithProduct

data class FullInvoicePrintData(
    val invoiceWithCustomer: SalesInvoiceWithCustomer,
    val invoiceEntity: SalesInvoiceEntity?,
    val customer: CustomerEntity?,
    val items: List<SalesItemWithProduct>,
    val company: CompanyEntity?
)
