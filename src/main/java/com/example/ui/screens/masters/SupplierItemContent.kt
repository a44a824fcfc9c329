/*
 * Draws the supplier at one list index, wiring its edit, archive and re-send-pairing callbacks to
 * the shared edit state and the view model.
 */
package com.example.ui.screens.masters

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.example.database.SupplierEntity

@Composable
fun LazyItemScope.SupplierItemContent(
    items: List<SupplierEntity>,
    viewModel: SupplierViewModel,
    supplierToEdit: MutableState<SupplierEntity?>,
    index: Int
) {
    // Index must lie within items, or this throws.
    val entity = items[index]
    SupplierListItem(
        entity,
        { supplierToEdit.value = entity },
        { viewModel.archiveSupplier(entity) },
        { viewModel.reSendPairingRequest(entity) }
    )
}
