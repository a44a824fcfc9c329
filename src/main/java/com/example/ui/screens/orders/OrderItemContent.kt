/*
 * Draws the order at a given list index as a card. Its navigate action passes the order id, and
 * its print action writes the order into the shared print state.
 */
package com.example.ui.screens.orders

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.example.database.OrderWithDistributor

class OrderItemContent(private val items: List<OrderWithDistributor>, private val onNavigateToInward: (String) -> Unit, private val orderToPrint: MutableState<OrderWithDistributor?>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val order = items[i]
        // The keys keep the same lambda across recompositions until the callback or the order
        // changes.
        val onNavigate = remember(onNavigateToInward, order) { { onNavigateToInward(order.id) } }
        val onPrint = remember(order) { { orderToPrint.value = order } }
        RealMConnectOrderCard(order, onNavigate, onPrint)
    }
}
