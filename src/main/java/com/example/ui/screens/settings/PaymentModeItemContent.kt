/*
 * Returns a lazy-list item lambda that shows the name of the payment mode at each index through
 * SimpleListItem.
 */
package com.example.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.example.database.PaymentModeEntity

internal fun PaymentModeItemContent(
    items: List<PaymentModeEntity>
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val item = items[index]
    SimpleListItem(item.name)
}
