/*
 * Draws one filter chip for a given tab index, labelling it with the tab's label plus a count
 * taken from the summary metrics and highlighting the selected tab. Clicking a chip only hands its
 * tab to onSelectTab, so the chip shows as selected only after the caller passes that tab back as
 * selectedTab.
 */
package com.example.ui.screens.reports

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

internal class ExpiryFilterChipItemContent(
    private val items: Array<ExpiryFilterTab>,
    private val metrics: ExpirySummaryMetrics,
    private val selectedTab: ExpiryFilterTab,
    private val onSelectTab: (ExpiryFilterTab) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must lie inside items, or the array access throws.
        val tab = items[index]
        // EXPIRED shows its count only when there is something expired
        val count = when (tab) {
            // The alerts count adds expired and near-expiry counts, so 3 expired and 5 near expiry
            // show 8. Because the count is never null here, a zero total still shows "(0)".
            ExpiryFilterTab.ALL_ALERTS -> metrics.expiredCount + metrics.nearExpiryCount
            ExpiryFilterTab.EXPIRED -> if (metrics.expiredCount > 0) metrics.expiredCount else null
            // ALL_BATCHES also adds the safe count. Any other tab gets null and so has no count
            // suffix.
            ExpiryFilterTab.ALL_BATCHES -> metrics.expiredCount + metrics.nearExpiryCount + metrics.safeCount
            else -> null
        }
        // A null count leaves the bare label, while a count of 2 appends " (2)".
        val label = buildString {
            append(tab.label)
            if (count != null) {
                append(" ($count)")
            }
        }
        FilterChip(
            selected = selectedTab == tab,
            onClick = { onSelectTab(tab) },
            label = {
                Text(
                    text = label,
                    fontWeight = if (selectedTab == tab) FontWeight.Bold else FontWeight.Normal,
                )
            },
            colors = FilterChipDefaults.filterChipColors(
                selectedContainerColor = when (tab) {
                    ExpiryFilterTab.ALL_ALERTS -> Color(0xFFFFE0B2L)
                    ExpiryFilterTab.EXPIRED -> Color(0xFFFFCDD2L)
                    else -> MaterialTheme.colorScheme.primaryContainer
                },
                selectedLabelColor = when (tab) {
                    ExpiryFilterTab.ALL_ALERTS -> Color(0xFFE65100L)
                    ExpiryFilterTab.EXPIRED -> Color(0xFFB71C1CL)
                    else -> MaterialTheme.colorScheme.onPrimaryContainer
                },
            ),
        )
    }
}
