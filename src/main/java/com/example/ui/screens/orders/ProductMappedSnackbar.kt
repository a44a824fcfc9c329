/*
 * Shows a fixed snackbar message naming the given product; show suspends the calling coroutine
 * until the snackbar is dismissed.
 */
package com.example.ui.screens.orders

import androidx.compose.material3.SnackbarHostState
import com.example.database.ProductEntity

internal class ProductMappedSnackbar(
    private val snackbarHostState: SnackbarHostState,
    private val product: ProductEntity
) {
    suspend fun show() {
        snackbarHostState.showSnackbar("${product.name} Item Master me add aur invoice se map ho gaya.")
    }
}
