/*
 * Draws the supplier at a given list index as a card. Its sync action asks the view model to sync
 * that supplier's catalog.
 */
package com.example.ui.screens.orders

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.example.database.SupplierEntity

class SupplierItemContent(private val items: List<SupplierEntity>, private val viewModel: DistributorOrderViewModel, private val onNavigateToCreateOrder: () -> Unit, private val syncingCatalog: State<Boolean>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val supplier = items[i]
        // All rows share this one flag. Reading it here recomposes the row when syncing starts or
        // stops.
        val isSyncing = syncingCatalog.value
        val onSync = remember(viewModel, supplier) { { viewModel.syncCatalog(supplier) } }
        DistributorSupplierCard(supplier, isSyncing, onSync, onNavigateToCreateOrder)
    }
}
