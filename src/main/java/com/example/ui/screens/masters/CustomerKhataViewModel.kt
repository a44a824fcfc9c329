/*
 * Exposes one customer's record, the company record, that customer's ledger rows and a combined
 * balance as StateFlows for a screen, and records incoming payments. Each read flow is turned into
 * a StateFlow with stateIn on viewModelScope, so it stays active while collected and for five
 * seconds after the last collector leaves. recordPayment checks the amount, then posts a receipt
 * through the report repository in a coroutine. Progress goes out through isRecordingPayment and
 * the outcome through the error and success message flows, which the UI resets with clearMessages.
 * The nested Factory passes the customer id and repositories into the constructor.
 */
package com.example.ui.screens.masters

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.example.data.CompanyRepository
import com.example.data.MasterRepository
import com.example.data.ReportRepository
import com.example.database.CompanyEntity
import com.example.database.CustomerEntity
import com.example.database.CustomerLedgerEntity
import com.example.database.SalesDao
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class CustomerKhataViewModel(
    val customerId: String,
    private val masterRepository: MasterRepository,
    private val salesDao: SalesDao,
    private val reportRepository: ReportRepository,
    companyRepository: CompanyRepository
) : ViewModel() {

    /**
     * Starts as null, so the UI must handle a null value until the repository flow first emits.
     */
    val customer: StateFlow<CustomerEntity?> = masterRepository.getCustomerByIdFlow(customerId)
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = null
        )

    val company: StateFlow<CompanyEntity?> = companyRepository.getCompany()
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = null
        )

    val ledgerEntries: StateFlow<List<CustomerLedgerEntity>> = salesDao.getCustomerLedger(customerId)
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = emptyList()
        )

    // Opening balance plus the balance accumulated in the ledger
    val currentBalance: StateFlow<Double> = combine(
        masterRepository.getCustomerByIdFlow(customerId),
        salesDao.getCustomerBalance(customerId)
    ) { customer, ledgerBalance ->
        val opening = customer?.openingBalance ?: 0.0
        // Subscribes to the customer flow separately from the customer property. A null side
        // counts as zero: opening 500.0 with ledger -200.0 gives 300.0, and opening 500.0 with a
        // null ledger balance gives 500.0.
        opening + (ledgerBalance ?: 0.0)
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = 0.0
    )

    private val _isRecordingPayment = MutableStateFlow(false)
    val isRecordingPayment: StateFlow<Boolean> = _isRecordingPayment.asStateFlow()

    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    private val _successMessage = MutableStateFlow<String?>(null)
    val successMessage: StateFlow<String?> = _successMessage.asStateFlow()

    fun clearMessages() {
        _errorMessage.value = null
        _successMessage.value = null
    }

    fun recordPayment(amount: Double, paymentMode: String, reference: String) {
        // Zero and negative amounts are rejected before any coroutine starts, so
        // isRecordingPayment never turns true for them.
        if (amount <= 0.0) {
            _errorMessage.value = "Kripya valid amount darj karein (> 0)"
            return
        }

        viewModelScope.launch {
            // The finally block resets this flag after both a successful post and a thrown
            // exception.
            _isRecordingPayment.value = true
            try {
                // Mode "UPI" with reference "123" gives "UPI - 123"; a blank or whitespace-only
                // reference leaves just "UPI".
                val finalRef = if (reference.isNotBlank()) "$paymentMode - $reference" else paymentMode
                reportRepository.postCustomerReceipt(
                    customerId = customerId,
                    amount = amount,
                    reference = finalRef
                )
                // String.format uses the default locale, so 1500.0 shows as ₹1500.00 in a locale
                // with a dot decimal separator.
                _successMessage.value = "₹${String.format("%.2f", amount)} safaltapoorvak jama kiye gaye!"
            } catch (e: Exception) {
                _errorMessage.value = "Bhugtan save karne me truti: ${e.localizedMessage}"
            } finally {
                _isRecordingPayment.value = false
            }
        }
    }

    class Factory(
        private val customerId: String,
        private val masterRepository: MasterRepository,
        private val salesDao: SalesDao,
        private val reportRepository: ReportRepository,
        private val companyRepository: CompanyRepository
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return CustomerKhataViewModel(customerId, masterRepository, salesDao, reportRepository, companyRepository) as T
        }
    }
}
