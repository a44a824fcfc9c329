/*
 * Shows a fixed snackbar saying an item was removed from the invoice; show suspends until it is
 * dismissed.
 */
package com.example.ui.screens.orders

import androidx.compose.material3.SnackbarHostState

internal class RemovedItemSnackbar(
    private val snackbarHostState: SnackbarHostState
) {
    suspend fun show() {
        snackbarHostState.showSnackbar("Item removed from invoice.")
    }
}
