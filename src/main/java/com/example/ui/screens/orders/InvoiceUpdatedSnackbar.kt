/*
 * Shows a fixed snackbar saying the invoice details were updated; show suspends until it is
 * dismissed.
 */
package com.example.ui.screens.orders

import androidx.compose.material3.SnackbarHostState

internal class InvoiceUpdatedSnackbar(
    private val snackbarHostState: SnackbarHostState
) {
    suspend fun show() {
        snackbarHostState.showSnackbar("Invoice details updated.")
    }
}
