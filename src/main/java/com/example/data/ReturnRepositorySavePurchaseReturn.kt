/*
 * Records a purchase return: draws a number, builds rows and totals through purchasePlan, writes
 * header, items and negative stock movements, may debit the supplier, then reserves the number.
 */
package com.example.data

import com.example.database.PurchaseReturnEntity
import com.example.database.StockLedgerEntity
import com.example.database.SupplierLedgerEntity
import java.util.UUID

suspend fun ReturnRepository.savePurchaseReturn(returnType: String, supplierId: String, originalInvoiceNumber: String, items: List<PurchaseReturnItemInput>, returnDate: Long, remarks: String): String {
        // Other return types throw IllegalArgumentException before any write.
        require(returnType in setOf("DEBIT_NOTE","CASH_RECEIVED"))
        val returnId=UUID.randomUUID().toString();val number=getNextPurchaseReturnNumber();val plan=purchasePlan(supplierId,originalInvoiceNumber,items,returnId);val original=plan.original;val rows=plan.rows;val net=plan.net;val tax=plan.tax
        // The header stores net minus tax as the pre-tax amount, tax separately and net as the
        // total, with remarks trimmed.
        returnDao.insertPurchaseReturn(PurchaseReturnEntity(returnId,supplierId,number,returnDate,original.invoiceNumber,returnType,money(net-tax),tax,0.0,net,remarks.trim()))
        returnDao.insertPurchaseReturnItems(rows);rows.forEach{inventoryDao.insertStockMovement(StockLedgerEntity(productId=it.productId,batchId=it.batchId,movementType="PURCHASE_RETURN",transactionDate=returnDate,referenceId=returnId,quantity=-it.quantity,freeQuantity=0,remarks="Purchase Return: $number"))}
        // Only debit notes debit the supplier ledger; cash returns skip it, but the number is
        // reserved either way.
        if(returnType=="DEBIT_NOTE")returnDao.insertSupplierLedger(SupplierLedgerEntity(supplierId=supplierId,date=returnDate,type="PURCHASE_RETURN",referenceId=returnId,debit=net,credit=0.0));reserve("purchase_return",number);return number
    }
