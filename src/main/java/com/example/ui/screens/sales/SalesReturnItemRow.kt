/*
 * Draws one sales-return item as a Compose row. The left side shows the product name, its batch
 * and expiry, and the quantity times the refund rate with the GST percent. The right side shows
 * the net amount and a delete button. The class keeps the item input, the view model and the
 * item's position so the button can ask the view model to remove that entry.
 */
package com.example.ui.screens.sales

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.example.data.SalesReturnItemInput
import com.example.ui.theme.domainSales

import java.util.Locale

/**
 * Single refund line item row in sales return entry
 */
class SalesReturnItemRow(
    private val input: SalesReturnItemInput,
    private val model: SalesReturnViewModel,
    private val index: Int
) {
    /**
     * Because this is a ColumnScope extension operator, it can only be called where a ColumnScope
     * receiver is in scope, such as inside a Column's content lambda.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        Row(
            modifier = Modifier.fillMaxWidth().padding(12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weight 1f gives this column whatever width the amount-and-button row leaves, so long
            // product names wrap instead of pushing the amount off screen.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = input.productName,
                    style = MaterialTheme.typography.bodyLarge,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    text = "Batch: ${input.batchNumber} | Exp: ${input.expiryDate}",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.outline
                )
                // Locale.US keeps "." as the decimal separator on every device, so a refundRate of
                // 12.5 shows as "12.50".
                Text(
                    text = "${input.quantity} units × ₹${String.format(Locale.US, "%.2f", input.refundRate)} (${input.gstPercent}% GST)",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The net amount is displayed as stored on the input and is not recomputed here.
                Text(
                    text = "₹${String.format(Locale.US, "%.2f", input.netAmount)}",
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                    color = domainSales
                )
                Spacer(modifier = Modifier.width(8.dp))
                // The index is fixed when the row is built, so it must still match the item's
                // position in the view model's list when tapped.
                IconButton(onClick = { model.removeItemFromCart(index) }) {
                    Icon(Icons.Default.Delete, contentDescription = "Remove", tint = MaterialTheme.colorScheme.error)
                }
            }
        }
    }
}
