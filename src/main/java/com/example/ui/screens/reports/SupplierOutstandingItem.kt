/*
 * Draws one supplier row as an OutstandingCard showing the supplier's name, its balance and a
 * "Pay" action. Clicking the action writes that supplier into the shared state, so whoever reads
 * that state sees the choice.
 */
package com.example.ui.screens.reports

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.example.database.SupplierOutstanding

class SupplierOutstandingItem(
    private val items: List<Any?>,
    private val selectedSupplierState: MutableState<SupplierOutstanding?>
)
{
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int)
    {
        val item = items[index] as SupplierOutstanding

        OutstandingCard(
            title = item.supplierName,
            amount = item.balance,
            onActionClick = {
                selectedSupplierState.value = item
            },
            actionLabel = "Pay"
        )
    }
}
