/*
 * Holds fixed pieces of dashboard content as top-level composable lambdas, so each one is a single
 * shared instance. They take no parameters and read only MaterialTheme, so their output changes
 * only with the theme.
 */
package com.example.ui.screens.analytics

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// Stateless composable content shared by the analytics dashboard screen.
internal val analyticsTopBarTitle: @Composable () -> Unit = {
    Text(text = "Analytics & Performance")
}
/**
 * The Icon has no click handling of its own, and "Back" is the label accessibility services read.
 */
internal val analyticsBackIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
}
internal val smallItemSpacer: @Composable LazyItemScope.() -> Unit = {
    Spacer(modifier = Modifier.height(height = 8.dp))
}
/**
 * A 16 dp gap above and 8 dp below set the header apart inside its lazy item.
 */
internal val topSellingProductsHeader: @Composable LazyItemScope.() -> Unit = {
    Spacer(modifier = Modifier.height(height = 16.dp))
    Text(text = "Top Selling Products", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
    Spacer(modifier = Modifier.height(height = 8.dp))
}
/**
 * Uses bodyMedium, a lighter style than the titleLarge header.
 */
internal val noProductSalesText: @Composable LazyItemScope.() -> Unit = {
    Text(text = "No product sales data available.", style = MaterialTheme.typography.bodyMedium)
}
/**
 * At 32 dp, this is four times smallItemSpacer's 8 dp.
 */
internal val bottomItemSpacer: @Composable LazyItemScope.() -> Unit = {
    Spacer(modifier = Modifier.height(height = 32.dp))
}
