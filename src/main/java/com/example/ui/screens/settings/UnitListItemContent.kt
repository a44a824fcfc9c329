/*
 * Casts the element at index to UnitEntity and passes SimpleListItem a label of its name followed
 * by its shortName in parentheses.
 */
package com.example.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.example.database.UnitEntity

class UnitListItemContent(
    private val items: List<*>
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // A non-UnitEntity element makes this cast throw.
        val unit = items[index] as UnitEntity
        SimpleListItem("${unit.name} (${unit.shortName})")
    }
}
