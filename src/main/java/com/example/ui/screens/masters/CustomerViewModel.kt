/*
 * Keeps one search query that drives two customer lists, exposes the company record, and passes
 * save and archive calls to the repository. Both lists debounce the query by 300 ms, then switch
 * to a new repository flow for each value, cancelling the previous one. All three StateFlows start
 * on first collection in viewModelScope. Writes run as fire-and-forget coroutines, so callers
 * receive no result.
 */
package com.example.ui.screens.masters

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.example.data.CompanyRepository
import com.example.data.MasterRepository
import com.example.database.CompanyEntity
import com.example.database.CustomerEntity

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class CustomerViewModel(
    private val masterRepository: MasterRepository,
    companyRepository: CompanyRepository? = null
) : ViewModel() {

    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    /**
     * With no company repository this holds null permanently; null is also the value until the
     * first emission.
     */
    val company: StateFlow<CompanyEntity?> = (companyRepository?.getCompany() ?: flowOf(null))
        .stateIn(
            scope = viewModelScope,
            started = kotlinx.coroutines.flow.SharingStarted.Lazily,
            initialValue = null
        )

    // A blank query lists all active customers; otherwise the repository search is used.
    @OptIn(ExperimentalCoroutinesApi::class)
    val customers: StateFlow<List<CustomerEntity>> = _searchQuery
        .debounce(300L)
        .flatMapLatest { query ->
            if (query.isBlank()) {
                masterRepository.getActiveCustomers()
            } else {
                masterRepository.searchCustomers(query)
            }
        }
        .stateIn(
            scope = viewModelScope,
            started = kotlinx.coroutines.flow.SharingStarted.Lazily,
            initialValue = emptyList()
        )

    /**
     * Same pipeline as customers, but with balance-bearing repository queries; typing "a" then
     * "ab" within 300 ms issues one search, for "ab" only.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val customersWithBalance: StateFlow<List<com.example.database.CustomerWithBalance>> = _searchQuery
        .debounce(300L)
        .flatMapLatest { query ->
            if (query.isBlank()) {
                masterRepository.getCustomersWithBalance()
            } else {
                masterRepository.searchCustomersWithBalance(query)
            }
        }
        .stateIn(
            scope = viewModelScope,
            started = kotlinx.coroutines.flow.SharingStarted.Lazily,
            initialValue = emptyList()
        )

    fun updateSearchQuery(query: String) {
        // Assigning a value equal to the current one emits nothing, so no new search is triggered.
        _searchQuery.value = query
    }

    fun saveCustomer(customer: CustomerEntity) {
        // The coroutine is cancelled if the view model is cleared before the repository call
        // finishes.
        viewModelScope.launch {
            masterRepository.saveCustomer(customer)
        }
    }

    fun archiveCustomer(customer: CustomerEntity) {
        viewModelScope.launch {
            masterRepository.archiveCustomer(customer)
        }
    }
}
