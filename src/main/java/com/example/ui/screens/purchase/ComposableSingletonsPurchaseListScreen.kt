/*
 * Holds fixed composable lambdas for the purchase invoice list screen: a title text plus back,
 * returns and add icons. Each is a top-level value, so the same lambda instance is reused on every
 * recomposition rather than being rebuilt.
 */
package com.example.ui.screens.purchase

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.AssignmentReturned
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val purchaseListTitle: @Composable () -> Unit = {
    Text(
        text = "Purchase Invoices"
    )
}
/**
 * The auto-mirrored arrow flips in right-to-left layouts, and contentDescription gives screen
 * readers a label.
 */
internal val purchaseListBackIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack, 
        contentDescription = "Back"
    )
}
internal val purchaseReturnsIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.AssignmentReturned, 
        contentDescription = "Purchase Returns"
    )
}
internal val newPurchaseIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Add, 
        contentDescription = "New Purchase"
    )
}
