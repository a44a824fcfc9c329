/*
 * Declares three read-only Room queries whose results arrive as Flows: a daily sales trend, the
 * best-selling products and a one-row business summary; the sales and purchase figures count only
 * rows whose status is POSTED.
 */
package com.example.database

import androidx.room.Dao
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface AnalyticsDao {
    // sales totals for the seven most recent days with posted invoices
    @Query("""
        SELECT 
            strftime('%Y-%m-%d', invoiceDate / 1000, 'unixepoch', 'localtime') as dateString,
            SUM(netAmount) as totalSales
        FROM sales_invoices
        WHERE status = 'POSTED'
        GROUP BY dateString
        ORDER BY dateString DESC
        LIMIT 7
    """)
    /**
     * invoiceDate is held in milliseconds, so it is divided by 1000 before strftime formats it as
     * a local calendar day; the newest day comes first.
     */
    fun getDailySalesTrend(): Flow<List<DailySalesTrend>>

    @Query("""
        SELECT 
            p.name as productName,
            SUM(i.quantity) as totalQuantity,
            SUM(i.netAmount) as totalRevenue
        FROM sales_items i
        INNER JOIN products p ON i.productId = p.id
        INNER JOIN sales_invoices inv ON i.invoiceId = inv.id
        WHERE inv.status = 'POSTED'
        GROUP BY p.id
        ORDER BY totalQuantity DESC
        LIMIT 5
    """)
    /**
     * Ranks products by summed quantity rather than revenue; grouping by p.id keeps two products
     * that share a name apart.
     */
    fun getTopSellingProducts(): Flow<List<TopSellingProduct>>

    @Query("""
        SELECT 
            ((SELECT COALESCE(SUM(netAmount), 0.0) FROM sales_invoices WHERE status = 'POSTED') - (SELECT COALESCE(SUM(netAmount), 0.0) FROM sales_returns WHERE status = 'POSTED')) as totalSalesValue,
            ((SELECT COALESCE(SUM(netAmount), 0.0) FROM purchase_invoices WHERE status = 'POSTED') - (SELECT COALESCE(SUM(netAmount), 0.0) FROM purchase_returns WHERE status = 'POSTED')) as totalPurchaseValue,
            ((SELECT COALESCE(SUM(openingBalance),0.0) FROM customers) + (SELECT COALESCE(SUM(debit) - SUM(credit), 0.0) FROM customer_ledger)) as totalOutstandingReceive,
            ((SELECT COALESCE(SUM(openingBalance),0.0) FROM suppliers) + (SELECT COALESCE(SUM(credit) - SUM(debit), 0.0) FROM supplier_ledger)) as totalOutstandingPay
    """)
    /**
     * COALESCE turns an empty table into 0.0, so each figure is a number; for example, posted
     * sales of 500 minus posted returns of 120 gives a totalSalesValue of 380.
     */
    fun getBusinessSummary(): Flow<BusinessSummary>
}
