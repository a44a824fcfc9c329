/*
 * Adapts a per-manufacturer content-type function into an index-based one by first looking up
 * items[index].
 */
package com.example.ui.screens.settings

import com.example.database.ManufacturerEntity

internal class ManufacturerItemContentType(
    private val contentType: (ManufacturerEntity) -> Any?,
    private val items: List<ManufacturerEntity>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
