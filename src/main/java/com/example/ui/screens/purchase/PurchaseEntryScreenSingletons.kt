/*
 * Holds the fixed labels, placeholders and icons of the purchase entry screen as top-level
 * composable lambdas, each created once when the file is first loaded. Screens pass these values
 * as slot content to dialogs, buttons, text fields and bars instead of building new lambdas
 * inline, so the same object reaches every recomposition. Values without a receiver fit any
 * composable slot, while those typed RowScope.() -> Unit fit only slots that supply a RowScope,
 * such as Material 3 button content. No state is shared: colors and typography are read from
 * MaterialTheme when a lambda runs, so they follow the theme at the call site.
 */
package com.example.ui.screens.purchase

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Business
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * The exit dialog values (title, message, yes and no labels) form one set, and the yes label uses
 * the error color to mark the choice that discards data.
 */
val exitPurchaseTitle = @Composable { Text("Exit Purchase?", fontWeight = FontWeight.Bold) }

val exitPurchaseMessage = @Composable { Text("Do you want to exit? Any entered data will be lost.") }

/**
 * The RowScope receiver means this can only be passed where a row-shaped slot is expected, such as
 * a button's content; calling it elsewhere does not compile.
 */
val exitYesLabel: @Composable RowScope.() -> Unit = {
    Text("Yes", color = MaterialTheme.colorScheme.error, fontWeight = FontWeight.Bold)
}

val exitNoLabel: @Composable RowScope.() -> Unit = {
    Text("No", fontWeight = FontWeight.SemiBold)
}

val deleteInvoiceTitle = @Composable { Text("Delete Invoice?", fontWeight = FontWeight.Bold) }

val deleteInvoiceMessage = @Composable {
    Text("Do you want to delete this purchase invoice? Stock and supplier ledger entries will be reversed.")
}

val deleteYesLabel: @Composable RowScope.() -> Unit = {
    Text("Yes", color = MaterialTheme.colorScheme.error, fontWeight = FontWeight.Bold)
}

val deleteNoLabel: @Composable RowScope.() -> Unit = {
    Text("No", fontWeight = FontWeight.SemiBold)
}

/**
 * The auto-mirrored arrow flips in right-to-left layouts, so it points backward in either reading
 * direction.
 */
val backIcon = @Composable { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }

val deleteInvoiceIcon = @Composable {
    Icon(
        Icons.Default.Delete,
        contentDescription = "Delete Invoice",
        tint = MaterialTheme.colorScheme.error
    )
}

/**
 * Icon, 4 dp spacer and text are placed side by side by the caller's RowScope, with the icon set
 * to 18 dp rather than its default size.
 */
val deleteOutlinedButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.Delete, contentDescription = "Delete", modifier = Modifier.size(18.dp))
    Spacer(modifier = Modifier.width(4.dp))
    Text("Delete", fontWeight = FontWeight.Bold)
}

// Supplier
val supplierLabel = @Composable { Text("Supplier *", maxLines = 1) }

/**
 * Alpha 0.6 on onSurfaceVariant dims the placeholder so it reads as a hint rather than entered
 * text.
 */
val supplierSearchPlaceholder =
    @Composable { Text("Search supplier by name, mobile...", color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f)) }

/**
 * A null contentDescription makes accessibility services skip this icon as decorative.
 */
val businessIcon = @Composable {
    Icon(
        Icons.Default.Business,
        contentDescription = null,
        modifier = Modifier.size(20.dp),
        tint = MaterialTheme.colorScheme.primary
    )
}

val clearSupplierIcon = @Composable {
    Icon(
        Icons.Default.Close,
        contentDescription = "Clear Supplier",
        modifier = Modifier.size(16.dp),
        tint = MaterialTheme.colorScheme.onSurfaceVariant
    )
}

val addNewSupplierText =
    @Composable { Text("+ Add New Supplier", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold) }

/**
 * This PersonAdd icon is decorative and default-sized, unlike the next value, which is described,
 * sized to 22 dp and tinted onPrimaryContainer.
 */
val addNewSupplierIcon = @Composable {
    Icon(
        Icons.Default.PersonAdd,
        contentDescription = null,
        tint = MaterialTheme.colorScheme.primary
    )
}

val addNewSupplierDescribedIcon = @Composable {
    Icon(
        Icons.Default.PersonAdd,
        contentDescription = "Add New Supplier",
        modifier = Modifier.size(22.dp),
        tint = MaterialTheme.colorScheme.onPrimaryContainer
    )
}

// Invoice date and payment mode
val pickDateIcon = @Composable {
    Icon(
        Icons.Default.DateRange,
        contentDescription = "Pick Date",
        modifier = Modifier.size(20.dp),
        tint = MaterialTheme.colorScheme.primary
    )
}

/**
 * The credit and cash labels only name the two payment modes; which one is selected must be
 * tracked by the caller.
 */
val creditLabel = @Composable { Text("Credit") }

val cashLabel = @Composable { Text("Cash") }

/**
 * Uses the default icon size, unlike the 18 dp icon in the smaller item button further down.
 */
val addItemButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Default.Add, contentDescription = "Add Item")
    Spacer(modifier = Modifier.width(4.dp))
    Text("Add Item")
}

// Item row actions
val editItemIcon =
    @Composable { Icon(Icons.Default.Edit, contentDescription = "Edit Item", tint = MaterialTheme.colorScheme.primary) }

val removeItemIcon =
    @Composable { Icon(Icons.Default.Delete, contentDescription = "Remove", tint = MaterialTheme.colorScheme.error) }

/**
 * Both closeIcon and clearIcon are 18 dp and differ only in glyph and accessibility description.
 */
val closeIcon = @Composable { Icon(Icons.Default.Close, contentDescription = "Close", modifier = Modifier.size(18.dp)) }

// Item Search Bar
val searchProductLabel = @Composable { Text("Search Product / Barcode") }

/**
 * Each of these two labels is a plain Text with no styling, so it takes its look from the text
 * field slot it is placed in.
 */
val searchMedicineLabel = @Composable { Text("Type medicine or brand...") }

val searchIcon = @Composable {
    Icon(
        Icons.Default.Search,
        contentDescription = "Search",
        modifier = Modifier.size(20.dp),
        tint = MaterialTheme.colorScheme.primary
    )
}

val clearIcon = @Composable { Icon(Icons.Default.Clear, contentDescription = "Clear", modifier = Modifier.size(18.dp)) }

val addNewItemButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
        Icons.Default.Add,
        contentDescription = "Add New Item",
        modifier = Modifier.size(18.dp)
    )
    Spacer(modifier = Modifier.width(4.dp))
    Text("Item", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelMedium)
}

/**
 * Colored onPrimary, so it is only readable when the caller draws it over a primary-colored
 * background; the small padding leaves room around it for such a badge.
 */
val enterHint = @Composable {
    Text(
        "⏎ Enter",
        modifier = Modifier.padding(horizontal = 4.dp, vertical = 1.dp),
        color = MaterialTheme.colorScheme.onPrimary,
        style = MaterialTheme.typography.labelSmall
    )
}

/**
 * Uses labelSmall typography, so it suits a compact button placed inside a denser row.
 */
val changeButtonLabel: @Composable RowScope.() -> Unit = {
    Text("Change", style = MaterialTheme.typography.labelSmall)
}

val cancelButtonLabel: @Composable RowScope.() -> Unit = { Text("Cancel") }
