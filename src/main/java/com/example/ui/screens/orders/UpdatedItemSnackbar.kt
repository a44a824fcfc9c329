/*
 * Announces by snackbar that an invoice item was updated, naming its product; show suspends until
 * the snackbar is dismissed.
 */
package com.example.ui.screens.orders

import androidx.compose.material3.SnackbarHostState
import com.example.database.MayaInwardVerificationEntity

internal class UpdatedItemSnackbar(
    private val snackbarHostState: SnackbarHostState,
    private val updatedItem: MayaInwardVerificationEntity
) {
    suspend fun show() {
        snackbarHostState.showSnackbar("${updatedItem.productName} updated successfully.")
    }
}
