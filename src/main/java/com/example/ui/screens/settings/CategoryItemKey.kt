/*
 * Turns a per-category key function into an index-based key lookup over the given list.
 */
package com.example.ui.screens.settings

import com.example.database.CategoryEntity

internal class CategoryItemKey(
    private val key: (CategoryEntity) -> Any,
    private val items: List<CategoryEntity>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
