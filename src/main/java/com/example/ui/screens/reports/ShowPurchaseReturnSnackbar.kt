/*
 * Suspends while a snackbar confirms the recorded purchase return, naming both the invoice number
 * and the batch number.
 */
package com.example.ui.screens.reports

import androidx.compose.material3.SnackbarHostState
import com.example.database.ExpiryBatchItem

suspend fun showPurchaseReturnSnackbar(
    snackbarHostState: SnackbarHostState,
    invoiceNo: String,
    batch: ExpiryBatchItem,
) {
    snackbarHostState.showSnackbar(
        message = "Purchase Return $invoiceNo recorded for Batch ${batch.batchNumber}.",
    )
}
