/*
 * Shows caller-supplied text in a snackbar, just as ShowMessageSnackbar does; show suspends until
 * the snackbar is dismissed.
 */
package com.example.ui.screens.orders

import androidx.compose.material3.SnackbarHostState

internal class ShowMessageSnackbarCopy(
    private val snackbarHostState: SnackbarHostState,
    private val msg: String
) {
    suspend fun show() {
        snackbarHostState.showSnackbar(msg)
    }
}
