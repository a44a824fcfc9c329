/*
 * Wraps the preview of one H1 bill as a no-argument callback: each call launches
 * H1BillPreviewLaunch in the given scope, passing it the view model, the bill and both preview
 * states.
 */
package com.example.ui.screens.reports

import androidx.compose.runtime.MutableState
import com.example.ui.screens.sales.FullInvoicePrintData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class H1BillPreviewAction(
    private val coroutineScope: CoroutineScope,
    private val viewModel: ReportViewModel,
    private val bill: H1BillEntry,
    private val previewInvoiceData: MutableState<FullInvoicePrintData?>,
    private val selectedBillForPreview: MutableState<H1BillEntry?>
) : () -> Unit {
    override fun invoke() {
        coroutineScope.launch(block = H1BillPreviewLaunch(viewModel, bill, previewInvoiceData, selectedBillForPreview))
    }
}
