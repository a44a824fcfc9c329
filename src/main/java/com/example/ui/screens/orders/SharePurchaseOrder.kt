/*
 * Builds a purchase order PDF for one order and opens the system share chooser for it. Print data
 * is fetched through the view model by order id and rendered at the chosen paper size. A snackbar
 * reports when no data is found or no file is produced.
 */
package com.example.ui.screens.orders

import android.content.Context
import android.content.Intent

import androidx.compose.material3.SnackbarHostState
import androidx.core.content.FileProvider

import com.example.database.OrderWithDistributor
import com.example.utils.PdfGenerator
import com.example.utils.PdfPaperSize

suspend fun sharePurchaseOrder(
    viewModel: DistributorOrderViewModel,
    currentOrder: OrderWithDistributor,
    context: Context,
    selectedSize: PdfPaperSize,
    snackbarHostState: SnackbarHostState
) {
        val data = viewModel.getOrderPrintData(currentOrder.id)
        if (data != null) {
            val file = PdfGenerator.generatePurchaseOrderPdf(
                context,
                data.order,
                data.distributorName,
                data.supplier,
                data.items,
                data.company,
                selectedSize
            )
            if (file != null) {
                // The authority is the package name plus ".provider". getUriForFile throws if no
                // FileProvider is declared with that authority.
                val uri = FileProvider.getUriForFile(context, "${context.packageName}.provider", file)
                val intent = Intent(Intent.ACTION_SEND).apply {
                    type = "application/pdf"
                    putExtra(Intent.EXTRA_STREAM, uri)
                    // Lets the app that receives the share read the content URI without any file
                    // permission of its own.
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                context.startActivity(Intent.createChooser(intent, "Share Purchase Order"))
            } else {
                snackbarHostState.showSnackbar("Failed to generate Purchase Order PDF")
            }
        } else {
            snackbarHostState.showSnackbar("Purchase Order details not found")
        }
    }
