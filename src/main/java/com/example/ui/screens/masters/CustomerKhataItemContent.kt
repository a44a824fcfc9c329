package com.example.ui.screens.masters

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.example.database.CustomerLedgerEntity

// Renders the ledger entry at the given index of the lazy list
class CustomerKhataItemContent(internal val items: List<CustomerLedgerEntity>) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // Reads the list given at construction; an index outside it throws.
        KhataLedgerItem(items[index])
    }
}
