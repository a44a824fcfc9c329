/*
 * Read-only Room queries that turn ledgers, invoices, items, vouchers, expenses and products into
 * report rows. Each is exposed as a Flow that Room re-emits when the tables it reads change. The
 * aggregation is done in SQL, so Kotlin only maps the named columns onto report classes such as
 * CustomerOutstanding or ProfitLossStatement. Period queries take inclusive start and end
 * timestamps.
 */
package com.example.database

import androidx.room.Dao
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface ReportDao {

    /**
     * Per customer, subtracts receipt, credit note and 'OPENING BALANCE' entries from invoice
     * entries; invoices of 1000 and a receipt of 400 give 600. HAVING drops customers whose result
     * is exactly zero, and the inner join drops ledger rows without a matching customer.
     */
    @Query("""
        SELECT 
            (COALESCE(SUM(CASE WHEN l.entryType = 'INVOICE' THEN l.amount ELSE 0.0 END), 0.0) - 
            COALESCE(SUM(CASE WHEN l.entryType IN ('RECEIPT', 'CREDIT_NOTE', 'OPENING BALANCE') THEN l.amount ELSE 0.0 END), 0.0)) as totalOutstanding,
            l.customerId,
            MAX(c.name) as customerName,
            MAX(c.mobile) as customerMobile
        FROM customer_ledger l
        JOIN customers c ON l.customerId = c.id
        GROUP BY l.customerId
        HAVING totalOutstanding != 0
    """)
    fun getCustomerOutstanding(): Flow<List<CustomerOutstanding>>

    /**
     * Same balance rule as the customer query, applied to supplier_ledger and suppliers, with zero
     * balances left out.
     */
    @Query("""
        SELECT 
            (COALESCE(SUM(CASE WHEN l.entryType = 'INVOICE' THEN l.amount ELSE 0.0 END), 0.0) - 
            COALESCE(SUM(CASE WHEN l.entryType IN ('RECEIPT', 'CREDIT_NOTE', 'OPENING BALANCE') THEN l.amount ELSE 0.0 END), 0.0)) as totalOutstanding,
            l.supplierId,
            MAX(s.name) as supplierName,
            MAX(s.mobile) as supplierMobile
        FROM supplier_ledger l
        JOIN suppliers s ON l.supplierId = s.id
        GROUP BY l.supplierId
        HAVING totalOutstanding != 0
    """)
    fun getSupplierOutstanding(): Flow<List<SupplierOutstanding>>

    /**
     * Merges sales invoices and vouchers in the date range into one list, newest first. Invoice
     * rows always report mode 'CASH' and use the invoice number as narration. Voucher types
     * RECEIPT and PAYMENT become, for example, 'Voucher RECEIPT', INCOME and EXPENSE keep their
     * own labels, and any other type becomes 'Voucher OTHERS'.
     */
    @Query("""
        SELECT * FROM (
            SELECT 
                item.invoiceDate as date,
                'Sales Invoice' as type,
                item.invoiceNumber as narration,
                c.name as party,
                item.amount as amount,
                'CASH' as mode
            FROM sales_invoices item
            JOIN customers c ON item.customerId = c.id
            WHERE item.invoiceDate >= :startDate AND item.invoiceDate <= :endDate
            
            UNION ALL
            
            SELECT 
                voucher.voucherDate as date,
                CASE 
                    WHEN voucher.voucherType IN ('RECEIPT', 'PAYMENT') THEN 'Voucher ' || voucher.voucherType
                    WHEN voucher.voucherType = 'INCOME' THEN 'Voucher INCOME'
                    WHEN voucher.voucherType = 'EXPENSE' THEN 'Voucher EXPENSE'
                    ELSE 'Voucher OTHERS' 
                END as type,
                voucher.category as narration,
                voucher.paidTo as party,
                voucher.amount as amount,
                voucher.paymentMode as mode
            FROM vouchers voucher
            WHERE voucher.voucherDate >= :startDate AND voucher.voucherDate <= :endDate
        ) ORDER BY date DESC
    """)
    fun getDayBook(startDate: Long, endDate: Long): Flow<List<DayBookEntry>>

    /**
     * Totals tax and amount over every purchase line with no date filter, and fills both output
     * columns with a fixed 0.0.
     */
    @Query("""
        SELECT 
            SUM(taxAmount) as totalInputTax,
            SUM(totalAmount) as totalInputSales,
            0.0 as totalOutputTax,
            0.0 as totalOutputSales
        FROM purchase_items
    """)
    fun getGstSummary(): Flow<GstSummaryReport?>

    /**
     * Dates are inclusive. Each output subquery totals the sales lines of sales invoices dated
     * within the same period.
     */
    @Query("""
        SELECT 
            COUNT(pi.id) as totalPurchases,
            SUM(pi.taxAmount) as totalInputTax,
            SUM(pi.totalAmount) as totalInputSales,
            (SELECT SUM(si.taxAmount) FROM sales_items si JOIN sales_invoices inv ON si.invoiceId = inv.id WHERE inv.invoiceDate >= :startDate AND inv.invoiceDate <= :endDate) as totalOutputTax,
            (SELECT SUM(si.totalAmount) FROM sales_items si JOIN sales_invoices inv ON si.invoiceId = inv.id WHERE inv.invoiceDate >= :startDate AND inv.invoiceDate <= :endDate) as totalOutputSales
        FROM purchase_invoices pi
        WHERE pi.purchaseDate >= :startDate AND pi.purchaseDate <= :endDate
    """)
    /**
     * Without GROUP BY the query always yields one row. With no purchases in range the count is 0
     * and the input sums are NULL, while the output subqueries still total that period's sales on
     * their own.
     */
    fun getGstSummaryForPeriod(startDate: Long, endDate: Long): Flow<GstSummaryReport?>

    /**
     * Customers with a GST number of 15 or more characters count as B2B and all others as B2C. A
     * NULL number also counts as B2C, because its length comparison is not true. Each invoice's
     * value and tax come from a correlated subquery over its sales items, giving up to two rows,
     * one per category.
     */
    @Query("""
        SELECT 
            CASE WHEN LENGTH(pc.gstNumber) >= 15 THEN 'B2B' ELSE 'B2C' END as categoryType,
            COUNT(DISTINCT pi.id) as invoiceCount,
            SUM((SELECT COALESCE(SUM(pi2.totalAmount), 0.0) FROM sales_items pi2 WHERE pi2.invoiceId = pi.id)) as totalValue,
            SUM((SELECT COALESCE(SUM(pi2.taxAmount), 0.0) FROM sales_items pi2 WHERE pi2.invoiceId = pi.id)) as totalTaxAmount
        FROM sales_invoices pi
        JOIN customers pc ON pi.customerId = pc.id
        WHERE pi.invoiceDate >= :startDate AND pi.invoiceDate <= :endDate
        GROUP BY CASE WHEN LENGTH(pc.gstNumber) >= 15 THEN 'B2B' ELSE 'B2C' END
    """)
    fun getB2bB2cSummaryForPeriod(startDate: Long, endDate: Long): Flow<B2bB2cSummary?>

    /**
     * Values current stock at MRP and at each product's average purchase price across all its
     * purchase lines, using 0 for a product never purchased. For example, stock 10 with purchase
     * prices 50 and 70 gives 600 at cost. With no GROUP BY there is one summary row.
     */
    @Query("""
        SELECT 
            COUNT(p.id) as totalProducts,
            SUM(p.stockQuantity * COALESCE((SELECT AVG(si.purchasePrice) FROM purchase_items si WHERE si.productId = p.id), 0.0)) as totalAssetPurchaseValue,
            SUM(p.stockQuantity * p.mrp) as totalRetailAssetValue,
            CAST(SUM(p.stockQuantity) AS INTEGER) as totalQuantity
        FROM products p
    """)
    fun getInventoryValuation(): Flow<List<InventoryValuation>>

    /**
     * Revenue is the sum of sales item totals and direct cost is quantity times purchase price,
     * both over items whose invoice exists. Indirect expenses combine the expenses table with
     * EXPENSE vouchers; indirect income comes from INCOME vouchers. Revenue 1000, cost 700, income
     * 50 and expenses 100 give gross 300 and net 250. The one-row FROM subquery makes the result
     * exactly one row, and COALESCE keeps empty tables at 0.
     */
    @Query("""
        SELECT
            (SELECT COALESCE(SUM(si.totalAmount), 0.0) FROM sales_items si JOIN sales_invoices inv ON si.invoiceId = inv.id) as totalRevenue,
            (SELECT COALESCE(SUM(si.quantity * si.purchasePrice), 0.0) FROM sales_items si JOIN sales_invoices inv ON si.invoiceId = inv.id) as totalDirectCost,
            (SELECT COALESCE(SUM(expenseAmount), 0.0) FROM (SELECT amount as expenseAmount FROM expenses UNION ALL SELECT amount as expenseAmount FROM vouchers WHERE voucherType = 'EXPENSE')) as totalIndirectExpenses,
            (SELECT COALESCE(SUM(incomeAmount), 0.0) FROM (SELECT amount as incomeAmount FROM vouchers WHERE voucherType = 'INCOME')) as totalIndirectIncome,
            ((SELECT COALESCE(SUM(si.totalAmount), 0.0) FROM sales_items si JOIN sales_invoices inv ON si.invoiceId = inv.id) - 
             (SELECT COALESCE(SUM(si.quantity * si.purchasePrice), 0.0) FROM sales_items si JOIN sales_invoices inv ON si.invoiceId = inv.id)) as grossProfit,
            ((SELECT COALESCE(SUM(si.totalAmount), 0.0) FROM sales_items si JOIN sales_invoices inv ON si.invoiceId = inv.id) -
             (SELECT COALESCE(SUM(si.quantity * si.purchasePrice), 0.0) FROM sales_items si JOIN sales_invoices inv ON si.invoiceId = inv.id) +
             (SELECT COALESCE(SUM(incomeAmount), 0.0) FROM (SELECT amount as incomeAmount FROM vouchers WHERE voucherType = 'INCOME')) -
             (SELECT COALESCE(SUM(expenseAmount), 0.0) FROM (SELECT amount as expenseAmount FROM expenses UNION ALL SELECT amount as expenseAmount FROM vouchers WHERE voucherType = 'EXPENSE'))) as netProfit
        FROM (SELECT 1 LIMIT 1)
    """)
    fun getProfitLossSummary(): Flow<ProfitLossStatement?>

    /**
     * Keeps the 10 most profitable products. Margin is profit over revenue, and NULLIF turns zero
     * revenue into a NULL margin, which fails both thresholds and lands in 'Low Margin'. Revenue
     * 200 and cost 140 give profit 60 and margin 0.30, which is 'High Margin'; 0.12 up to below
     * 0.25 is 'Medium Margin'.
     */
    @Query("""
        SELECT
            si.productId,
            p.name as productName,
            p.category as productCategory,
            SUM(si.quantity) as totalQuantity,
            SUM(si.totalAmount) as revenue,
            SUM(si.quantity * si.purchasePrice) as cogs,
            (SUM(si.totalAmount) - SUM(si.quantity * si.purchasePrice)) as profit,
            (SUM(si.totalAmount) - SUM(si.quantity * si.purchasePrice)) * 1.0 / NULLIF(SUM(si.totalAmount), 0.0) as margin,
            CASE 
                WHEN (SUM(si.totalAmount) - SUM(si.quantity * si.purchasePrice)) * 1.0 / NULLIF(SUM(si.totalAmount), 0.0) >= 0.25 THEN 'High Margin'
                WHEN (SUM(si.totalAmount) - SUM(si.quantity * si.purchasePrice)) * 1.0 / NULLIF(SUM(si.totalAmount), 0.0) >= 0.12 THEN 'Medium Margin'
                ELSE 'Low Margin'
            END as classification
        FROM sales_items si
        JOIN products p ON si.productId = p.id
        GROUP BY si.productId
        ORDER BY profit DESC
        LIMIT 10
    """)
    fun getProductProfitability(): Flow<List<ProductProfitReport>>

    /**
     * Groups sales lines by the trimmed GST rate text, counting a blank rate as '0.0', and reports
     * taxable value as total minus tax. Ordering casts the slab to REAL so '5' sorts before '12',
     * which plain text order would reverse.
     */
    @Query("""
        SELECT
            CASE WHEN TRIM(product.gstRate) = '' THEN '0.0' ELSE TRIM(product.gstRate) END as slab,
            COUNT(DISTINCT bill.invoiceId) as salesInvoiceCount,
            SUM(bill.taxAmount) as salesTaxAmount,
            SUM(bill.totalAmount) - SUM(bill.taxAmount) as salesTaxableValue,
            SUM(bill.totalAmount) as salesTotalAmount
        FROM sales_items bill
        INNER JOIN products product ON bill.productId = product.id
        INNER JOIN sales_invoices invoice ON bill.invoiceId = invoice.id
        WHERE invoice.invoiceDate BETWEEN :startDate AND :endDate
        GROUP BY CASE WHEN TRIM(product.gstRate) = '' THEN '0.0' ELSE TRIM(product.gstRate) END
        ORDER BY CAST(CASE WHEN TRIM(product.gstRate) = '' THEN '0.0' ELSE TRIM(product.gstRate) END AS REAL) ASC
    """)
    fun getSalesGstSlabsForPeriod(startDate: Long, endDate: Long): Flow<List<GstSlabSummary>>

    /**
     * Groups sales lines by HSN code, GST rate and quantity label, with NULLs replaced by
     * defaults. Each group's tax is split equally into CGST and SGST, so tax 18 gives 9 and 9.
     * Groups with the largest total amount come first.
     */
    @Query("""
        SELECT
            COALESCE(linked.hsnCode, '') as hsnCode,
            COALESCE(linked.gstRate, '0') as gstRate,
            COALESCE(linked.quantityLabel, '') as quantityLabel,
            COALESCE(SUM(bill.quantity), 0) as totalQuantity,
            COALESCE(SUM(bill.totalAmount) - SUM(bill.taxAmount), 0.0) as taxableValue,
            COALESCE(SUM(bill.taxAmount) / 2.0, 0.0) as cgst,
            COALESCE(SUM(bill.taxAmount) / 2.0, 0.0) as sgst,
            COALESCE(SUM(bill.taxAmount), 0.0) as taxAmount,
            COALESCE(SUM(bill.totalAmount), 0.0) as totalAmount
        FROM sales_items bill
        INNER JOIN products linked ON bill.productId = linked.id
        INNER JOIN sales_invoices invoice ON bill.invoiceId = invoice.id
        WHERE invoice.invoiceDate BETWEEN :startDate AND :endDate
        GROUP BY COALESCE(linked.hsnCode, ''), COALESCE(linked.gstRate, '0'), COALESCE(linked.quantityLabel, '')
        ORDER BY totalAmount DESC
    """)
    fun getHsnSummaryForPeriod(startDate: Long, endDate: Long): Flow<List<HsnSummaryReport>>
}
