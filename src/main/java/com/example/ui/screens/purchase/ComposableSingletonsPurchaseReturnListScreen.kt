/*
 * Holds fixed pieces of purchase-return UI as composable lambdas stored once in an object, so
 * every use shares the same instance instead of building a new lambda. None of them read
 * parameters or outside state; they only draw constant text and icons with colours and type from
 * MaterialTheme. The plain lambdas cover a two-line title, icons for back, add, search, clear and
 * delete, and a message warning that deleting a return restores stock to inventory batches and
 * reverts the supplier debit ledger. The RowScope lambdas are meant to go inside Row-scoped slots
 * such as button content: three text labels, and an eye icon with a small spacer before "Items".
 */
package com.example.ui.screens.purchase

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Shared composable lambda instances for the purchase return list screen
internal object ComposableSingletonsPurchaseReturnListScreen {
    // Title with subtitle
    internal val lambda_1635235272: @androidx.compose.runtime.Composable () -> Unit =
        {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The Column with Top arrangement and Start alignment stacks this title above the
                // subtitle, both flush left. Bold weight on top of the titleMedium style makes it
                // the most prominent line in the block. Editing the string changes the wording
                // users see in the screen heading, since no other value feeds it.
                Text(
                    "Purchase Return (खरीद वापसी)",
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium,
                )
                // The subtitle uses onSurfaceVariant and bodySmall so it reads as secondary text
                // under the title. Both values come from the current MaterialTheme when the lambda
                // runs, so its colour and size follow whatever theme wraps it rather than fixed
                // values.
                Text(
                    "Debit Notes & Supplier Stock Returns",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }

    // Back navigation icon
    internal val lambda_1363409367: @androidx.compose.runtime.Composable () -> Unit =
        { // Back navigation arrow
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
        }

    // "New Return" label
    internal val lambda_82372419: @androidx.compose.runtime.Composable () -> Unit =
        {
            Text("New Return", fontWeight = FontWeight.Bold)
        }

    // "New Return" icon
    internal val lambda_1686376292: @androidx.compose.runtime.Composable () -> Unit =
        { // Plus icon
            Icon(Icons.Default.Add, contentDescription = "New Return")
        }

    // Search icon
    internal val lambda_464552493: @androidx.compose.runtime.Composable () -> Unit =
        { // Magnifying glass
            Icon(Icons.Default.Search, contentDescription = "Search")
        }

    // Clear icon
    internal val lambda_416090246: @androidx.compose.runtime.Composable () -> Unit =
        {
            Icon(Icons.Default.Close, contentDescription = "Clear")
        }

    // Delete confirmation button content
    internal val lambda_586004908: @androidx.compose.runtime.Composable RowScope.() -> Unit = {
        Text("Delete & Revert")
    }

    // Cancel button content
    internal val lambda_1386654083: @androidx.compose.runtime.Composable RowScope.() -> Unit = {
        Text("Cancel")
    }

    // Close button content
    internal val lambda_1417968808: @androidx.compose.runtime.Composable RowScope.() -> Unit = {
        Text("Close")
    }

    // "Items" button content
    internal val lambda_1228076069: @androidx.compose.runtime.Composable RowScope.() -> Unit = {
        Icon(
            Icons.Default.Visibility,
            contentDescription = null,
            modifier = Modifier.size(16.dp)
        )
        Spacer(Modifier.width(4.dp))
        Text("Items", fontSize = 13.sp)
    }

    // Delete confirmation message text
    internal val lambda_991880265: @androidx.compose.runtime.Composable () -> Unit =
        {
            Text(
                "Deleting this return will add back the returned quantity to your inventory batches and revert the supplier debit ledger.\n\nAre you sure you want to proceed?"
            )
        }

    // Delete icon
    internal val lambda_315773317: @androidx.compose.runtime.Composable () -> Unit =
        { // Trash icon in the error color
            Icon(
                Icons.Default.Delete,
                contentDescription = "Delete Return",
                modifier = Modifier.size(18.dp),
                tint = MaterialTheme.colorScheme.error
            )
        }
}
