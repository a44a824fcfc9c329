/*
 * Defines the fixed pieces of the sales return list screen's UI as top-level composable lambda
 * values: the two-line header, the back, add, search, clear and delete icons, and the button and
 * dialog texts. Each value is built once at file level and holds no state, so any caller can pass
 * it straight into a composable slot. The RowScope-typed values fit slots that run their content
 * inside a Row.
 */
package com.example.ui.screens.sales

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
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The Column stacks a bold bilingual title above a smaller subtitle, which is drawn in the theme's
 * onSurfaceVariant color.
 */
internal val headerLambda: @Composable() () -> Unit = @Composable {
    Column {
        Text(
            "Sales Return (बिक्री वापसी)",
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium
        )
        Text(
            "Credit Notes & Customer Refunds",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}

internal val backIconLambda: @Composable() () -> Unit = @Composable {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back")
}

internal val newReturnTextLambda: @Composable() () -> Unit = @Composable {
    Text("New Return", fontWeight = FontWeight.Bold)
}

internal val addIconLambda: @Composable() () -> Unit = @Composable {
    Icon(Icons.Default.Add, "New Return")
}

internal val searchIconLambda: @Composable() () -> Unit = @Composable {
    Icon(Icons.Default.Search, "Search")
}

internal val clearIconLambda: @Composable() () -> Unit = @Composable {
    Icon(Icons.Default.Close, "Clear")
}

/**
 * This is static dialog body text and does not delete or revert anything itself; the two newlines
 * leave a blank line before the question.
 */
internal val confirmDeleteLambda: @Composable() () -> Unit = @Composable {
    Text("Deleting this return will automatically remove added stock from inventory and revert the customer's khata adjustment.\n\nAre you sure you want to proceed?")
}

/**
 * With a RowScope receiver, these lambdas can be passed to slots typed RowScope.() -> Unit, such
 * as Material 3 button content.
 */
internal val deleteRevertLambda: @Composable() RowScope.() -> Unit = @Composable {
    Text("Delete & Revert")
}

internal val cancelLambda: @Composable() RowScope.() -> Unit = @Composable {
    Text("Cancel")
}

internal val closeLambda: @Composable() RowScope.() -> Unit = @Composable {
    Text("Close")
}

/**
 * The icon's content description is null, so accessibility services read only the "Items" label;
 * the 4dp spacer separates the 16dp icon from the text.
 */
internal val itemsLabelLambda: @Composable() RowScope.() -> Unit = @Composable {
    Icon(
        Icons.Default.Visibility,
        null,
        modifier = Modifier.size(16.dp)
    )
    Spacer(Modifier.width(4.dp))
    Text("Items", fontSize = 13.sp)
}

/**
 * The error color tint sets this icon apart from the neutral icons above.
 */
internal val deleteIconLambda: @Composable() () -> Unit = @Composable {
    Icon(
        Icons.Default.Delete, "Delete Return",
        modifier = Modifier.size(18.dp),
        tint = MaterialTheme.colorScheme.error
    )
}
