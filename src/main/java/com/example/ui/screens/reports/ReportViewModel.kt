/*
 * Exposes report data to a screen as StateFlows and forwards customer receipts and supplier
 * payments to ReportRepository. It also builds the data needed to print one invoice. Each optional
 * repository, when absent, becomes a flow that emits null or an empty list. Every flow uses
 * SharingStarted.Lazily, so its upstream is collected only after the first subscriber and stays
 * active until viewModelScope is cancelled.
 */
package com.example.ui.screens.reports

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.CompanyRepository
import com.example.data.H1RegisterRepository
import com.example.data.MasterRepository
import com.example.data.ReportRepository
import com.example.data.SalesRepository
import com.example.database.CompanyEntity
import com.example.database.CustomerEntity
import com.example.database.CustomerOutstanding
import com.example.database.H1RegisterEntity
import com.example.database.InventoryValuation
import com.example.database.ProductEntity
import com.example.database.SupplierOutstanding
import com.example.ui.screens.sales.FullInvoicePrintData
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class ReportViewModel(
    private val reportRepository: ReportRepository,
    companyRepository: CompanyRepository? = null,
    private val masterRepository: MasterRepository? = null,
    private val h1RegisterRepository: H1RegisterRepository? = null,
    private val salesRepository: SalesRepository? = null
) : ViewModel() {
    /**
     * Holds null until the company flow is collected and emits, which getFullInvoicePrintData
     * depends on.
     */
    val company: StateFlow<CompanyEntity?> =
        (companyRepository?.getCompany() ?: flowOf(null))
            .stateIn(viewModelScope, SharingStarted.Lazily, null)

    val customerOutstanding: StateFlow<List<CustomerOutstanding>> =
        reportRepository.getCustomerOutstanding()
            .stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    val supplierOutstanding: StateFlow<List<SupplierOutstanding>> =
        reportRepository.getSupplierOutstanding()
            .stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    val inventoryValuation: StateFlow<List<InventoryValuation>> =
        reportRepository.getInventoryValuation()
            .stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    val scheduleH1Products: StateFlow<List<ProductEntity>> =
        (masterRepository?.getScheduleH1Products() ?: flowOf(emptyList()))
            .stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    val h1RegisterEntries: StateFlow<List<H1RegisterEntity>> =
        (h1RegisterRepository?.getAll() ?: flowOf(emptyList()))
            .stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    /**
     * Fire-and-forget: the caller gets no result, and the repository call runs in viewModelScope.
     */
    fun postCustomerReceipt(customerId: String, amount: Double, reference: String) {
        viewModelScope.launch {
            reportRepository.postCustomerReceipt(customerId, amount, reference)
        }
    }

    fun postSupplierPayment(supplierId: String, amount: Double, reference: String) {
        viewModelScope.launch {
            reportRepository.postSupplierPayment(supplierId, amount, reference)
        }
    }

    /**
     * Returns null when salesRepository is missing, when idOrNum is null, or when no invoice
     * matches. The customer is left null when masterRepository is absent.
     */
    suspend fun getFullInvoicePrintData(idOrNum: String?): FullInvoicePrintData? {
        val repo = salesRepository ?: return null
        val invoice = repo.getInvoiceByIdOrNumber(idOrNum ?: return null) ?: return null
        
        // Look up by the resolved invoice id first, then fall back to the original key
        val invWithCustomer = repo.getInvoiceWithCustomerByIdOrNumber(invoice.id) ?: repo.getInvoiceWithCustomerByIdOrNumber(idOrNum) ?: return null
        
        // Declared as a var so the let block below can assign it.
        var fullCustomer: CustomerEntity? = null
        masterRepository?.let {
            fullCustomer = it.getCustomerById(invoice.customerId)
        }
        
        // Fetched by the resolved id, so a number and an id that name the same invoice give the
        // same items.
        val fullItems = repo.getDetailedInvoiceItemsByIdOrNumber(invoice.id)
        
        // company.value is a snapshot of the current state, so it stays null unless some collector
        // has already started the company flow.
        return FullInvoicePrintData(
            invoiceWithCustomer = invWithCustomer,
            invoiceEntity = invoice,
            customer = fullCustomer,
            items = fullItems,
            company = company.value
        )
    }
}
