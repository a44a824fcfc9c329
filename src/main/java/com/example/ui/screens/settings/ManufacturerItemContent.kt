/*
 * Returns a lazy-list item lambda that shows the name of the manufacturer at each index through
 * SimpleListItem.
 */
package com.example.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.example.database.ManufacturerEntity

internal fun ManufacturerItemContent(
    items: List<ManufacturerEntity>
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val item = items[index]
    SimpleListItem(item.name)
}
