package com.example.ui.screens.settings

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope

// Shows the given message in the snackbar host with its default action, dismiss and duration settings.
internal class SnackbarMessageEffect(
    private val snackbarHostState: SnackbarHostState,
    private val msg: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Suspends until the snackbar is dismissed or its action is performed, so callers resume
        // only afterwards.
        snackbarHostState.showSnackbar(msg)
    }
}
