/*
 * Holds fixed pieces of the reports dashboard UI as composable lambdas in an object, so each
 * lambda is built once and the same instance is reused rather than recreated on every
 * recomposition. Lambdas with a RowScope receiver fit row-style slots such as Material3 button
 * content, and the plain ones fit title or icon slots. None read state or take parameters, so each
 * always draws the same text and icons.
 */
package com.example.ui.screens.reports

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Launch
import androidx.compose.material.icons.automirrored.filled.ReceiptLong
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.WarningAmber
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object ReportsDashboardScreenSingletons {
    val reportsTitle: @Composable () -> Unit = {
        Text("Financials & Reports", fontWeight = FontWeight.Bold)
    }

    val backIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
    }

    /**
     * The icon passes null as its content description because the Text beside it already labels
     * the row for accessibility.
     */
    val expiryHubIcon: @Composable RowScope.() -> Unit = {
        Icon(Icons.Default.WarningAmber, null, modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(4.dp))
        Text("Expiry Hub", fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }

    val openExpiryHubContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.AutoMirrored.Filled.Launch, null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(8.dp))
        Text("Open Powerful Expiry Hub", fontWeight = FontWeight.Bold)
    }

    val khataContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ReceiptLong, null, modifier = Modifier.size(15.dp))
        Spacer(Modifier.width(4.dp))
        Text("Khata", fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
    }

    /**
     * This icon has no adjacent text, so it carries its own content description and a fixed tint.
     */
    val whatsAppReminderIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Share,
            contentDescription = "WhatsApp Reminder",
            modifier = Modifier.size(18.dp),
            tint = Color(0xFF128C7E)
        )
    }

    /**
     * Text-only contents keep the RowScope receiver so they fit the same slot type as the icon
     * rows.
     */
    val receiveContent: @Composable RowScope.() -> Unit = {
        Text("Receive", fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }

    val confirmContent: @Composable RowScope.() -> Unit = {
        Text("Confirm")
    }

    val cancelContent: @Composable RowScope.() -> Unit = {
        Text("Cancel")
    }
}
