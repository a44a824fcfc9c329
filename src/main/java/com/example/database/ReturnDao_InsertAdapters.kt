/*
 * Turns return headers, return lines and ledger entries into SQL rows. Each adapter pairs one
 * fixed INSERT statement with a bind method that copies an entity's fields into that statement's
 * placeholders. Room's EntityInsertAdapter prepares the createQuery text on a connection and calls
 * bind for each entity it inserts, so the SQL text and the bind order must change together. The
 * sales and purchase adapters mirror each other field for field and differ only in table, party
 * column and rate or source-item column names.
 */
package com.example.database

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

/**
 * The insert adapters ReturnDao_Impl creates. All use REPLACE, as the DAO's @Insert does. Binds are
 * 1-based and follow the column order of each query.
 */
internal class SalesReturnEntityInsertAdapter : EntityInsertAdapter<SalesReturnEntity>() {
  /**
   * There are thirteen placeholders for thirteen columns. A new field on SalesReturnEntity needs a
   * column here, a placeholder and a bind at the matching index.
   */
  protected override fun createQuery(): String =
      "INSERT OR REPLACE INTO `sales_returns` (`id`,`customerId`,`returnNumber`,`returnDate`,`originalInvoiceNumber`,`returnType`,`subTotal`,`taxAmount`,`roundOff`,`netAmount`,`remarks`,`status`,`returnNumberKey`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: SalesReturnEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.customerId)
    statement.bindText(3, entity.returnNumber)
    statement.bindLong(4, entity.returnDate)
    statement.bindText(5, entity.originalInvoiceNumber)
    statement.bindText(6, entity.returnType)
    statement.bindDouble(7, entity.subTotal)
    statement.bindDouble(8, entity.taxAmount)
    statement.bindDouble(9, entity.roundOff)
    statement.bindDouble(10, entity.netAmount)
    statement.bindText(11, entity.remarks)
    statement.bindText(12, entity.status)
    // Copying to a local lets the nullable value be smart-cast for bindText, which takes only
    // non-null text. A null is written with bindNull instead.
    val _tmpReturnNumberKey: String? = entity.returnNumberKey
    if (_tmpReturnNumberKey == null) {
      statement.bindNull(13)
    } else {
      statement.bindText(13, _tmpReturnNumberKey)
    }
  }
}

internal class SalesReturnItemEntityInsertAdapter : EntityInsertAdapter<SalesReturnItemEntity>() {
  protected override fun createQuery(): String =
      "INSERT OR REPLACE INTO `sales_return_items` (`id`,`returnId`,`productId`,`batchId`,`quantity`,`refundRate`,`gstPercent`,`netAmount`,`originalSalesItemId`,`costPerUnit`) VALUES (?,?,?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: SalesReturnItemEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.returnId)
    statement.bindText(3, entity.productId)
    statement.bindText(4, entity.batchId)
    // quantity is an Int and bindLong takes a Long, so it is widened with no loss.
    statement.bindLong(5, entity.quantity.toLong())
    statement.bindDouble(6, entity.refundRate)
    statement.bindDouble(7, entity.gstPercent)
    statement.bindDouble(8, entity.netAmount)
    // A line with no originalSalesItemId stores SQL NULL in column 9.
    val _tmpOriginalSalesItemId: String? = entity.originalSalesItemId
    if (_tmpOriginalSalesItemId == null) {
      statement.bindNull(9)
    } else {
      statement.bindText(9, _tmpOriginalSalesItemId)
    }
    // costPerUnit is bound at index 10, matching its place at the end of the column list.
    statement.bindDouble(10, entity.costPerUnit)
  }
}

/**
 * This adapter has the same column layout as the sales header adapter, with supplierId in column
 * 2.
 */
internal class PurchaseReturnEntityInsertAdapter : EntityInsertAdapter<PurchaseReturnEntity>() {
  protected override fun createQuery(): String =
      "INSERT OR REPLACE INTO `purchase_returns` (`id`,`supplierId`,`returnNumber`,`returnDate`,`originalInvoiceNumber`,`returnType`,`subTotal`,`taxAmount`,`roundOff`,`netAmount`,`remarks`,`status`,`returnNumberKey`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: PurchaseReturnEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.supplierId)
    statement.bindText(3, entity.returnNumber)
    statement.bindLong(4, entity.returnDate)
    statement.bindText(5, entity.originalInvoiceNumber)
    statement.bindText(6, entity.returnType)
    statement.bindDouble(7, entity.subTotal)
    statement.bindDouble(8, entity.taxAmount)
    statement.bindDouble(9, entity.roundOff)
    statement.bindDouble(10, entity.netAmount)
    statement.bindText(11, entity.remarks)
    statement.bindText(12, entity.status)
    // purchase_returns has a unique index on returnNumberKey. Binding NULL keeps the row out of
    // that check because SQLite treats NULLs as distinct. A non-null key already held by another
    // row makes REPLACE delete that other row before inserting this one.
    val _tmpReturnNumberKey: String? = entity.returnNumberKey
    if (_tmpReturnNumberKey == null) {
      statement.bindNull(13)
    } else {
      statement.bindText(13, _tmpReturnNumberKey)
    }
  }
}

/**
 * purchase_return_items has foreign keys to purchase_returns, products and batches, so the parent
 * return, product and batch rows need to exist before this insert.
 */
internal class PurchaseReturnItemEntityInsertAdapter : EntityInsertAdapter<PurchaseReturnItemEntity>() {
  protected override fun createQuery(): String =
      "INSERT OR REPLACE INTO `purchase_return_items` (`id`,`returnId`,`productId`,`batchId`,`quantity`,`returnRate`,`gstPercent`,`netAmount`,`originalPurchaseItemId`,`costPerUnit`) VALUES (?,?,?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: PurchaseReturnItemEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.returnId)
    statement.bindText(3, entity.productId)
    statement.bindText(4, entity.batchId)
    statement.bindLong(5, entity.quantity.toLong())
    statement.bindDouble(6, entity.returnRate)
    statement.bindDouble(7, entity.gstPercent)
    statement.bindDouble(8, entity.netAmount)
    val _tmpOriginalPurchaseItemId: String? = entity.originalPurchaseItemId
    if (_tmpOriginalPurchaseItemId == null) {
      statement.bindNull(9)
    } else {
      statement.bindText(9, _tmpOriginalPurchaseItemId)
    }
    statement.bindDouble(10, entity.costPerUnit)
  }
}

/**
 * Ledger rows carry separate debit and credit amounts, and bind copies both exactly as given.
 */
internal class CustomerLedgerEntityInsertAdapter : EntityInsertAdapter<CustomerLedgerEntity>() {
  protected override fun createQuery(): String =
      "INSERT OR REPLACE INTO `customer_ledger` (`id`,`customerId`,`date`,`type`,`referenceId`,`debit`,`credit`) VALUES (?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: CustomerLedgerEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.customerId)
    statement.bindLong(3, entity.date)
    statement.bindText(4, entity.type)
    statement.bindText(5, entity.referenceId)
    statement.bindDouble(6, entity.debit)
    statement.bindDouble(7, entity.credit)
  }
}

/**
 * This adapter has the same layout as the customer ledger adapter, keyed by supplierId.
 */
internal class SupplierLedgerEntityInsertAdapter : EntityInsertAdapter<SupplierLedgerEntity>() {
  protected override fun createQuery(): String =
      "INSERT OR REPLACE INTO `supplier_ledger` (`id`,`supplierId`,`date`,`type`,`referenceId`,`debit`,`credit`) VALUES (?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: SupplierLedgerEntity) {
    statement.bindText(1, entity.id)
    statement.bindText(2, entity.supplierId)
    statement.bindLong(3, entity.date)
    statement.bindText(4, entity.type)
    statement.bindText(5, entity.referenceId)
    statement.bindDouble(6, entity.debit)
    statement.bindDouble(7, entity.credit)
  }
}
