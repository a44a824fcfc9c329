/*
 * Turns the repository's expiry batch stock into an expiry report screen's state and actions. Each
 * batch is analysed once into a severity and a cost and MRP valuation. That analysed list feeds
 * two derived flows: summary totals, and a view filtered by the selected tab and search text and
 * then sorted by the chosen option. The tab, query and sort flows change only through the setters,
 * and each change makes the filtered list re-emit. The action methods launch repository writes for
 * write-offs and supplier returns, or build WhatsApp and CSV text from the batches passed in.
 */
package com.example.ui.screens.reports

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.example.data.CompanyRepository
import com.example.data.InventoryRepository
import com.example.data.PurchaseRepository
import com.example.database.CompanyEntity
import com.example.database.ExpiryBatchItem
import com.example.utils.ExpirySeverity
import com.example.utils.ExpiryUtils
import com.example.utils.WhatsAppUtils
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class ExpiryReportViewModel(
    private val inventoryRepository: InventoryRepository,
    private val purchaseRepository: PurchaseRepository,
    private val companyRepository: CompanyRepository
) : ViewModel() {

    // Loaded active company profile
    val company: StateFlow<CompanyEntity?> = companyRepository.getCompany().stateIn(
        viewModelScope, SharingStarted.WhileSubscribed(5000), null
    )

    /**
     * The tab, search text and sort option are held privately and exposed read-only, so only the
     * setters below change them.
     */
    private val _selectedTab = MutableStateFlow(ExpiryFilterTab.ALL_ALERTS)
    val selectedTab = _selectedTab.asStateFlow()

    private val _searchQuery = MutableStateFlow("")
    val searchQuery = _searchQuery.asStateFlow()

    private val _sortOption = MutableStateFlow(ExpirySortOption.EXPIRY_DATE)
    val sortOption = _sortOption.asStateFlow()

    // Raw expiry batch stock from the inventory repository
    private val _rawExpiryItems = inventoryRepository.getExpiryStock()

    // Each batch paired with its expiry analysis and its cost and MRP stock valuations
    val allAnalyzedItems: StateFlow<List<ExpiryReportItemUi>> = _rawExpiryItems
        .map { list ->
            list.map { item ->
                val analysisResult = ExpiryUtils.analyzeExpiry(item.expiryDate)
                // Valuations use the stock on hand, e.g. purchaseRate 12.5 and MRP 18.0 with 40
                // units give a cost value of 500.0 and an MRP value of 720.0.
                ExpiryReportItemUi(
                    item = item,
                    analysis = analysisResult,
                    costValue = item.purchaseRate * item.currentStock.toDouble(),
                    mrpValue = item.mrp * item.currentStock.toDouble()
                )
            }
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // Overall dashboard metrics display values
    val summaryMetrics = allAnalyzedItems.map { list ->
        var expiredCount = 0
        // The totals are rebuilt from scratch on every emission of the analysed list, so nothing
        // carries over between updates.
        var expiredCost = 0.0
        var expiredMrp = 0.0

        var expiring90Count = 0
        var expiring90Cost = 0.0
        var expiring90Mrp = 0.0

        var safeCount = 0

        list.forEach { ui ->
            when (ui.analysis.severity) {
                ExpirySeverity.EXPIRED -> {
                    expiredCount++
                    expiredCost += ui.costValue
                    expiredMrp += ui.mrpValue
                }
                // The 30, 60 and 90 day severities all fall into the single near-expiry bucket, so
                // the summary does not split them.
                ExpirySeverity.CRITICAL_30,
                ExpirySeverity.WARNING_60,
                ExpirySeverity.CAUTION_90 -> {
                    expiring90Count++
                    expiring90Cost += ui.costValue
                    expiring90Mrp += ui.mrpValue
                }
                // SAFE batches are counted but add nothing to any value total.
                ExpirySeverity.SAFE -> {
                    safeCount++
                }
            }
        }

        // Until the first list arrives, subscribers see the default ExpirySummaryMetrics() given
        // to stateIn.
        ExpirySummaryMetrics(
            expiredCount = expiredCount,
            expiredCostValue = expiredCost,
            expiredMrpValue = expiredMrp,
            nearExpiryCount = expiring90Count,
            nearExpiryCostValue = expiring90Cost,
            nearExpiryMrpValue = expiring90Mrp,
            safeCount = safeCount
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), ExpirySummaryMetrics())

    // Filtered and sorted results list dynamic evaluation
    val filteredItems = combine(
        allAnalyzedItems,
        _selectedTab,
        _searchQuery,
        _sortOption
    ) { list, tab, query, sort ->
        var result = when (tab) {
            // ALL_ALERTS keeps every severity except SAFE, and ALL_BATCHES passes the list through
            // unfiltered.
            ExpiryFilterTab.ALL_ALERTS -> list.filter { it.analysis.severity != ExpirySeverity.SAFE }
            ExpiryFilterTab.EXPIRED -> list.filter { it.analysis.severity == ExpirySeverity.EXPIRED }
            ExpiryFilterTab.DAYS_30 -> list.filter { it.analysis.severity == ExpirySeverity.CRITICAL_30 }
            ExpiryFilterTab.DAYS_60 -> list.filter { it.analysis.severity == ExpirySeverity.WARNING_60 }
            ExpiryFilterTab.DAYS_90 -> list.filter { it.analysis.severity == ExpirySeverity.CAUTION_90 }
            ExpiryFilterTab.ALL_BATCHES -> list
        }

        // Apply search text query filtering
        val normalizedQuery = query.trim().lowercase()
        // A blank query skips the search step entirely, and a query like "  Amox " is matched as
        // "amox" against each lowercased field.
        if (normalizedQuery.isNotBlank()) {
            // The supplier name may be null, and the == true check makes a missing supplier count
            // as no match.
            result = result.filter {
                it.item.productName.lowercase().contains(normalizedQuery) ||
                it.item.batchNumber.lowercase().contains(normalizedQuery) ||
                it.item.brand.lowercase().contains(normalizedQuery) ||
                (it.item.supplierName?.lowercase()?.contains(normalizedQuery) == true)
            }
        }

        // Apply designated sorting metrics
        when (sort) {
            // The value of this when is the lambda's result, so the sorted copy is what the flow
            // emits. Ties on days until expiry fall back to product name, e.g. two batches at 12
            // days sort as "Amox" before "Cetrizine".
            ExpirySortOption.EXPIRY_DATE -> {
                result.sortedWith(compareBy({ it.analysis.daysUntilExpiry }, { it.item.productName }))
            }
            ExpirySortOption.VALUE_LOSS -> {
                // Value loss ranks by cost value, not MRP value, with the largest first.
                result.sortedByDescending { it.costValue }
            }
            ExpirySortOption.STOCK_QTY -> {
                result.sortedByDescending { it.item.currentStock }
            }
            ExpirySortOption.NAME -> {
                result.sortedBy { it.item.productName.lowercase() }
            }
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Each setter replaces one input of the combine above, which recomputes filteredItems from the
     * current analysed list.
     */
    fun setTab(tab: ExpiryFilterTab) {
        _selectedTab.value = tab
    }

    fun setSearchQuery(query: String) {
        _searchQuery.value = query
    }

    fun setSortOption(sort: ExpirySortOption) {
        _sortOption.value = sort
    }

    /**
     * Writes off expired stock units.
     */
    fun writeOffStock(item: ExpiryBatchItem, quantity: Int, remarks: String) {
        // The write runs in viewModelScope without reporting success or failure back to the
        // caller.
        viewModelScope.launch {
            // Blank remarks are replaced with a default that names the batch number.
            val safeRemarks = if (remarks.isBlank()) "Expiry Write-off batch ${item.batchNumber}" else remarks
            inventoryRepository.writeOffExpiredStock(item.productId, item.batchId, quantity, safeRemarks)
        }
    }

    /**
     * Returns expiring batch stock to the supplier as a purchase return.
     */
    fun returnToSupplier(item: ExpiryBatchItem, supplierId: String, returnInvoiceNumber: String, quantity: Int, remarks: String) {
        viewModelScope.launch {
            // A blank invoice number gets a generated one whose numeric part is the current time
            // in milliseconds modulo 100000, so it is between 0 and 99999.
            val safeInvoice = if (returnInvoiceNumber.isBlank()) "PR-EXP-${System.currentTimeMillis() % 100000}" else returnInvoiceNumber
            val returnDate = System.currentTimeMillis()
            val safeRemarks = if (remarks.isBlank()) "Expiry Return: Batch ${item.batchNumber}" else remarks
            // The return identifies the batch by its batch number rather than batchId, and is
            // priced at the batch's purchase rate.
            purchaseRepository.postPurchaseReturn(
                supplierId,
                safeInvoice,
                returnDate,
                item.productId,
                item.batchNumber,
                quantity,
                item.purchaseRate,
                0.0,
                safeRemarks
            )
        }
    }

    /**
     * Builds the WhatsApp supplier claim message for the given items.
     */
    fun getWhatsAppShareText(items: List<ExpiryBatchItem>, supplierFilter: String? = null): String {
        // A blank trade name falls back to the business name; a blank business name falls back to the default
        val clinicName = company.value?.tradeName?.ifBlank { null } ?: company.value?.businessName?.ifBlank { null }
            ?: (company.value?.businessName?.ifBlank { "PharmaManager Store" } ?: "PharmaManager Store")
        // company.value holds the initial null until the company flow has been collected, and in
        // that case the default store name is used.
        return ExpiryUtils.buildWhatsAppClaimMessage(clinicName, supplierFilter, items)
    }

    /**
     * Sends this batch's claim message to its supplier on WhatsApp.
     */
    fun notifySupplier(item: ExpiryReportItemUi, context: Context) {
        // A batch without a supplier mobile sends an empty number, and the claim text is limited
        // to this one batch under its supplier's name.
        WhatsAppUtils.sendWhatsAppMessage(context, item.item.supplierMobile.orEmpty(), getWhatsAppShareText(listOf(item.item), item.item.supplierName))
    }

    /**
     * Builds the CSV export content for the given items.
     */
    fun getCsvContent(items: List<ExpiryBatchItem>): String {
        // The CSV text covers only the items passed in, not the current filter state.
        return ExpiryUtils.buildCsvContent(items)
    }

    /**
     * The factory holds the three repositories and hands them to each new ExpiryReportViewModel.
     */
    class Factory(
        private val inventoryRepository: InventoryRepository,
        private val purchaseRepository: PurchaseRepository,
        private val companyRepository: CompanyRepository
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // The cast is unchecked because the requested modelClass is ignored, so this factory
            // only works when asked for ExpiryReportViewModel.
            return ExpiryReportViewModel(inventoryRepository, purchaseRepository, companyRepository) as T
        }
    }
}
