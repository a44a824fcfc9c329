/*
 * Turns the selected ReportPeriod into a millisecond range and re-runs each period-bound
 * repository query whenever that period changes, exposing every result as a StateFlow. setPeriod
 * writes the one shared MutableStateFlow. forPeriod maps it through periodRange and flatMapLatest,
 * so each new period replaces the previous query. The P&L and product-profit flows never read the
 * period.
 */
package com.example.ui.screens.reports

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.ReportRepository
import com.example.database.B2bB2cSummary
import com.example.database.DayBookEntry
import com.example.database.GstSlabSummary
import com.example.database.GstSummaryReport
import com.example.database.HsnSummaryReport
import com.example.database.ProductProfitReport
import com.example.database.ProfitLossStatement
import java.util.Calendar
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.stateIn

/**
 * GST and day-book reports for the selected ReportPeriod; P&L and product profitability cover all
 * posted documents.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class FinancialReportsViewModel(private val reportRepository: ReportRepository) : ViewModel() {

    /**
     * Starts on THIS_MONTH, so the first queries cover the current calendar month.
     */
    private val _selectedPeriod = MutableStateFlow(ReportPeriod.THIS_MONTH)
    val selectedPeriod: StateFlow<ReportPeriod> = _selectedPeriod.asStateFlow()

    fun setPeriod(period: ReportPeriod) {
        _selectedPeriod.value = period
    }

    /**
     * flatMapLatest cancels the old period's query when the period changes. Lazily starts
     * collecting on the first subscriber and keeps collecting for the life of viewModelScope;
     * subscribers see initial until the first emission.
     */
    private fun <T> forPeriod(initial: T, query: (Long, Long) -> Flow<T>): StateFlow<T> =
        _selectedPeriod.flatMapLatest { period -> periodRange(period).let { (from, to) -> query(from, to) } }
            .stateIn(viewModelScope, SharingStarted.Lazily, initial)

    /**
     * ALL_TIME's range ends at Long.MAX_VALUE, and that value routes the summary to the unbounded
     * query instead of the ranged one.
     */
    val gstSummary: StateFlow<GstSummaryReport?> = forPeriod(null) { from, to ->
        if (to == Long.MAX_VALUE) reportRepository.getGstSummary()
        else reportRepository.getGstSummaryForPeriod(from, to)
    }
    /**
     * These queries always get the raw range, so for ALL_TIME they receive 0 to Long.MAX_VALUE.
     */
    val gstSlabs: StateFlow<List<GstSlabSummary>> = forPeriod(emptyList(), reportRepository::getSalesGstSlabsForPeriod)
    val hsnSummary: StateFlow<List<HsnSummaryReport>> = forPeriod(emptyList(), reportRepository::getHsnSummaryForPeriod)
    val b2bB2cSummary: StateFlow<B2bB2cSummary?> = forPeriod(null, reportRepository::getB2bB2cSummaryForPeriod)
    val dayBook: StateFlow<List<DayBookEntry>> = forPeriod(emptyList(), reportRepository::getDayBook)

    val profitLoss: StateFlow<ProfitLossStatement?> = reportRepository.getProfitLossSummary()
        .stateIn(viewModelScope, SharingStarted.Lazily, null)
    val productProfitability: StateFlow<List<ProductProfitReport>> = reportRepository.getProductProfitability()
        .stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    companion object {
        /** First and last millisecond of the period around [now]; the financial year runs April to March. */
        fun periodRange(period: ReportPeriod, now: Long = System.currentTimeMillis()): Pair<Long, Long> {
            if (period == ReportPeriod.ALL_TIME) return 0L to Long.MAX_VALUE
            val cal = Calendar.getInstance().apply { timeInMillis = now }
            val year = cal.get(Calendar.YEAR)
            val month = cal.get(Calendar.MONTH)
            // Calendar months count from 0. Any period not matched by name takes the April–March
            // financial year: a date in February (1) is before APRIL (3), so the range starts the
            // previous year's April.
            val (startYear, startMonth, months) = when (period) {
                ReportPeriod.THIS_MONTH -> Triple(year, month, 1)
                // January (0) steps back to December (11) of the previous year.
                ReportPeriod.LAST_MONTH -> if (month == 0) Triple(year - 1, 11, 1) else Triple(year, month - 1, 1)
                // Integer division floors to the quarter's first month, e.g. August (7) gives 7 /
                // 3 * 3 = 6, July, and three months run July to September.
                ReportPeriod.THIS_QUARTER -> Triple(year, month / 3 * 3, 3)
                else -> if (month >= Calendar.APRIL) Triple(year, Calendar.APRIL, 12) else Triple(year - 1, Calendar.APRIL, 12)
            }
            // clear() zeroes the time fields, so the range starts at midnight in the default time
            // zone.
            cal.clear()
            cal.set(startYear, startMonth, 1)
            val from = cal.timeInMillis
            cal.add(Calendar.MONTH, months)
            // Adding the month count and taking 1 ms off gives the last millisecond of the period,
            // so a month's end follows its real length.
            return from to cal.timeInMillis - 1
        }
    }
}
