/*
 * Draws one purchase-return line as a horizontal card. The left column shows the product name, the
 * batch and expiry, and the quantity times the return rate with its GST percent. The right side
 * shows the net amount in the purchases colour, next to a delete button. A separate instance is
 * built for each cart item and called like a composable function. The delete button reaches back
 * into the shared view model, using the stored index to remove the line.
 */
package com.example.ui.screens.purchase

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
import com.example.data.PurchaseReturnItemInput
import com.example.ui.theme.domainPurchases
import java.util.Locale

/**
 * Binds one cart item to its position. The position is what identifies the line on delete, so it
 * must match where this item sits in the view model's cart.
 */
internal class ItemCardContent(
    private val item: PurchaseReturnItemInput,
    private val viewModel: PurchaseReturnViewModel,
    private val index: Int
) {
    @Composable
    operator fun invoke(
        columnScope: ColumnScope
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // This weight comes from the enclosing Row's scope. It makes the text column take all
            // the width left after the amount and button, which pushes them to the right edge.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = item.productName,
                    style = MaterialTheme.typography.bodyLarge,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    text =
                        "Batch: ${item.batchNumber} | Exp: ${item.expiryDate}",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.outline
                )
                // Locale.US keeps a dot decimal separator whatever the device locale, so 12.5
                // shows as "12.50".
                val rate: String = String.format(Locale.US, "%.2f", item.returnRate)
                Text(
                    text = "${item.quantity} units × ₹$rate (${item.gstPercent}% GST)",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The net amount is displayed as the item already holds it; nothing here
                // recomputes it from quantity, rate or GST.
                val netAmount: String = String.format(Locale.US, "%.2f", item.netAmount)
                Text(
                    text = "₹$netAmount",
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                    color = domainPurchases
                )
                Spacer(modifier = Modifier.width(8.dp))
                // Removal goes by position rather than by item, so the stored index decides which
                // line is removed.
                IconButton(
                    onClick = { viewModel.removeItemFromCart(index) },
                    content = {
                        Icon(Icons.Default.Delete, contentDescription = "Remove")
                    }
                )
            }
        }
    }
}
