/*
 * Suspends while a snackbar confirms the write-off, naming the batch number and the quantity in
 * units.
 */
package com.example.ui.screens.reports

import androidx.compose.material3.SnackbarHostState
import com.example.database.ExpiryBatchItem

suspend fun showWriteOffSnackbar(
    snackbarHostState: SnackbarHostState,
    batch: ExpiryBatchItem,
    qty: Int,
) {
    snackbarHostState.showSnackbar(
        message = "Batch ${batch.batchNumber} ($qty units) successfully written off.",
    )
}
