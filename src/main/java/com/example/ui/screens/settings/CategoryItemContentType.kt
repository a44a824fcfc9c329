/*
 * Adapts a per-category content-type function into an index-based one by first looking up
 * items[index].
 */
package com.example.ui.screens.settings

import com.example.database.CategoryEntity

internal class CategoryItemContentType(
    private val contentType: (CategoryEntity) -> Any?,
    private val items: List<CategoryEntity>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
