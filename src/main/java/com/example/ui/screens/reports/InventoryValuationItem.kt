/*
 * Draws one list row by treating the element at the given index as an InventoryValuation and
 * showing it through InventoryValuationContent. The content sits inside a full-width card with
 * 16dp horizontal and 8dp vertical padding.
 */
package com.example.ui.screens.reports

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.database.InventoryValuation

class InventoryValuationItem(
    private val items: List<Any?>
)
{
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int)
    {
        // If the element is null or of another type, this cast throws.
        val valuation = items[index] as InventoryValuation

        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp)
        ) {
            InventoryValuationContent(valuation)
        }
    }
}
