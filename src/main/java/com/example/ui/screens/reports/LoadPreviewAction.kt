/*
 * Loads the full invoice for one H1 bill and publishes it into two Compose states that drive a
 * preview. The private class holds the inputs; the launcher function wraps its suspending load as
 * a coroutine block, so the work runs in whichever scope receives the block.
 */
package com.example.ui.screens.reports

import androidx.compose.runtime.MutableState
import com.example.ui.screens.sales.FullInvoicePrintData

private class LoadPreviewAction(
    private val viewModel: ReportViewModel,
    private val bill: H1BillEntry,
    private val previewInvoiceData: MutableState<FullInvoicePrintData?>,
    private val selectedBillForPreview: MutableState<H1BillEntry?>
) {
    suspend fun load() {
        val data = viewModel.getFullInvoicePrintData(bill.invoiceNumber)
        // A null result from the lookup is stored as it is, and the bill is still selected
        // afterwards.
        previewInvoiceData.value = data
        selectedBillForPreview.value = bill
    }
}

/** The coroutine that [H1BillPreviewAction] launches: loads the bill's invoice, then opens its preview. */
internal fun H1BillPreviewLaunch(
    viewModel: ReportViewModel,
    bill: H1BillEntry,
    previewInvoiceData: MutableState<FullInvoicePrintData?>,
    selectedBillForPreview: MutableState<H1BillEntry?>
): suspend kotlinx.coroutines.CoroutineScope.() -> Unit = {
    LoadPreviewAction(viewModel, bill, previewInvoiceData, selectedBillForPreview).load()
}
