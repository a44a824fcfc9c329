/*
 * Drives the inventory list: text passed to updateSearchQuery is debounced, then switched to
 * either the full stock summary or a filtered search flow, and the latest list is exposed as
 * stockSummary.
 */
package com.example.ui.screens.inventory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.InventoryRepository
import com.example.database.ProductStockSummary
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.stateIn

class InventoryViewModel(
    internal val inventoryRepository: InventoryRepository
) : ViewModel() {

    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    /**
     * A query is used only after 300 ms without a newer one, and flatMapLatest drops the previous
     * repository flow; for example, typing "pa" and then clearing it shows the full summary, which
     * stays an empty list until that first emission.
     */
    val stockSummary: StateFlow<List<ProductStockSummary>> = _searchQuery
        .debounce(300)
        .flatMapLatest { query ->
            if (query.isBlank()) {
                inventoryRepository.getStockSummary()
            } else {
                inventoryRepository.searchStockSummary(query)
            }
        }
        .stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    fun updateSearchQuery(query: String) {
        _searchQuery.value = query
    }
}
