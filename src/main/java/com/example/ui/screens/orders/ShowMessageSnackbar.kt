/*
 * Shows any caller-supplied text in a snackbar; show suspends the calling coroutine until the
 * snackbar is dismissed.
 */
package com.example.ui.screens.orders

import androidx.compose.material3.SnackbarHostState

internal class ShowMessageSnackbar(
    private val snackbarHostState: SnackbarHostState,
    private val msg: String
) {
    suspend fun show() {
        snackbarHostState.showSnackbar(msg)
    }
}
