/*
 * Renders the row at an index by casting its item and passing it to ItemMovementLedgerCard.
 */
package com.example.ui.screens.inventory

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class ItemWiseLedgerItemsContent(
    private val items: List<Any?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An item that is not a MovementWithRunningBalance throws ClassCastException.
        ItemMovementLedgerCard(
            items[index] as MovementWithRunningBalance
        )
    }
}
