/*
 * Announces, through the given snackbar host, that an item was added to the invoice, naming its
 * product.
 */
package com.example.ui.screens.orders

import androidx.compose.material3.SnackbarHostState
import com.example.database.MayaInwardVerificationEntity

internal class AddedItemSnackbar(
    private val snackbarHostState: SnackbarHostState,
    private val newItem: MayaInwardVerificationEntity
) {
    suspend fun show() {
        // Suspends the calling coroutine until this snackbar is dismissed.
        snackbarHostState.showSnackbar("${newItem.productName} added to invoice.")
    }
}
