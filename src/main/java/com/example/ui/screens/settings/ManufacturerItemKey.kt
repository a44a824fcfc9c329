/*
 * Turns a per-manufacturer key function into an index-based key lookup over the given list of
 * items.
 */
package com.example.ui.screens.settings

import com.example.database.ManufacturerEntity

internal class ManufacturerItemKey(
    private val key: (ManufacturerEntity) -> Any,
    private val items: List<ManufacturerEntity>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
