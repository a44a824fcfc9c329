/*
 * Backs a product master screen: a search text feeds a debounced product list, while suppliers and
 * connection settings are exposed as state for the UI. Edits, archiving and substitute lookups go
 * straight to the master repository. Catalog sync picks a supplier, downloads that supplier's
 * catalog through the order repository and imports it. The outcome is posted as a message the UI
 * clears with clearCatalogSyncMessage, and a busy flag blocks overlapping syncs until the running
 * one ends.
 */
package com.example.ui.screens.masters

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.MasterRepository
import com.example.data.MayaConnectSettings
import com.example.data.OrderRepository
import com.example.database.ProductEntity
import com.example.database.SupplierEntity
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class ProductViewModel(
    private val masterRepository: MasterRepository,
    private val orderRepository: OrderRepository
) : ViewModel() {
    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    /**
     * Waits 300 ms after the last change, and flatMapLatest drops the previous query's flow, so
     * typing "ab" then "abc" quickly runs only the "abc" search. A blank query shows all active
     * products. Sharing starts with the first collector and lasts for the ViewModel's lifetime.
     */
    @OptIn(ExperimentalCoroutinesApi::class, FlowPreview::class)
    val products: StateFlow<List<ProductEntity>> = _searchQuery
        .debounce(300)
        .flatMapLatest { query ->
            if (query.isBlank()) {
                masterRepository.getActiveProducts()
            } else {
                masterRepository.searchProducts(query)
            }
        }
        .stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    /**
     * Uses the same lazy sharing as products and holds an empty list until the repository emits.
     */
    val suppliers: StateFlow<List<SupplierEntity>> = masterRepository.getActiveSuppliers()
        .stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    val connectSettings: StateFlow<MayaConnectSettings> = orderRepository.connectSettings

    private val _catalogSyncMessage = MutableStateFlow<String?>(null)
    val catalogSyncMessage: StateFlow<String?> = _catalogSyncMessage.asStateFlow()

    private val _syncingCatalog = MutableStateFlow(false)
    val syncingCatalog: StateFlow<Boolean> = _syncingCatalog.asStateFlow()

    fun updateSearchQuery(query: String) {
        _searchQuery.value = query
    }

    fun saveProduct(product: ProductEntity) {
        viewModelScope.launch {
            masterRepository.saveProduct(product)
        }
    }

    /**
     * A blank composition returns an empty list at once without querying the repository.
     */
    fun findSubstitutes(composition: String, excludeId: String): Flow<List<ProductEntity>> {
        if (composition.isBlank()) return flowOf(emptyList())
        return masterRepository.findSubstitutes(composition, excludeId)
    }

    fun archiveProduct(product: ProductEntity) {
        viewModelScope.launch {
            masterRepository.archiveProduct(product)
        }
    }

    /**
     * Returns the launched Job so a caller can wait for the sync to finish.
     */
    fun syncCatalog(): Job = viewModelScope.launch {
        // The check and the set have no suspension between them on the main dispatcher, so a
        // second call during a running sync does nothing.
        if (_syncingCatalog.value) return@launch
        _syncingCatalog.value = true
        try {
            // A failing supplier read falls back to an empty list, so the sync still runs with the
            // default chat id.
            val suppliers = runCatching {
                masterRepository.getActiveSuppliers().first()
            }.getOrDefault(emptyList())
            // Prefer a supplier linked to Maya Connect, otherwise take the first one.
            val supplier = suppliers.firstOrNull { it.mayaConnectId.isNotBlank() }
                ?: suppliers.firstOrNull()
            // With no suppliers, or a chosen supplier whose id is blank, this yields "MC-ERP".
            val supplierChatId = supplier?.mayaConnectId?.ifBlank { "MC-ERP" } ?: "MC-ERP"
            orderRepository.downloadCatalog(supplierChatId)
                .onSuccess { items ->
                    _catalogSyncMessage.value = try {
                        // An import failure after a successful download gets its own message here
                        // instead of reaching the outer catch.
                        masterRepository.importErpCatalog(items)
                        "${items.size} products Maya ERP se sync ho gaye."
                    } catch (e: Exception) {
                        "Catalog import error: ${e.message}"
                    }
                }
                .onFailure { _catalogSyncMessage.value = it.message ?: "Catalog sync failed. ERP IP check karein." }
        } catch (e: Exception) {
            _catalogSyncMessage.value = "Catalog sync error: ${e.message}"
        } finally {
            // Reset in finally so a failed sync cannot leave the flag set and block later syncs.
            _syncingCatalog.value = false
        }
    }

    fun clearCatalogSyncMessage() {
        _catalogSyncMessage.value = null
    }
}
