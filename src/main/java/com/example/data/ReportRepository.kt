/*
 * Exposes report queries as Flows passed straight from the report DAO, and records customer
 * receipts and supplier payments as single ledger rows through the sales and purchase DAOs. The
 * read methods add no logic of their own, and the period variants forward their start and end
 * timestamps unchanged. The two posting methods check the amount, stamp the current time and
 * insert one entry each, so no call order between them is needed.
 */
package com.example.data

import com.example.database.B2bB2cSummary
import com.example.database.CustomerLedgerEntity
import com.example.database.CustomerOutstanding
import com.example.database.DayBookEntry
import com.example.database.GstSlabSummary
import com.example.database.GstSummaryReport
import com.example.database.HsnSummaryReport
import com.example.database.InventoryValuation
import com.example.database.ProductProfitReport
import com.example.database.ProfitLossStatement
import com.example.database.PurchaseDao
import com.example.database.ReportDao
import com.example.database.SalesDao
import com.example.database.SupplierLedgerEntity
import com.example.database.SupplierOutstanding

import kotlinx.coroutines.flow.Flow

/**
 * Holds three DAOs and keeps no state of its own.
 */
class ReportRepository(
    private val reportDao: ReportDao,
    private val salesDao: SalesDao,
    private val purchaseDao: PurchaseDao
) {
    fun getCustomerOutstanding(): Flow<List<CustomerOutstanding>> = reportDao.getCustomerOutstanding()
    fun getSupplierOutstanding(): Flow<List<SupplierOutstanding>> = reportDao.getSupplierOutstanding()
    fun getInventoryValuation(): Flow<List<InventoryValuation>> = reportDao.getInventoryValuation()
    fun getGstSummary(): Flow<GstSummaryReport?> = reportDao.getGstSummary()
    fun getGstSummaryForPeriod(startDate: Long, endDate: Long): Flow<GstSummaryReport?> =
        reportDao.getGstSummaryForPeriod(startDate, endDate)
    fun getSalesGstSlabsForPeriod(startDate: Long, endDate: Long): Flow<List<GstSlabSummary>> =
        reportDao.getSalesGstSlabsForPeriod(startDate, endDate)
    fun getHsnSummaryForPeriod(startDate: Long, endDate: Long): Flow<List<HsnSummaryReport>> =
        reportDao.getHsnSummaryForPeriod(startDate, endDate)
    fun getB2bB2cSummaryForPeriod(startDate: Long, endDate: Long): Flow<B2bB2cSummary?> =
        reportDao.getB2bB2cSummaryForPeriod(startDate, endDate)
    fun getDayBook(startDate: Long, endDate: Long): Flow<List<DayBookEntry>> =
        reportDao.getDayBook(startDate, endDate)
    fun getProfitLossSummary(): Flow<ProfitLossStatement?> = reportDao.getProfitLossSummary()
    fun getProductProfitability(): Flow<List<ProductProfitReport>> = reportDao.getProductProfitability()

    suspend fun postCustomerReceipt(customerId: String, amount: Double, reference: String) {
        // Rejects NaN, infinities, zero and negative amounts with IllegalArgumentException before
        // any write, so 0.0 or -50.0 never reaches the ledger.
        require(amount.isFinite() && amount > 0) { "Invalid receipt amount" }
        // A receipt goes on the credit side with zero debit; customerId and reference are passed
        // through unchecked.
        salesDao.insertCustomerLedger(
            CustomerLedgerEntity(
                customerId = customerId,
                date = System.currentTimeMillis(),
                type = "RECEIPT",
                referenceId = reference,
                debit = 0.0,
                credit = amount
            )
        )
    }

    suspend fun postSupplierPayment(supplierId: String, amount: Double, reference: String) {
        // Same amount rule as receipts: 250.0 passes, while Double.NaN throws before the insert.
        require(amount.isFinite() && amount > 0) { "Invalid payment amount" }
        // Payments go on the debit side, the opposite of receipts, which credit the customer
        // ledger; the date is taken at call time.
        purchaseDao.insertSupplierLedger(
            SupplierLedgerEntity(
                supplierId = supplierId,
                date = System.currentTimeMillis(),
                type = "PAYMENT",
                referenceId = reference,
                debit = amount,
                credit = 0.0
            )
        )
    }
}
