package com.example.ui.screens.inventory

import androidx.compose.runtime.MutableState
import com.example.data.InventoryRepository
import com.example.database.ProductEntity

// Looks up the currently selected product id and stores the matching entity.
internal suspend fun loadSelectedProduct(
    inventoryRepository: InventoryRepository,
    selectedProductIdState: MutableState<String?>,
    selectedProductEntityState: MutableState<ProductEntity?>
) {
    // Throws NullPointerException when no id is selected, so call this only after an id has been
    // set.
    val selectedId = selectedProductIdState.value!!
    val selectedProduct = inventoryRepository.getProductById(selectedId)
    selectedProductEntityState.value = selectedProduct
}
