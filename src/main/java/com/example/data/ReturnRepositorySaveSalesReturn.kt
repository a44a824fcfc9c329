/*
 * Records a sales return. It checks the return type and builds line rows through salesPlan. It
 * then writes the return header, the item rows and one stock movement per row. For credit notes it
 * also adds a customer ledger credit, and it reserves and returns the return number last.
 */
package com.example.data

import com.example.database.CustomerLedgerEntity
import com.example.database.SalesReturnEntity
import com.example.database.StockLedgerEntity
import java.util.UUID

internal suspend fun ReturnRepository.saveSalesReturn(
    returnType: String,
    customerId: String,
    originalInvoiceNumber: String,
    items: List<SalesReturnItemInput>,
    returnDate: Long,
    remarks: String
): String {
    // Any other return type throws IllegalArgumentException before a number is drawn or anything
    // is written.
    require(returnType in setOf("CREDIT_NOTE", "CASH_REFUND"))
    val returnId = UUID.randomUUID().toString()
    val returnNumber = getNextSalesReturnNumber()
    val plan = salesPlan(customerId, originalInvoiceNumber, items, returnId)
    val original = plan.original
    val rows = plan.rows

    // The header stores plan.net minus plan.tax, passed through money, alongside the tax and the
    // net total; remarks are trimmed.
    returnDao.insertSalesReturn(SalesReturnEntity(returnId, customerId, returnNumber, returnDate, original.invoiceNumber, returnType, money(plan.net - plan.tax), plan.tax, 0.0, plan.net, remarks.trim()))
    returnDao.insertSalesReturnItems(rows)
    rows.forEach {
        inventoryDao.insertStockMovement(StockLedgerEntity(UUID.randomUUID().toString(), it.productId, it.batchId, "SALES_RETURN", returnDate, returnId, it.quantity, 0, "Sales Return: $returnNumber"))
    }
    // Walk-in customers have no ledger, so only named customers get a credit entry
    if (returnType == "CREDIT_NOTE" && customerId != "system-walk-in-customer") {
        returnDao.insertCustomerLedger(CustomerLedgerEntity(UUID.randomUUID().toString(), customerId, returnDate, "SALES_RETURN", returnId, 0.0, plan.net))
    }
    // reserve runs only after every insert returns, so an exception from any earlier write skips
    // it.
    reserve("sales_return", returnNumber)
    return returnNumber
}
