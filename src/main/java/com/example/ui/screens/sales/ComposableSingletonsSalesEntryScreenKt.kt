/*
 * Supplies fixed pieces of Compose UI for a sales invoice entry screen: the texts for the exit and
 * delete confirmation dialogs, and the icons, labels and placeholders for customer selection,
 * product search, batch choice and the doctor and prescription fields. Each value is a lambda held
 * in a val of an object, so it is created once and the screen passes the same instance on every
 * recomposition. No lambda takes parameters or holds state. The only outside values they read are
 * MaterialTheme and the domainSales color, both at call time. Values typed RowScope.() -> Unit fit
 * slots that lay out their children in a row, such as a button's content, and no call order is
 * needed.
 */
package com.example.ui.screens.sales

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.domainSales

// Shared, state-free composable lambdas used by the sales entry screen.
object `ComposableSingletons$SalesEntryScreenKt` {
    /**
     * Uses the theme's error color and bold weight so that the confirming choice of the exit
     * dialog stands out from exitNoText beside it.
     */
    internal val exitYesText: @Composable RowScope.() -> Unit = {
        Text("Yes", color = MaterialTheme.colorScheme.error, fontWeight = FontWeight.Bold)
    }

    internal val exitNoText: @Composable RowScope.() -> Unit = {
        Text("No", fontWeight = FontWeight.SemiBold)
    }

    /**
     * The title and message set no style of their own, so they use whatever text style the hosting
     * dialog provides.
     */
    internal val exitTitle: @Composable () -> Unit = {
        Text("Exit Sales Invoice?", fontWeight = FontWeight.Bold)
    }

    internal val exitMessage: @Composable () -> Unit = {
        Text("Do you want to exit? Any entered data will be lost.")
    }

    /**
     * This looks the same as exitYesText but is a separate value, so the delete dialog's buttons
     * can be restyled without changing the exit dialog.
     */
    internal val deleteYesText: @Composable RowScope.() -> Unit = {
        Text("Yes", color = MaterialTheme.colorScheme.error, fontWeight = FontWeight.Bold)
    }

    internal val deleteNoText: @Composable RowScope.() -> Unit = {
        Text("No", fontWeight = FontWeight.SemiBold)
    }

    internal val deleteTitle: @Composable () -> Unit = {
        Text("Delete Invoice?", fontWeight = FontWeight.Bold)
    }

    internal val deleteMessage: @Composable () -> Unit = {
        Text("Do you want to delete this sales invoice? Stock and customer ledger entries will be reversed.")
    }

    /**
     * The AutoMirrored arrow flips in right-to-left layouts, so the back button points the correct
     * way in either direction.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back")
    }

    internal val deleteInvoiceIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Delete, "Delete Invoice", tint = MaterialTheme.colorScheme.error)
    }

    /**
     * Inside the row the pieces sit in order: an 18dp icon, a 4dp gap and then the bold label, so
     * the text starts 22dp from the row's start.
     */
    internal val deleteSmallIcon: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Delete, "Delete", Modifier.size(18.dp))
        Spacer(Modifier.width(4.dp))
        Text("Delete", fontWeight = FontWeight.Bold)
    }

    /**
     * An alpha of 0.6f draws onSurfaceVariant at 60 percent opacity, so this placeholder reads
     * fainter than a chosen customer name.
     */
    internal val walkInCustomerPlaceholder: @Composable () -> Unit = {
        Text("Walk-in Customer", color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f))
    }

    /**
     * A null content description marks the icon as decorative, so accessibility services skip it.
     * The tint is the fixed domainSales color rather than a theme role.
     */
    internal val customerIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Person, null, Modifier.size(20.dp), domainSales)
    }

    internal val clearCustomerIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Close, "Clear Customer", Modifier.size(16.dp), MaterialTheme.colorScheme.onSurfaceVariant)
    }

    internal val addNewCustomerText: @Composable () -> Unit = {
        Text("+ Add New Customer", color = domainSales, fontWeight = FontWeight.Bold)
    }

    /**
     * With no size modifier this icon takes Icon's default size and has no description, unlike
     * addNewCustomerIcon below, which is sized to 22dp and labelled.
     */
    internal val addNewCustomerMenuIcon: @Composable () -> Unit = {
        Icon(Icons.Default.PersonAdd, null, tint = domainSales)
    }

    internal val addNewCustomerIcon: @Composable () -> Unit = {
        Icon(Icons.Default.PersonAdd, "Add New Customer", Modifier.size(22.dp), domainSales)
    }

    internal val pickInvoiceDateIcon: @Composable () -> Unit = {
        Icon(Icons.Default.DateRange, "Pick Date", Modifier.size(20.dp), domainSales)
    }

    internal val cashLabel: @Composable () -> Unit = {
        Text("Cash")
    }

    internal val creditLabel: @Composable () -> Unit = {
        Text("Credit")
    }

    /**
     * The icon is unsized here, while addNewItemIcon below uses an 18dp icon with a shorter bold
     * labelMedium label. Changing one button leaves the other unchanged.
     */
    internal val addItemIcon: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Add, "Add Item")
        Spacer(Modifier.width(4.dp))
        Text("Add Item")
    }

    internal val editItemIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Edit, "Edit Item", tint = MaterialTheme.colorScheme.primary)
    }

    internal val removeItemIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Delete, "Remove", tint = MaterialTheme.colorScheme.error)
    }

    internal val removeItemSmallIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Delete, "Remove Item",
            Modifier.size(18.dp),
            MaterialTheme.colorScheme.error
        )
    }

    internal val closeIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Close, "Close", Modifier.size(18.dp))
    }

    internal val productSearchLabel: @Composable () -> Unit = {
        Text("Search Product / Barcode")
    }

    internal val productSearchPlaceholder: @Composable () -> Unit = {
        Text("Type medicine or brand...")
    }

    internal val productSearchIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Search, "Search", Modifier.size(20.dp), MaterialTheme.colorScheme.primary)
    }

    internal val clearSearchIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Clear, "Clear", Modifier.size(18.dp))
    }

    internal val addNewItemIcon: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Add, "Add New Item", Modifier.size(18.dp))
        Spacer(Modifier.width(4.dp))
        Text("Item", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelMedium)
    }

    /**
     * The text is white whatever the theme, so the surface behind it must provide the contrast.
     * Its 4dp by 1dp padding keeps the hint compact.
     */
    internal val enterKeyHint: @Composable () -> Unit = {
        Text("⏎ Enter", modifier = Modifier.padding(horizontal = 4.dp, vertical = 1.dp), color = Color.White, style = MaterialTheme.typography.labelSmall)
    }

    /**
     * The three H1 badges differ only in style: this one has 6dp by 2dp padding at 11sp ExtraBold,
     * h1BadgeText has 5dp by 2dp at 11sp Bold, and selectedProductH1BadgeText has 6dp by 2dp at
     * 12sp Bold. All three use white text.
     */
    internal val prescriptionH1BadgeText: @Composable () -> Unit = {
        Text("H1", modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp), color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.ExtraBold)
    }

    internal val changeProductText: @Composable RowScope.() -> Unit = {
        Text("Change", color = domainSales, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelMedium)
    }

    internal val batchAndExpiryLabel: @Composable () -> Unit = {
        Text("Batch & Expiry *")
    }

    internal val noActiveStockText: @Composable () -> Unit = {
        Text("No active stock available for this item")
    }

    internal val h1BadgeText: @Composable () -> Unit = {
        Text("H1", modifier = Modifier.padding(horizontal = 5.dp, vertical = 2.dp), color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold)
    }

    internal val selectedProductH1BadgeText: @Composable () -> Unit = {
        Text("H1", modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp), color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }

    /**
     * The doctor fields use fixed ARGB colors instead of theme roles, so they stay the same in
     * light and dark themes.
     */
    internal val selectDoctorText: @Composable () -> Unit = {
        Text("Select Doctor", color = Color(0xFF94A3B8))
    }

    internal val doctorSearchIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Search, null, Modifier.size(20.dp), Color(0xFF64748B))
    }

    internal val noDoctorsText: @Composable () -> Unit = {
        Text("No doctors added yet. Tap + to add")
    }

    /**
     * Gray from Color.Gray sets this option apart from the doctor names in the same list.
     */
    internal val clearDoctorText: @Composable () -> Unit = {
        Text("None / Clear", color = Color.Gray)
    }

    internal val addDoctorIcon: @Composable () -> Unit = {
        Icon(Icons.Default.PersonAdd, "Add Doctor", Modifier.size(22.dp))
    }

    internal val prescriptionNoLabel: @Composable () -> Unit = {
        Text("Prescription No.")
    }

    internal val prescriptionNoPlaceholder: @Composable () -> Unit = {
        Text("Enter No.")
    }

    internal val prescriptionDateLabel: @Composable () -> Unit = {
        Text("Date")
    }

    /**
     * This icon is 18dp, smaller than the 20dp pickInvoiceDateIcon, and it uses the same fixed
     * gray as doctorSearchIcon.
     */
    internal val pickPrescriptionDateIcon: @Composable () -> Unit = {
        Icon(Icons.Default.CalendarToday, "Pick Date", Modifier.size(18.dp), Color(0xFF64748B))
    }

    /**
     * Declared on RowScope so it can fill a button's content slot directly.
     */
    internal val cancelText: @Composable RowScope.() -> Unit = {
        Text("Cancel")
    }
}
