/*
 * Serves one product's batch stock: it loads the product once at creation, exposes the
 * repository's batch summaries for that product as a state flow, and forwards opening-stock
 * entries and stock adjustments to the repository on viewModelScope. Every operation uses the
 * productId given through Factory, so callers pass only batch-level values.
 */
package com.example.ui.screens.inventory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.example.data.InventoryRepository
import com.example.database.BatchStockSummary
import com.example.database.MovementType
import com.example.database.ProductEntity
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class BatchStockViewModel(
    private val productId: String,
    private val inventoryRepository: InventoryRepository
) : ViewModel() {
    /**
     * Null until the lookup launched in init assigns its result.
     */
    private val _product = MutableStateFlow<ProductEntity?>(null)
    val product: StateFlow<ProductEntity?> = _product.asStateFlow()

    /**
     * Lazily starts collecting on the first subscriber and keeps collecting until viewModelScope
     * is cancelled; holds an empty list until the first emission.
     */
    val batches: StateFlow<List<BatchStockSummary>> = inventoryRepository
        .getBatchStockSummary(productId)
        .stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    init {
        viewModelScope.launch {
            _product.value = inventoryRepository.getProductById(productId)
        }
    }

    fun addOpeningStock(
        batchNumber: String,
        manufacturingDate: String,
        expiryDate: String,
        mrp: Double,
        purchaseRate: Double,
        salesRate: Double,
        quantity: Int,
        freeQuantity: Int
    ) {
        viewModelScope.launch {
            inventoryRepository.addOpeningStock(
                productId, batchNumber, manufacturingDate, expiryDate, mrp, purchaseRate, salesRate, quantity, freeQuantity
            )
        }
    }

    fun adjustStock(
        batchId: String,
        movementType: MovementType,
        quantity: Int,
        remarks: String,
        onError: (String) -> Unit = {},
        onSuccess: () -> Unit = {}
    ) {
        // Exactly one callback runs per call: onError with the exception message, or a fallback
        // text when it has none, if the repository throws, otherwise onSuccess.
        viewModelScope.launch {
            try {
                inventoryRepository.adjustStock(productId, batchId, movementType, quantity, remarks)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                onError(e.message ?: "Stock could not be adjusted")
                return@launch
            }
            onSuccess()
        }
    }

    class Factory(
        private val productId: String,
        private val repository: InventoryRepository
    ) : ViewModelProvider.Factory {
        /**
         * Returns a BatchStockViewModel whatever modelClass is requested.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return BatchStockViewModel(productId, repository) as T
        }
    }
}
