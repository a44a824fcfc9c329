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
     * Yes is drawn in the theme's error color and bold so that it stands apart from the plainer No
     * next to it.
     */
    internal val `lambda$1874491313`: @Composable RowScope.() -> Unit = {
        Text("Yes", color = MaterialTheme.colorScheme.error, fontWeight = FontWeight.Bold)
    }

    internal val `lambda$-2082188433`: @Composable RowScope.() -> Unit = {
        Text("No", fontWeight = FontWeight.SemiBold)
    }

    internal val `lambda$518454346`: @Composable () -> Unit = {
        Text("Exit Sales Invoice?", fontWeight = FontWeight.Bold)
    }

    /**
     * The text tells the user that entered data is lost on exit, so keep it in line with what
     * exiting the screen actually does.
     */
    internal val `lambda$687598121`: @Composable () -> Unit = {
        Text("Do you want to exit? Any entered data will be lost.")
    }

    /**
     * This has the same content as the earlier Yes label but is a separate value, so a style
     * change has to be made in both.
     */
    internal val `lambda$-584111064`: @Composable RowScope.() -> Unit = {
        Text("Yes", color = MaterialTheme.colorScheme.error, fontWeight = FontWeight.Bold)
    }

    internal val `lambda$-1907290010`: @Composable RowScope.() -> Unit = {
        Text("No", fontWeight = FontWeight.SemiBold)
    }

    internal val `lambda$1934421633`: @Composable () -> Unit = {
        Text("Delete Invoice?", fontWeight = FontWeight.Bold)
    }

    /**
     * The text tells the user that stock and customer ledger entries will be reversed, so it must
     * be changed whenever the delete behaviour changes.
     */
    internal val `lambda$1272832160`: @Composable () -> Unit = {
        Text("Do you want to delete this sales invoice? Stock and customer ledger entries will be reversed.")
    }

    internal val `lambda$607796156`: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back")
    }

    internal val `lambda$1693333928`: @Composable () -> Unit = {
        Icon(Icons.Default.Delete, "Delete Invoice", tint = MaterialTheme.colorScheme.error)
    }

    /**
     * The RowScope receiver means this can only fill a row-shaped slot. The 4.dp spacer keeps the
     * icon and label apart.
     */
    internal val `lambda$-438739587`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Delete, "Delete", Modifier.size(18.dp))
        Spacer(Modifier.width(4.dp))
        Text("Delete", fontWeight = FontWeight.Bold)
    }

    /**
     * A placeholder dimmed to 60% alpha so that it reads as a hint rather than an entered value.
     */
    internal val `lambda$1755197253`: @Composable () -> Unit = {
        Text("Walk-in Customer", color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f))
    }

    /**
     * A null content description marks the icon as decorative, so accessibility services skip it.
     * The nearby text has to carry the meaning.
     */
    internal val `lambda$1495369734`: @Composable () -> Unit = {
        Icon(Icons.Default.Person, null, Modifier.size(20.dp), domainSales)
    }

    internal val `lambda$-180996829`: @Composable () -> Unit = {
        Icon(Icons.Default.Close, "Clear Customer", Modifier.size(16.dp), MaterialTheme.colorScheme.onSurfaceVariant)
    }

    internal val `lambda$668876944`: @Composable () -> Unit = {
        Text("+ Add New Customer", color = domainSales, fontWeight = FontWeight.Bold)
    }

    /**
     * The icon is decorative (null description) and relies on the surrounding item's text for
     * accessibility.
     */
    internal val `lambda$2102793901`: @Composable () -> Unit = {
        Icon(Icons.Default.PersonAdd, null, tint = domainSales)
    }

    internal val `lambda$754203773`: @Composable () -> Unit = {
        Icon(Icons.Default.PersonAdd, "Add New Customer", Modifier.size(22.dp), domainSales)
    }

    internal val `lambda$505729100`: @Composable () -> Unit = {
        Icon(Icons.Default.DateRange, "Pick Date", Modifier.size(20.dp), domainSales)
    }

    internal val `lambda$-114107985`: @Composable () -> Unit = {
        Text("Cash")
    }

    internal val `lambda$-1472138344`: @Composable () -> Unit = {
        Text("Credit")
    }

    /**
     * Icon and label sit in one row, and the spacer keeps a fixed 4.dp gap between them.
     */
    internal val `lambda$1852867648`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Add, "Add Item")
        Spacer(Modifier.width(4.dp))
        Text("Add Item")
    }

    internal val `lambda$-1608149607`: @Composable () -> Unit = {
        Icon(Icons.Default.Edit, "Edit Item", tint = MaterialTheme.colorScheme.primary)
    }

    internal val `lambda$-868224190`: @Composable () -> Unit = {
        Icon(Icons.Default.Delete, "Remove", tint = MaterialTheme.colorScheme.error)
    }

    /**
     * Unlike the plain Remove icon, this one is held to 18.dp for compact rows.
     */
    internal val `lambda$1433932433`: @Composable () -> Unit = {
        Icon(
            Icons.Default.Delete, "Remove Item",
            Modifier.size(18.dp),
            MaterialTheme.colorScheme.error
        )
    }

    internal val `lambda$-1631633225`: @Composable () -> Unit = {
        Icon(Icons.Default.Close, "Close", Modifier.size(18.dp))
    }

    internal val `lambda$-551758520`: @Composable () -> Unit = {
        Text("Search Product / Barcode")
    }

    internal val `lambda$1537566409`: @Composable () -> Unit = {
        Text("Type medicine or brand...")
    }

    internal val `lambda$-668075958`: @Composable () -> Unit = {
        Icon(Icons.Default.Search, "Search", Modifier.size(20.dp), MaterialTheme.colorScheme.primary)
    }

    internal val `lambda$1993686979`: @Composable () -> Unit = {
        Icon(Icons.Default.Clear, "Clear", Modifier.size(18.dp))
    }

    /**
     * The label uses labelMedium so it matches the smaller 18.dp icon.
     */
    internal val `lambda$-1450754288`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.Add, "Add New Item", Modifier.size(18.dp))
        Spacer(Modifier.width(4.dp))
        Text("Item", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelMedium)
    }

    /**
     * White text with no background of its own, so it stays readable only on the filled container
     * the caller draws behind it.
     */
    internal val `lambda$-1536330759`: @Composable () -> Unit = {
        Text("⏎ Enter", modifier = Modifier.padding(horizontal = 4.dp, vertical = 1.dp), color = Color.White, style = MaterialTheme.typography.labelSmall)
    }

    /**
     * The three H1 labels differ only in padding, font size and weight. White text depends on a
     * darker background from the caller.
     */
    internal val `lambda$-1160542473`: @Composable () -> Unit = {
        Text("H1", modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp), color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.ExtraBold)
    }

    internal val `lambda$169996202`: @Composable RowScope.() -> Unit = {
        Text("Change", color = domainSales, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelMedium)
    }

    internal val `lambda$-239496723`: @Composable () -> Unit = {
        Text("Batch & Expiry *")
    }

    internal val `lambda$-1110098306`: @Composable () -> Unit = {
        Text("No active stock available for this item")
    }

    internal val `lambda$1999951659`: @Composable () -> Unit = {
        Text("H1", modifier = Modifier.padding(horizontal = 5.dp, vertical = 2.dp), color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold)
    }

    internal val `lambda$-1599190281`: @Composable () -> Unit = {
        Text("H1", modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp), color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }

    internal val `lambda$-1932242398`: @Composable () -> Unit = {
        Text("Select Doctor", color = Color(0xFF94A3B8))
    }

    /**
     * Decorative search icon with a null description. The hint text beside it has to carry the
     * meaning.
     */
    internal val `lambda$-1908006591`: @Composable () -> Unit = {
        Icon(Icons.Default.Search, null, Modifier.size(20.dp), Color(0xFF64748B))
    }

    internal val `lambda$1971485842`: @Composable () -> Unit = {
        Text("No doctors added yet. Tap + to add")
    }

    internal val `lambda$-1376076517`: @Composable () -> Unit = {
        Text("None / Clear", color = Color.Gray)
    }

    internal val `lambda$-345171703`: @Composable () -> Unit = {
        Icon(Icons.Default.PersonAdd, "Add Doctor", Modifier.size(22.dp))
    }

    internal val `lambda$483357668`: @Composable () -> Unit = {
        Text("Prescription No.")
    }

    internal val `lambda$1843827907`: @Composable () -> Unit = {
        Text("Enter No.")
    }

    internal val `lambda$-1770662181`: @Composable () -> Unit = {
        Text("Date")
    }

    internal val `lambda$-1274417989`: @Composable () -> Unit = {
        Icon(Icons.Default.CalendarToday, "Pick Date", Modifier.size(18.dp), Color(0xFF64748B))
    }

    /**
     * A RowScope slot, so it fits only a row-content parameter such as a button body.
     */
    internal val `lambda$502310973`: @Composable RowScope.() -> Unit = {
        Text("Cancel")
    }
}
