/*
 * Shows one product from a list as a card in a lazy list. The public class picks the product at
 * the given index and wraps it in a full-width card. A private helper class draws the card's three
 * lines of text. Neither class holds any state beyond the list or product it was built with.
 */
package com.example.ui.screens.masters

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.example.database.ProductEntity

// Item content for the substitute medicines list: one card per product at the given index.
class SubstituteMedicinesItemContent(private val items: List<ProductEntity>) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie in 0 until items.size, or the lookup throws, so the list's item count
        // must come from this same list.
        val entity = items[index]
        // Padding of 4dp above and below makes an 8dp gap between neighbouring cards.
        Card(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)) {
            // The helper is built and called at once on each recomposition, and its texts stack in
            // the card's column content.
            SubstituteMedicinesEntityContent(entity)()
        }
    }
}

private class SubstituteMedicinesEntityContent(private val entity: ProductEntity) {

    @Composable
    operator fun invoke() {
        // The brand name comes first, in bold in the primary colour.
        Text(text = entity.name, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.primary)
        Text(text = "Contains: ${entity.composition}", style = MaterialTheme.typography.bodySmall)
        // Manufacturer and packing share one small grey line, split by a bullet.
        Text(
            text = "${entity.brand} • ${entity.packSize}",
            style = MaterialTheme.typography.labelSmall,
            color = Color.Gray
        )
    }
}
