/*
 * Shares one row's batch as plain text. The view model builds the message from a single-item list
 * and the row's supplier name, and that text goes into a SEND intent. The intent is launched
 * through a system chooser titled with the product name.
 */
package com.example.ui.screens.reports

import android.content.Context
import android.content.Intent

internal class ExpiryReportShareAction(
    private val viewModel: ExpiryReportViewModel,
    private val uiItem: ExpiryReportItemUi,
    private val context: Context,
) : Function0<Unit> {
    public override operator fun invoke() {
        val text = viewModel.getWhatsAppShareText(listOf(uiItem.item), uiItem.item.supplierName)
        val sendIntent = Intent().apply {
            action = "android.intent.action.SEND"
            putExtra("android.intent.extra.TEXT", text)
            type = "text/plain"
        }
        context.startActivity(
            Intent.createChooser(
                sendIntent,
                "Send Claim for ${uiItem.item.productName}",
            ),
        )
    }
}
