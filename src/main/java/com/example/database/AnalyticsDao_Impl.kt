/*
 * Runs the three analytics queries against a RoomDatabase and maps each result row to a value
 * object. Each method keeps its SQL text the same as the annotation and hands a block to
 * createFlow, naming the tables it reads so the Flow runs the query again when any of them
 * changes. Each block prepares one statement on the connection it is given, steps through the
 * rows, and closes the statement in finally whether mapping succeeds or throws.
 */
package com.example.database

import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "LocalVariableName", "RemoveRedundantQualifierName")
public class AnalyticsDao_Impl(
  private val __db: RoomDatabase,
) : AnalyticsDao {
  override public fun getDailySalesTrend(): Flow<List<DailySalesTrend>> {
    // trimMargin strips everything up to each leading bar, leaving the same SQL as on the
    // interface.
    val _sql: String = """
        |
        |        SELECT 
        |            strftime('%Y-%m-%d', invoiceDate / 1000, 'unixepoch', 'localtime') as dateString,
        |            SUM(netAmount) as totalSales
        |        FROM sales_invoices
        |        WHERE status = 'POSTED'
        |        GROUP BY dateString
        |        ORDER BY dateString DESC
        |        LIMIT 7
        |    
        """.trimMargin()
    // false asks for the read without a transaction; only sales_invoices is observed because it is
    // the only table this query reads.
    return createFlow(__db, false, arrayOf("sales_invoices"), {
      _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<DailySalesTrend> = mutableListOf()
        // step returns false once rows run out, so an empty sales table gives an empty list rather
        // than an error.
        while (_stmt.step()) {
          val _item: DailySalesTrend
          val _tmpDateString: String
          // Columns are read by position, so the order of the SELECT list must match these
          // indexes: 0 is dateString and 1 is totalSales.
          _tmpDateString = _stmt.getText(0)
          val _tmpTotalSales: Double
          _tmpTotalSales = _stmt.getDouble(1)
          _item = DailySalesTrend(_tmpDateString,_tmpTotalSales)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    })
  }

  override public fun getTopSellingProducts(): Flow<List<TopSellingProduct>> {
    val _sql: String = """
        |
        |        SELECT 
        |            p.name as productName,
        |            SUM(i.quantity) as totalQuantity,
        |            SUM(i.netAmount) as totalRevenue
        |        FROM sales_items i
        |        INNER JOIN products p ON i.productId = p.id
        |        INNER JOIN sales_invoices inv ON i.invoiceId = inv.id
        |        WHERE inv.status = 'POSTED'
        |        GROUP BY p.id
        |        ORDER BY totalQuantity DESC
        |        LIMIT 5
        |    
        """.trimMargin()
    // All three joined tables are observed, so a renamed product and a newly posted invoice both
    // refresh the list.
    return createFlow(__db, false, arrayOf("sales_items", "products", "sales_invoices"),
        {
      _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<TopSellingProduct> = mutableListOf()
        while (_stmt.step()) {
          val _item: TopSellingProduct
          val _tmpProductName: String
          _tmpProductName = _stmt.getText(0)
          val _tmpTotalQuantity: Int
          // SUM over the quantities is read as a 64-bit value and narrowed to Int to fit
          // TopSellingProduct.
          _tmpTotalQuantity = _stmt.getLong(1).toInt()
          val _tmpTotalRevenue: Double
          _tmpTotalRevenue = _stmt.getDouble(2)
          _item = TopSellingProduct(_tmpProductName,_tmpTotalQuantity,_tmpTotalRevenue)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    })
  }

  override public fun getBusinessSummary(): Flow<BusinessSummary> {
    val _sql: String = """
        |
        |        SELECT 
        |            ((SELECT COALESCE(SUM(netAmount), 0.0) FROM sales_invoices WHERE status = 'POSTED') - (SELECT COALESCE(SUM(netAmount), 0.0) FROM sales_returns WHERE status = 'POSTED')) as totalSalesValue,
        |            ((SELECT COALESCE(SUM(netAmount), 0.0) FROM purchase_invoices WHERE status = 'POSTED') - (SELECT COALESCE(SUM(netAmount), 0.0) FROM purchase_returns WHERE status = 'POSTED')) as totalPurchaseValue,
        |            ((SELECT COALESCE(SUM(openingBalance),0.0) FROM customers) + (SELECT COALESCE(SUM(debit) - SUM(credit), 0.0) FROM customer_ledger)) as totalOutstandingReceive,
        |            ((SELECT COALESCE(SUM(openingBalance),0.0) FROM suppliers) + (SELECT COALESCE(SUM(credit) - SUM(debit), 0.0) FROM supplier_ledger)) as totalOutstandingPay
        |    
        """.trimMargin()
    // Eight tables are observed, one for each subquery, so a change to any invoice, return, party
    // or ledger table updates the summary.
    return createFlow(__db, false, arrayOf("sales_invoices", "sales_returns",
        "purchase_invoices", "purchase_returns", "customers", "customer_ledger", "suppliers",
        "supplier_ledger"), {
      _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: BusinessSummary
        // A SELECT with no FROM clause yields one row, so the else branch runs only if that row is
        // missing.
        if (_stmt.step()) {
          val _tmpTotalSalesValue: Double
          _tmpTotalSalesValue = _stmt.getDouble(0)
          val _tmpTotalPurchaseValue: Double
          _tmpTotalPurchaseValue = _stmt.getDouble(1)
          val _tmpTotalOutstandingReceive: Double
          _tmpTotalOutstandingReceive = _stmt.getDouble(2)
          val _tmpTotalOutstandingPay: Double
          _tmpTotalOutstandingPay = _stmt.getDouble(3)
          _result =
              BusinessSummary(_tmpTotalSalesValue,_tmpTotalPurchaseValue,_tmpTotalOutstandingReceive,_tmpTotalOutstandingPay)
        } else {
          error("The query result was empty, but expected a single row to return a NON-NULL object of type <com.example.database.BusinessSummary>.")
        }
        _result
      } finally {
        _stmt.close()
      }
    })
  }

  public companion object {
    /**
     * No type converters are listed, since every column here is read directly as text, a long or a
     * double.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
