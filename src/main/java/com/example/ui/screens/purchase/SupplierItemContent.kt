/*
 * Draws one supplier row of a picker as a full-width card showing the supplier's name, looked up
 * by index in the given list. Tapping the card passes that supplier to the view model's
 * selectSupplier and then sets the shared picker flag to false. The card is highlighted while the
 * observed selection has the same id as this row's supplier.
 */
package com.example.ui.screens.purchase

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.database.SupplierEntity

// Item of the supplier picker list; the currently selected supplier is highlighted.
internal class SupplierItemContent(
    private val items: List<SupplierEntity>,
    private val viewModel: PurchaseReturnViewModel,
    private val showSupplierPicker: MutableState<Boolean>,
    private val selectedSupplier: State<SupplierEntity?>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        idx: Int
    ) {
        // idx must be a valid position in items, or this lookup throws.
        val sup = items[idx]

        // The click lambda is remembered with viewModel and sup as keys, so recompositions reuse
        // it until either of them changes.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = remember(
                    viewModel,
                    sup
                ) {
                    // Selects sup and sets false on this shared state, which closes the picker.
                    SelectSupplierAction(viewModel, sup, showSupplierPicker)
                }),
            colors = CardDefaults.cardColors(
                containerColor = if (selectedSupplier.value?.id == sup.id) {
                    // The match is by id alone, so a different SupplierEntity object with the same
                    // id also highlights; a null selection falls through to surface.
                    MaterialTheme.colorScheme.primaryContainer
                } else {
                    MaterialTheme.colorScheme.surface
                }
            )
        ) {
            Text(
                text = sup.name,
                modifier = Modifier.padding(16.dp)
            )
        }
    }
}
