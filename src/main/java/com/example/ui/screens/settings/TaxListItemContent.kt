/*
 * Casts the element at index to TaxEntity and passes SimpleListItem a label of its name with its
 * rate and a percent sign.
 */
package com.example.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.example.database.TaxEntity

class TaxListItemContent(
    private val items: List<*>
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // A non-TaxEntity element makes this cast throw.
        val tax = items[index] as TaxEntity
        SimpleListItem("${tax.name} (${tax.rate}%)")
    }
}
