/*
 * Holds fixed composable lambdas used by an order list screen: navigation and refresh icons,
 * button contents, search field decorations, and a placeholder row for an empty supplier list.
 * Each is a val in an object, so it is built once and every caller gets the same lambda instance.
 * None take parameters or read state, so their output never changes. The RowScope and
 * LazyItemScope receivers mean they can only be passed to slots that supply those scopes.
 */
package com.example.ui.screens.orders

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object `ComposableSingletons$DistributorOrderListScreenKt` {
    /**
     * The "Back" description lets accessibility services announce this icon, unlike the decorative
     * icons further down that pass null.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            "Back",
            tint = SlateDark
        )
    }

    internal val refreshIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Refresh,
            "Refresh",
            tint = TealPrimary
        )
    }

    /**
     * Lays out a 20dp icon, a 6dp gap and bold text in the slot's row. The white tint and text are
     * hard-coded, so the host must supply a contrasting background.
     */
    internal val newOrderContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Add,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = Color.White
        )
        Spacer(Modifier.width(6.dp))
        Text(
            "New order",
            color = Color.White,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Arguments are positional: the image vector, the description, the modifier, then the tint.
     */
    internal val closeIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Close,
            "Close",
            Modifier.size(16.dp),
            SlateMuted
        )
    }

    /**
     * This grey literal also appears in searchIcon and clearSearchIcon, so a colour change means
     * editing all three.
     */
    internal val searchPlaceholder: @Composable () -> Unit = {
        Text(
            "Search order or distributor",
            color = Color(0xFF94A3B8),
            fontSize = 14.sp
        )
    }

    /**
     * A null description marks the icon as decorative, so accessibility services skip it.
     */
    internal val searchIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = Color(0xFF94A3B8)
        )
    }

    internal val clearSearchIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Close,
            "Clear",
            Modifier.size(18.dp),
            Color(0xFF94A3B8)
        )
    }

    /**
     * Sets no colour, so the icon and text take the content colour their host provides, unlike
     * newOrderContent.
     */
    internal val createFirstOrderContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Add,
            contentDescription = null,
            modifier = Modifier.size(18.dp)
        )
        Spacer(Modifier.width(6.dp))
        Text(
            "Create First Order",
        )
    }

    internal val resetFiltersText: @Composable RowScope.() -> Unit = {
        Text(
            "Reset Filters",
        )
    }

    internal val retryNowText: @Composable RowScope.() -> Unit = {
        Text(
            "Retry Now",
        )
    }

    /**
     * Fills the item's width with 40dp of vertical padding and centres the message in it.
     */
    internal val noSuppliersItem: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 40.dp),
            contentAlignment = Alignment.Center
        ) {
            Text("No suppliers added yet.", color = SlateMuted)
        }
    }

    /**
     * Uses positional arguments in the same order as closeIcon, with a 17dp size.
     */
    internal val sharePoIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.PictureAsPdf,
            "Share PO",
            Modifier.size(17.dp),
            TealPrimary
        )
    }

    internal val newPoText: @Composable RowScope.() -> Unit = {
        Text(
            "New PO"
        )
    }

}
