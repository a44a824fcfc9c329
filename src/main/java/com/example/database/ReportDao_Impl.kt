/*
 * Runs the app's report queries against a Room database and returns each result as a Flow that
 * runs the query again whenever one of its source tables changes. Every method takes the same
 * path: build an SQL string, pass a block and the list of tables it reads to createFlow, prepare
 * the statement, bind any period bounds in placeholder order, step through the rows reading
 * columns by index, build the result objects, and close the statement in a finally block. List
 * reports collect zero or more rows. Summary reports read exactly one row and throw when none
 * comes back. Item amounts are treated as GST-inclusive, and the taxable part is recovered by
 * dividing out the GST percent.
 */
package com.example.database

import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Implements ReportDao over the given RoomDatabase. The class keeps no state of its own besides
 * db, so each call builds an independent Flow, and each collection of that Flow prepares and
 * closes its own statements.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL")
public class ReportDao_Impl(
  private val db: RoomDatabase,
) : ReportDao {
  /**
   * Lists customers whose balance is non-zero, largest balance first, with their debit and credit
   * totals from customer_ledger.
   */
  public override fun getCustomerOutstanding(): Flow<List<CustomerOutstanding>> {
    // The LEFT JOIN keeps customers who have no ledger rows; their SUMs are NULL, so COALESCE
    // turns the totals into 0.0 and the balance is just the opening balance. For example, opening
    // 100, debits 500 and credits 200 give a balance of 100 + (500 - 200) = 400. HAVING balance !=
    // 0 drops settled customers, and a negative balance sorts after every positive one.
    val _sql: String = "\n        SELECT c.id as customerId, c.name as customerName, c.mobile as customerMobile,\n               COALESCE(SUM(l.debit), 0.0) as totalDebit,\n               COALESCE(SUM(l.credit), 0.0) as totalCredit,\n               c.openingBalance + COALESCE(SUM(l.debit) - SUM(l.credit), 0.0) as balance\n        FROM customers c\n        LEFT JOIN customer_ledger l ON c.id = l.customerId\n        GROUP BY c.id\n        HAVING balance != 0\n        ORDER BY balance DESC\n    "
    // The second argument false runs the block outside a transaction. The table array is what Room
    // watches: a write to any listed table re-runs the block and emits a new list, so a table the
    // SQL reads but the array omits will not trigger a refresh.
    return createFlow(db, false, arrayOf("customers", "customer_ledger")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // These indices are positions in the SELECT list, counted from zero. Reordering or
        // inserting a column in the SQL means renumbering them, or values land in the wrong
        // fields.
        val _stmtCustomerId: Int = 0
        val _stmtCustomerName: Int = 1
        val _stmtCustomerMobile: Int = 2
        val _stmtTotalDebit: Int = 3
        val _stmtTotalCredit: Int = 4
        val _stmtBalance: Int = 5
        val _result: MutableList<CustomerOutstanding> = mutableListOf()
        // Each step() moves to the next row and returns false after the last one, so an empty
        // result gives an empty list rather than an error.
        while (_stmt.step()) {
          val _item: CustomerOutstanding
          val _tmpCustomerId: String
          _tmpCustomerId = _stmt.getText(_stmtCustomerId)
          val _tmpCustomerName: String
          _tmpCustomerName = _stmt.getText(_stmtCustomerName)
          val _tmpCustomerMobile: String
          _tmpCustomerMobile = _stmt.getText(_stmtCustomerMobile)
          val _tmpTotalDebit: Double
          _tmpTotalDebit = _stmt.getDouble(_stmtTotalDebit)
          val _tmpTotalCredit: Double
          _tmpTotalCredit = _stmt.getDouble(_stmtTotalCredit)
          val _tmpBalance: Double
          _tmpBalance = _stmt.getDouble(_stmtBalance)
          _item = CustomerOutstanding(_tmpCustomerId,_tmpCustomerName,_tmpCustomerMobile,_tmpTotalDebit,_tmpTotalCredit,_tmpBalance)
          _result.add(_item)
        }
        _result
      } finally {
        // The finally block releases the prepared statement even when reading a column or building
        // an item throws.
        _stmt.close()
      }
    }
  }

  /**
   * Supplier version of the outstanding report, reading supplier_ledger, with the same filtering
   * and ordering as the customer version.
   */
  public override fun getSupplierOutstanding(): Flow<List<SupplierOutstanding>> {
    // The sign is the reverse of the customer query: credits raise the balance and debits lower
    // it. For example, opening 0, credits 800 and debits 300 give a balance of 500.
    val _sql: String = "\n        SELECT s.id as supplierId, s.name as supplierName,\n               COALESCE(SUM(l.debit), 0.0) as totalDebit,\n               COALESCE(SUM(l.credit), 0.0) as totalCredit,\n               s.openingBalance + COALESCE(SUM(l.credit) - SUM(l.debit), 0.0) as balance\n        FROM suppliers s\n        LEFT JOIN supplier_ledger l ON s.id = l.supplierId\n        GROUP BY s.id\n        HAVING balance != 0\n        ORDER BY balance DESC\n    "
    return createFlow(db, false, arrayOf("suppliers", "supplier_ledger")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _stmtSupplierId: Int = 0
        val _stmtSupplierName: Int = 1
        val _stmtTotalDebit: Int = 2
        val _stmtTotalCredit: Int = 3
        val _stmtBalance: Int = 4
        val _result: MutableList<SupplierOutstanding> = mutableListOf()
        while (_stmt.step()) {
          val _item: SupplierOutstanding
          val _tmpSupplierId: String
          _tmpSupplierId = _stmt.getText(_stmtSupplierId)
          val _tmpSupplierName: String
          _tmpSupplierName = _stmt.getText(_stmtSupplierName)
          val _tmpTotalDebit: Double
          _tmpTotalDebit = _stmt.getDouble(_stmtTotalDebit)
          val _tmpTotalCredit: Double
          _tmpTotalCredit = _stmt.getDouble(_stmtTotalCredit)
          val _tmpBalance: Double
          _tmpBalance = _stmt.getDouble(_stmtBalance)
          _item = SupplierOutstanding(_tmpSupplierId,_tmpSupplierName,_tmpTotalDebit,_tmpTotalCredit,_tmpBalance)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Values current stock per product, using each batch's purchase rate, and lists only products
   * that hold stock, highest value first.
   */
  public override fun getInventoryValuation(): Flow<List<InventoryValuation>> {
    // The inner subquery works per batch. Its stock is the sum of quantity plus freeQuantity over
    // stock_ledger, and its value is that stock times the batch's purchaseRate. Batches with zero
    // or negative stock, including batches with no ledger rows, are dropped before the per-product
    // sum. For example, 10 units at 5.0 and 30 units at 6.0 give a total stock of 40, a total
    // value of 230 and an average rate of 230 / 40 = 5.75. The CASE avoids dividing by zero.
    val _sql: String = "\n        SELECT\n            p.id as productId,\n            p.name as productName,\n            COALESCE(SUM(bs.stockQty), 0) as totalStock,\n            CASE WHEN COALESCE(SUM(bs.stockQty), 0) > 0\n                 THEN COALESCE(SUM(bs.stockValue), 0.0) / SUM(bs.stockQty)\n                 ELSE 0.0 END as averageRate,\n            COALESCE(SUM(bs.stockValue), 0.0) as totalValue\n        FROM products p\n        INNER JOIN (\n            SELECT\n                b.productId as bProductId,\n                COALESCE(SUM(l.quantity + l.freeQuantity), 0) as stockQty,\n                COALESCE(SUM(l.quantity + l.freeQuantity), 0) * b.purchaseRate as stockValue\n            FROM batches b\n            LEFT JOIN stock_ledger l ON b.id = l.batchId\n            GROUP BY b.id\n            HAVING stockQty > 0\n        ) bs ON p.id = bs.bProductId\n        GROUP BY p.id\n        HAVING totalStock > 0\n        ORDER BY totalValue DESC\n    "
    return createFlow(db, false, arrayOf("products", "batches", "stock_ledger")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _stmtProductId: Int = 0
        val _stmtProductName: Int = 1
        val _stmtTotalStock: Int = 2
        val _stmtAverageRate: Int = 3
        val _stmtTotalValue: Int = 4
        val _result: MutableList<InventoryValuation> = mutableListOf()
        while (_stmt.step()) {
          val _item: InventoryValuation
          val _tmpProductId: String
          _tmpProductId = _stmt.getText(_stmtProductId)
          val _tmpProductName: String
          _tmpProductName = _stmt.getText(_stmtProductName)
          val _tmpTotalStock: Int
          // The SQLite integer is read as a Long and narrowed to Int, so a total beyond the Int
          // range would wrap.
          _tmpTotalStock = _stmt.getLong(_stmtTotalStock).toInt()
          val _tmpAverageRate: Double
          _tmpAverageRate = _stmt.getDouble(_stmtAverageRate)
          val _tmpTotalValue: Double
          _tmpTotalValue = _stmt.getDouble(_stmtTotalValue)
          _item = InventoryValuation(_tmpProductId,_tmpProductName,_tmpTotalStock,_tmpAverageRate,_tmpTotalValue)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns all-time GST totals from POSTED documents only, with returns netted against their
   * invoices.
   */
  public override fun getGstSummary(): Flow<GstSummaryReport> {
    // Output GST is sales tax minus sales-return tax, input GST is purchase tax minus
    // purchase-return tax, and the net payable is output minus input. For example, 1800 - 180 =
    // 1620 output and 1000 - 100 = 900 input give a net payable of 720. Each scalar subquery sums
    // to NULL on no rows, and COALESCE turns that into 0.0. The net column repeats the subqueries
    // instead of referring to the aliases above it, because SQLite does not let a column use
    // another column's alias in the same SELECT list.
    val _sql: String = "\n        SELECT\n            (COALESCE((SELECT SUM(taxAmount) FROM sales_invoices WHERE status = 'POSTED'), 0.0) - COALESCE((SELECT SUM(taxAmount) FROM sales_returns WHERE status = 'POSTED'), 0.0)) as outputGst,\n            (COALESCE((SELECT SUM(taxAmount) FROM purchase_invoices WHERE status = 'POSTED'), 0.0) - COALESCE((SELECT SUM(taxAmount) FROM purchase_returns WHERE status = 'POSTED'), 0.0)) as inputGst,\n            (COALESCE((SELECT SUM(taxAmount) FROM sales_invoices WHERE status = 'POSTED'), 0.0) - COALESCE((SELECT SUM(taxAmount) FROM sales_returns WHERE status = 'POSTED'), 0.0)) -\n            (COALESCE((SELECT SUM(taxAmount) FROM purchase_invoices WHERE status = 'POSTED'), 0.0) - COALESCE((SELECT SUM(taxAmount) FROM purchase_returns WHERE status = 'POSTED'), 0.0)) as netGstPayable\n    "
    return createFlow(db, false, arrayOf("sales_invoices", "sales_returns", "purchase_invoices",
        "purchase_returns")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _stmtOutputGst: Int = 0
        val _stmtInputGst: Int = 1
        val _stmtNetGstPayable: Int = 2
        val _result: GstSummaryReport
        // The single row is read only once; a missing row goes to the else branch.
        if (_stmt.step()) {
          val _tmpOutputGst: Double
          _tmpOutputGst = _stmt.getDouble(_stmtOutputGst)
          val _tmpInputGst: Double
          _tmpInputGst = _stmt.getDouble(_stmtInputGst)
          val _tmpNetGstPayable: Double
          _tmpNetGstPayable = _stmt.getDouble(_stmtNetGstPayable)
          _result = GstSummaryReport(_tmpOutputGst,_tmpInputGst,_tmpNetGstPayable)
        } else {
          // error() throws IllegalStateException, and the exception reaches whoever collects the
          // Flow.
          error("The query result was empty, but expected a single row to return a NON-NULL object of type <com.example.database.GstSummaryReport>.")
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same GST summary as getGstSummary, limited to documents dated between startDate and endDate.
   * BETWEEN includes both ends, so the bounds must use the same Long encoding as invoiceDate and
   * returnDate.
   */
  public override fun getGstSummaryForPeriod(startDate: Long, endDate: Long): Flow<GstSummaryReport> {
    // The SQL has sixteen placeholders: eight start/end pairs, two for each of the four subqueries
    // that appear twice.
    val _sql: String = "\n        SELECT\n            (COALESCE((SELECT SUM(taxAmount) FROM sales_invoices WHERE status = 'POSTED' AND invoiceDate BETWEEN ? AND ?), 0.0) -\n             COALESCE((SELECT SUM(taxAmount) FROM sales_returns WHERE status = 'POSTED' AND returnDate BETWEEN ? AND ?), 0.0)) as outputGst,\n            (COALESCE((SELECT SUM(taxAmount) FROM purchase_invoices WHERE status = 'POSTED' AND invoiceDate BETWEEN ? AND ?), 0.0) -\n             COALESCE((SELECT SUM(taxAmount) FROM purchase_returns WHERE status = 'POSTED' AND returnDate BETWEEN ? AND ?), 0.0)) as inputGst,\n            (COALESCE((SELECT SUM(taxAmount) FROM sales_invoices WHERE status = 'POSTED' AND invoiceDate BETWEEN ? AND ?), 0.0) -\n             COALESCE((SELECT SUM(taxAmount) FROM sales_returns WHERE status = 'POSTED' AND returnDate BETWEEN ? AND ?), 0.0)) -\n            (COALESCE((SELECT SUM(taxAmount) FROM purchase_invoices WHERE status = 'POSTED' AND invoiceDate BETWEEN ? AND ?), 0.0) -\n             COALESCE((SELECT SUM(taxAmount) FROM purchase_returns WHERE status = 'POSTED' AND returnDate BETWEEN ? AND ?), 0.0)) as netGstPayable\n    "
    return createFlow(db, false, arrayOf("sales_invoices", "sales_returns", "purchase_invoices",
        "purchase_returns")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Placeholders are numbered from one and filled in the order they appear in the SQL, so
        // the odd slots take startDate and the even slots take endDate. Any edit that adds or
        // removes a date filter must shift these bindings to match.
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, startDate)
        _argIndex = 2
        _stmt.bindLong(_argIndex, endDate)
        _argIndex = 3
        _stmt.bindLong(_argIndex, startDate)
        _argIndex = 4
        _stmt.bindLong(_argIndex, endDate)
        _argIndex = 5
        _stmt.bindLong(_argIndex, startDate)
        _argIndex = 6
        _stmt.bindLong(_argIndex, endDate)
        _argIndex = 7
        _stmt.bindLong(_argIndex, startDate)
        _argIndex = 8
        _stmt.bindLong(_argIndex, endDate)
        _argIndex = 9
        _stmt.bindLong(_argIndex, startDate)
        _argIndex = 10
        _stmt.bindLong(_argIndex, endDate)
        _argIndex = 11
        _stmt.bindLong(_argIndex, startDate)
        _argIndex = 12
        _stmt.bindLong(_argIndex, endDate)
        _argIndex = 13
        _stmt.bindLong(_argIndex, startDate)
        _argIndex = 14
        _stmt.bindLong(_argIndex, endDate)
        _argIndex = 15
        _stmt.bindLong(_argIndex, startDate)
        _argIndex = 16
        _stmt.bindLong(_argIndex, endDate)
        val _stmtOutputGst: Int = 0
        val _stmtInputGst: Int = 1
        val _stmtNetGstPayable: Int = 2
        val _result: GstSummaryReport
        if (_stmt.step()) {
          val _tmpOutputGst: Double
          _tmpOutputGst = _stmt.getDouble(_stmtOutputGst)
          val _tmpInputGst: Double
          _tmpInputGst = _stmt.getDouble(_stmtInputGst)
          val _tmpNetGstPayable: Double
          _tmpNetGstPayable = _stmt.getDouble(_stmtNetGstPayable)
          _result = GstSummaryReport(_tmpOutputGst,_tmpInputGst,_tmpNetGstPayable)
        } else {
          error("The query result was empty, but expected a single row to return a NON-NULL object of type <com.example.database.GstSummaryReport>.")
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Groups posted sales lines in the period by GST percent and returns one slab per rate, lowest
   * rate first.
   */
  public override fun getSalesGstSlabsForPeriod(startDate: Long, endDate: Long): Flow<List<GstSlabSummary>> {
    // netAmount is treated as GST-inclusive. The taxable value is netAmount / (1 + rate/100) and
    // the tax is the remainder. For example, 1120 at 12 percent gives 1120 / 1.12 = 1000 taxable
    // and 120 tax.
    val _sql: String = "\n        SELECT\n            si.gstPercent as gstRate,\n            COALESCE(SUM(si.netAmount / (1.0 + si.gstPercent / 100.0)), 0.0) as taxableAmount,\n            COALESCE(SUM(si.netAmount - (si.netAmount / (1.0 + si.gstPercent / 100.0))), 0.0) as taxAmount,\n            COUNT(DISTINCT inv.id) as invoiceCount\n        FROM sales_items si\n        INNER JOIN sales_invoices inv ON si.invoiceId = inv.id\n        WHERE inv.status = 'POSTED' AND inv.invoiceDate BETWEEN ? AND ?\n        GROUP BY si.gstPercent\n        ORDER BY si.gstPercent ASC\n    "
    return createFlow(db, false, arrayOf("sales_items", "sales_invoices")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, startDate)
        _argIndex = 2
        _stmt.bindLong(_argIndex, endDate)
        val _stmtGstRate: Int = 0
        val _stmtTaxableAmount: Int = 1
        val _stmtTaxAmount: Int = 2
        // COUNT(DISTINCT inv.id) counts an invoice once per slab, however many lines it has at
        // that rate. An invoice with lines at two rates is counted in both slabs.
        val _stmtInvoiceCount: Int = 3
        val _result: MutableList<GstSlabSummary> = mutableListOf()
        while (_stmt.step()) {
          val _item: GstSlabSummary
          val _tmpGstRate: Double
          _tmpGstRate = _stmt.getDouble(_stmtGstRate)
          val _tmpTaxableAmount: Double
          _tmpTaxableAmount = _stmt.getDouble(_stmtTaxableAmount)
          val _tmpTaxAmount: Double
          _tmpTaxAmount = _stmt.getDouble(_stmtTaxAmount)
          val _tmpInvoiceCount: Int
          _tmpInvoiceCount = _stmt.getLong(_stmtInvoiceCount).toInt()
          _item = GstSlabSummary(_tmpGstRate,_tmpTaxableAmount,_tmpTaxAmount,_tmpInvoiceCount)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Summarises posted sales in the period by HSN code, with taxable value, tax and total value,
   * largest total value first.
   */
  public override fun getHsnSummaryForPeriod(startDate: Long, endDate: Long): Flow<List<HsnSummaryReport>> {
    // Products with a NULL hsnCode fall into one group, which is shown with the fixed code string
    // from COALESCE. totalQuantity sums only quantity, so free units are not counted. totalValue
    // is the GST-inclusive netAmount sum.
    val _sql: String = "\n        SELECT\n            COALESCE(p.hsnCode, '3004') as hsnCode,\n            p.name as description,\n            SUM(si.quantity) as totalQuantity,\n            COALESCE(SUM(si.netAmount / (1.0 + si.gstPercent / 100.0)), 0.0) as taxableAmount,\n            COALESCE(SUM(si.netAmount - (si.netAmount / (1.0 + si.gstPercent / 100.0))), 0.0) as taxAmount,\n            COALESCE(SUM(si.netAmount), 0.0) as totalValue\n        FROM sales_items si\n        INNER JOIN products p ON si.productId = p.id\n        INNER JOIN sales_invoices inv ON si.invoiceId = inv.id\n        WHERE inv.status = 'POSTED' AND inv.invoiceDate BETWEEN ? AND ?\n        GROUP BY p.hsnCode\n        ORDER BY totalValue DESC\n    "
    return createFlow(db, false, arrayOf("sales_items", "products", "sales_invoices")) { _connection
        ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, startDate)
        _argIndex = 2
        _stmt.bindLong(_argIndex, endDate)
        val _stmtHsnCode: Int = 0
        val _stmtDescription: Int = 1
        val _stmtTotalQuantity: Int = 2
        val _stmtTaxableAmount: Int = 3
        val _stmtTaxAmount: Int = 4
        val _stmtTotalValue: Int = 5
        val _result: MutableList<HsnSummaryReport> = mutableListOf()
        while (_stmt.step()) {
          val _item: HsnSummaryReport
          val _tmpHsnCode: String
          _tmpHsnCode = _stmt.getText(_stmtHsnCode)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_stmtDescription)
          val _tmpTotalQuantity: Int
          // SUM(si.quantity) is read as a Long and narrowed to Int.
          _tmpTotalQuantity = _stmt.getLong(_stmtTotalQuantity).toInt()
          val _tmpTaxableAmount: Double
          _tmpTaxableAmount = _stmt.getDouble(_stmtTaxableAmount)
          val _tmpTaxAmount: Double
          _tmpTaxAmount = _stmt.getDouble(_stmtTaxAmount)
          val _tmpTotalValue: Double
          _tmpTotalValue = _stmt.getDouble(_stmtTotalValue)
          _item =
              HsnSummaryReport(_tmpHsnCode,_tmpDescription,_tmpTotalQuantity,_tmpTaxableAmount,_tmpTaxAmount,_tmpTotalValue)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Splits posted sales invoices in the period into B2B and B2C, giving the count, taxable value
   * and tax for each.
   */
  public override fun getB2bB2cSummaryForPeriod(startDate: Long, endDate: Long): Flow<B2bB2cSummary> {
    // A customer counts as B2B only when gstin is non-NULL and still has characters after TRIM. A
    // gstin of only spaces counts as B2C. Each CASE adds 1 or the amount to one side and 0 to the
    // other, so every invoice lands on exactly one side. Taxable value comes from inv.subTotal,
    // not from a back-computed net. An aggregate with no GROUP BY returns one row even with no
    // matching invoices, and COALESCE turns the NULL sums into zero.
    val _sql: String = "\n        SELECT\n            COALESCE(SUM(CASE WHEN c.gstin IS NOT NULL AND LENGTH(TRIM(c.gstin)) > 0 THEN 1 ELSE 0 END), 0) as b2bInvoiceCount,\n            COALESCE(SUM(CASE WHEN c.gstin IS NOT NULL AND LENGTH(TRIM(c.gstin)) > 0 THEN inv.subTotal ELSE 0.0 END), 0.0) as b2bTaxableValue,\n            COALESCE(SUM(CASE WHEN c.gstin IS NOT NULL AND LENGTH(TRIM(c.gstin)) > 0 THEN inv.taxAmount ELSE 0.0 END), 0.0) as b2bTaxAmount,\n            COALESCE(SUM(CASE WHEN c.gstin IS NULL OR LENGTH(TRIM(c.gstin)) = 0 THEN 1 ELSE 0 END), 0) as b2cInvoiceCount,\n            COALESCE(SUM(CASE WHEN c.gstin IS NULL OR LENGTH(TRIM(c.gstin)) = 0 THEN inv.subTotal ELSE 0.0 END), 0.0) as b2cTaxableValue,\n            COALESCE(SUM(CASE WHEN c.gstin IS NULL OR LENGTH(TRIM(c.gstin)) = 0 THEN inv.taxAmount ELSE 0.0 END), 0.0) as b2cTaxAmount\n        FROM sales_invoices inv\n        INNER JOIN customers c ON inv.customerId = c.id\n        WHERE inv.status = 'POSTED' AND inv.invoiceDate BETWEEN ? AND ?\n    "
    return createFlow(db, false, arrayOf("sales_invoices", "customers")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, startDate)
        _argIndex = 2
        _stmt.bindLong(_argIndex, endDate)
        val _stmtB2bInvoiceCount: Int = 0
        val _stmtB2bTaxableValue: Int = 1
        val _stmtB2bTaxAmount: Int = 2
        val _stmtB2cInvoiceCount: Int = 3
        val _stmtB2cTaxableValue: Int = 4
        val _stmtB2cTaxAmount: Int = 5
        val _result: B2bB2cSummary
        // The aggregate query yields one row, and its six columns are read in SELECT order.
        if (_stmt.step()) {
          val _tmpB2bInvoiceCount: Int
          _tmpB2bInvoiceCount = _stmt.getLong(_stmtB2bInvoiceCount).toInt()
          val _tmpB2bTaxableValue: Double
          _tmpB2bTaxableValue = _stmt.getDouble(_stmtB2bTaxableValue)
          val _tmpB2bTaxAmount: Double
          _tmpB2bTaxAmount = _stmt.getDouble(_stmtB2bTaxAmount)
          val _tmpB2cInvoiceCount: Int
          _tmpB2cInvoiceCount = _stmt.getLong(_stmtB2cInvoiceCount).toInt()
          val _tmpB2cTaxableValue: Double
          _tmpB2cTaxableValue = _stmt.getDouble(_stmtB2cTaxableValue)
          val _tmpB2cTaxAmount: Double
          _tmpB2cTaxAmount = _stmt.getDouble(_stmtB2cTaxAmount)
          _result =
              B2bB2cSummary(_tmpB2bInvoiceCount,_tmpB2bTaxableValue,_tmpB2bTaxAmount,_tmpB2cInvoiceCount,_tmpB2cTaxableValue,_tmpB2cTaxAmount)
        } else {
          error("The query result was empty, but expected a single row to return a NON-NULL object of type <com.example.database.B2bB2cSummary>.")
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Merges six kinds of entries within the period into one list, newest first: posted sales,
   * purchases and both kinds of returns, plus receipt and payment ledger rows.
   */
  public override fun getDayBook(startDate: Long, endDate: Long): Flow<List<DayBookEntry>> {
    // Each branch of the UNION ALL maps its document onto the same seven columns and puts the
    // amount on one side. Sales, payments and purchase returns go to debit; purchases, receipts
    // and sales returns go to credit. UNION ALL keeps duplicate rows. Receipts and payments filter
    // on the ledger type instead of a POSTED status. The INNER JOINs drop any entry whose customer
    // or supplier row is missing.
    val _sql: String = "\n        SELECT * FROM (\n            SELECT inv.id as id, inv.invoiceDate as date, 'SALE' as type, c.name as partyName, inv.invoiceNumber as reference,\n                   inv.netAmount as debitAmount, 0.0 as creditAmount\n            FROM sales_invoices inv\n            INNER JOIN customers c ON inv.customerId = c.id\n            WHERE inv.status = 'POSTED' AND inv.invoiceDate BETWEEN ? AND ?\n            \n            UNION ALL\n            \n            SELECT pinv.id as id, pinv.invoiceDate as date, 'PURCHASE' as type, s.name as partyName, pinv.invoiceNumber as reference,\n                   0.0 as debitAmount, pinv.netAmount as creditAmount\n            FROM purchase_invoices pinv\n            INNER JOIN suppliers s ON pinv.supplierId = s.id\n            WHERE pinv.status = 'POSTED' AND pinv.invoiceDate BETWEEN ? AND ?\n            \n            UNION ALL\n            \n            SELECT cl.id as id, cl.date as date, 'RECEIPT' as type, c.name as partyName, cl.referenceId as reference,\n                   0.0 as debitAmount, cl.credit as creditAmount\n            FROM customer_ledger cl\n            INNER JOIN customers c ON cl.customerId = c.id\n            WHERE cl.type = 'RECEIPT' AND cl.date BETWEEN ? AND ?\n            \n            UNION ALL\n            \n            SELECT sl.id as id, sl.date as date, 'PAYMENT' as type, s.name as partyName, sl.referenceId as reference,\n                   sl.debit as debitAmount, 0.0 as creditAmount\n            FROM supplier_ledger sl\n            INNER JOIN suppliers s ON sl.supplierId = s.id\n            WHERE sl.type = 'PAYMENT' AND sl.date BETWEEN ? AND ?\n            \n            UNION ALL\n            \n            SELECT sr.id as id, sr.returnDate as date, 'SALES_RETURN' as type, c.name as partyName, sr.returnNumber as reference,\n                   0.0 as debitAmount, sr.netAmount as creditAmount\n            FROM sales_returns sr\n            INNER JOIN customers c ON sr.customerId = c.id\n            WHERE sr.status = 'POSTED' AND sr.returnDate BETWEEN ? AND ?\n            \n            UNION ALL\n            \n            SELECT pr.id as id, pr.returnDate as date, 'PURCHASE_RETURN' as type, s.name as partyName, pr.returnNumber as reference,\n                   pr.netAmount as debitAmount, 0.0 as creditAmount\n            FROM purchase_returns pr\n            INNER JOIN suppliers s ON pr.supplierId = s.id\n            WHERE pr.status = 'POSTED' AND pr.returnDate BETWEEN ? AND ?\n        ) ORDER BY date DESC\n    "
    return createFlow(db, false, arrayOf("sales_invoices", "customers", "purchase_invoices",
        "suppliers", "customer_ledger", "supplier_ledger", "sales_returns", "purchase_returns")) {
        _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Twelve placeholders, one start/end pair for each of the six branches, bound in the order
        // the branches appear.
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, startDate)
        _argIndex = 2
        _stmt.bindLong(_argIndex, endDate)
        _argIndex = 3
        _stmt.bindLong(_argIndex, startDate)
        _argIndex = 4
        _stmt.bindLong(_argIndex, endDate)
        _argIndex = 5
        _stmt.bindLong(_argIndex, startDate)
        _argIndex = 6
        _stmt.bindLong(_argIndex, endDate)
        _argIndex = 7
        _stmt.bindLong(_argIndex, startDate)
        _argIndex = 8
        _stmt.bindLong(_argIndex, endDate)
        _argIndex = 9
        _stmt.bindLong(_argIndex, startDate)
        _argIndex = 10
        _stmt.bindLong(_argIndex, endDate)
        _argIndex = 11
        _stmt.bindLong(_argIndex, startDate)
        _argIndex = 12
        _stmt.bindLong(_argIndex, endDate)
        // Unlike the other methods, this one finds columns by name, because the outer SELECT *
        // leaves their positions to the subquery. getColumnIndexOrThrow fails before any row is
        // read if a name is missing.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfPartyName: Int = getColumnIndexOrThrow(_stmt, "partyName")
        val _columnIndexOfReference: Int = getColumnIndexOrThrow(_stmt, "reference")
        val _columnIndexOfDebitAmount: Int = getColumnIndexOrThrow(_stmt, "debitAmount")
        val _columnIndexOfCreditAmount: Int = getColumnIndexOrThrow(_stmt, "creditAmount")
        val _result: MutableList<DayBookEntry> = mutableListOf()
        while (_stmt.step()) {
          val _item: DayBookEntry
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpDate: Long
          _tmpDate = _stmt.getLong(_columnIndexOfDate)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpPartyName: String
          _tmpPartyName = _stmt.getText(_columnIndexOfPartyName)
          val _tmpReference: String
          _tmpReference = _stmt.getText(_columnIndexOfReference)
          val _tmpDebitAmount: Double
          _tmpDebitAmount = _stmt.getDouble(_columnIndexOfDebitAmount)
          val _tmpCreditAmount: Double
          _tmpCreditAmount = _stmt.getDouble(_columnIndexOfCreditAmount)
          _item =
              DayBookEntry(_tmpId,_tmpDate,_tmpType,_tmpPartyName,_tmpReference,_tmpDebitAmount,_tmpCreditAmount)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Computes an all-time profit and loss summary from posted sales and sales returns, net of GST.
   */
  public override fun getProfitLossSummary(): Flow<ProfitLossStatement> {
    // Each side is one aggregate row, so the CROSS JOIN yields exactly one row. Sales cost counts
    // quantity plus freeQuantity, while returns cost counts only quantity. For example, revenue
    // 10000 - 1000 = 9000 and cost 6000 - 600 = 5400 give a gross profit of 3600 and a margin of
    // 3600 / 9000 * 100 = 40. Revenue of zero or less yields a margin of 0.0. operatingExpenses is
    // always the literal 0.0. The batches joins keep only lines whose batchId matches a batch row.
    val _sql: String = "\n        SELECT\n            COALESCE(sales.grossRev - returns.returnRev, 0.0) as totalRevenue,\n            COALESCE(sales.grossCogs - returns.returnCogs, 0.0) as totalCogs,\n            COALESCE((sales.grossRev - returns.returnRev) - (sales.grossCogs - returns.returnCogs), 0.0) as grossProfit,\n            CASE WHEN (sales.grossRev - returns.returnRev) > 0\n                 THEN (((sales.grossRev - returns.returnRev) - (sales.grossCogs - returns.returnCogs)) / (sales.grossRev - returns.returnRev)) * 100.0\n                 ELSE 0.0 END as netProfitMarginPercent,\n            COALESCE(sales.grossRev, 0.0) as grossSalesRevenue,\n            COALESCE(returns.returnRev, 0.0) as salesReturnsAmount,\n            0.0 as operatingExpenses\n        FROM (\n            SELECT\n                COALESCE(SUM(si.netAmount / (1.0 + si.gstPercent / 100.0)), 0.0) as grossRev,\n                COALESCE(SUM((si.quantity + si.freeQuantity) * si.costPerUnit), 0.0) as grossCogs\n            FROM sales_items si\n            INNER JOIN batches b ON si.batchId = b.id\n            INNER JOIN sales_invoices inv ON si.invoiceId = inv.id\n            WHERE inv.status = 'POSTED'\n        ) sales\n        CROSS JOIN (\n            SELECT\n                COALESCE(SUM(sri.netAmount / (1.0 + sri.gstPercent / 100.0)), 0.0) as returnRev,\n                COALESCE(SUM(sri.quantity * sri.costPerUnit), 0.0) as returnCogs\n            FROM sales_return_items sri\n            INNER JOIN batches b ON sri.batchId = b.id\n            INNER JOIN sales_returns sr ON sri.returnId = sr.id\n            WHERE sr.status = 'POSTED'\n        ) returns\n    "
    return createFlow(db, false, arrayOf("sales_items", "batches", "sales_invoices", "sales_return_items",
        "sales_returns")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _stmtTotalRevenue: Int = 0
        val _stmtTotalCogs: Int = 1
        val _stmtGrossProfit: Int = 2
        val _stmtNetProfitMarginPercent: Int = 3
        val _stmtGrossSalesRevenue: Int = 4
        val _stmtSalesReturnsAmount: Int = 5
        val _stmtOperatingExpenses: Int = 6
        val _result: ProfitLossStatement
        // The CROSS JOIN of two aggregates always yields a row, and the else branch throws if the
        // statement produces none.
        if (_stmt.step()) {
          val _tmpTotalRevenue: Double
          _tmpTotalRevenue = _stmt.getDouble(_stmtTotalRevenue)
          val _tmpTotalCogs: Double
          _tmpTotalCogs = _stmt.getDouble(_stmtTotalCogs)
          val _tmpGrossProfit: Double
          _tmpGrossProfit = _stmt.getDouble(_stmtGrossProfit)
          val _tmpNetProfitMarginPercent: Double
          _tmpNetProfitMarginPercent = _stmt.getDouble(_stmtNetProfitMarginPercent)
          val _tmpGrossSalesRevenue: Double
          _tmpGrossSalesRevenue = _stmt.getDouble(_stmtGrossSalesRevenue)
          val _tmpSalesReturnsAmount: Double
          _tmpSalesReturnsAmount = _stmt.getDouble(_stmtSalesReturnsAmount)
          val _tmpOperatingExpenses: Double
          _tmpOperatingExpenses = _stmt.getDouble(_stmtOperatingExpenses)
          _result =
              ProfitLossStatement(_tmpTotalRevenue,_tmpTotalCogs,_tmpGrossProfit,_tmpNetProfitMarginPercent,_tmpGrossSalesRevenue,_tmpSalesReturnsAmount,_tmpOperatingExpenses)
        } else {
          error("The query result was empty, but expected a single row to return a NON-NULL object of type <com.example.database.ProfitLossStatement>.")
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lists per-product quantity, revenue, cost and profit from posted sales minus posted returns,
   * highest profit first.
   */
  public override fun getProductProfitability(): Flow<List<ProductProfitReport>> {
    // The INNER JOIN on sales keeps only products with at least one posted sale line. The LEFT
    // JOIN on returns lets products without returns through, with COALESCE making their return
    // figures 0. For example, 50 sold with revenue 5000 and cost 3000, less 5 returned with
    // revenue 500 and cost 300, gives a quantity of 45, revenue of 4500, cost of 2700 and profit
    // of 1800.
    val _sql: String = "\n        SELECT\n            p.id as productId,\n            p.name as productName,\n            COALESCE(s.soldQty, 0) - COALESCE(r.retQty, 0) as quantitySold,\n            COALESCE(s.revenue, 0.0) - COALESCE(r.retRev, 0.0) as salesRevenue,\n            COALESCE(s.cogs, 0.0) - COALESCE(r.retCogs, 0.0) as cogsAmount,\n            (COALESCE(s.revenue, 0.0) - COALESCE(r.retRev, 0.0)) - (COALESCE(s.cogs, 0.0) - COALESCE(r.retCogs, 0.0)) as profit\n        FROM products p\n        INNER JOIN (\n            SELECT\n                si.productId as prodId,\n                SUM(si.quantity) as soldQty,\n                SUM(si.netAmount / (1.0 + si.gstPercent / 100.0)) as revenue,\n                SUM((si.quantity + si.freeQuantity) * si.costPerUnit) as cogs\n            FROM sales_items si\n            INNER JOIN sales_invoices inv ON si.invoiceId = inv.id\n            WHERE inv.status = 'POSTED'\n            GROUP BY si.productId\n        ) s ON p.id = s.prodId\n        LEFT JOIN (\n            SELECT\n                sri.productId as prodId,\n                SUM(sri.quantity) as retQty,\n                SUM(sri.netAmount / (1.0 + sri.gstPercent / 100.0)) as retRev,\n                SUM(sri.quantity * sri.costPerUnit) as retCogs\n            FROM sales_return_items sri\n            INNER JOIN sales_returns sr ON sri.returnId = sr.id\n            WHERE sr.status = 'POSTED'\n            GROUP BY sri.productId\n        ) r ON p.id = r.prodId\n        ORDER BY profit DESC\n    "
    return createFlow(db, false, arrayOf("products", "sales_items", "sales_invoices",
        "sales_return_items", "sales_returns")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _stmtProductId: Int = 0
        val _stmtProductName: Int = 1
        val _stmtQuantitySold: Int = 2
        val _stmtSalesRevenue: Int = 3
        val _stmtCogsAmount: Int = 4
        val _stmtProfit: Int = 5
        val _result: MutableList<ProductProfitReport> = mutableListOf()
        while (_stmt.step()) {
          val _item: ProductProfitReport
          val _tmpProductId: String
          _tmpProductId = _stmt.getText(_stmtProductId)
          val _tmpProductName: String
          _tmpProductName = _stmt.getText(_stmtProductName)
          val _tmpQuantitySold: Int
          _tmpQuantitySold = _stmt.getLong(_stmtQuantitySold).toInt()
          val _tmpSalesRevenue: Double
          _tmpSalesRevenue = _stmt.getDouble(_stmtSalesRevenue)
          val _tmpCogsAmount: Double
          _tmpCogsAmount = _stmt.getDouble(_stmtCogsAmount)
          val _tmpProfit: Double
          _tmpProfit = _stmt.getDouble(_stmtProfit)
          _item =
              ProductProfitReport(_tmpProductId,_tmpProductName,_tmpQuantitySold,_tmpSalesRevenue,_tmpCogsAmount,_tmpProfit)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Room asks each DAO implementation which type converters it requires.
   */
  public companion object {
    /**
     * The list is empty because every column read here maps directly to a String, Long, Int or
     * Double.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
