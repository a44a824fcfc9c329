/*
 * Turns a tap on one H1 bill into a zero-argument function. Each call launches a coroutine that
 * loads the bill's full invoice, then either passes an id to the navigation callback or fills the
 * two preview states.
 */
package com.example.ui.screens.reports

import androidx.compose.runtime.MutableState
import com.example.ui.screens.sales.FullInvoicePrintData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class PreviewBillAction(
    private val coroutineScope: CoroutineScope,
    private val viewModel: ReportViewModel,
    private val bill: H1BillEntry,
    private val onNavigateToSale: ((String) -> Unit)?,
    private val previewInvoiceData: MutableState<FullInvoicePrintData?>,
    private val selectedBillForPreview: MutableState<H1BillEntry?>
) : () -> Unit {
    override fun invoke() {
        coroutineScope.launch {
            val printData = viewModel.getFullInvoicePrintData(bill.invoiceNumber)
            // Prefers the loaded invoice entity's id; when the lookup returns null, the bill's own
            // id is used instead.
            val targetId = printData?.invoiceEntity?.id ?: bill.id
            // Navigation needs both a callback and a non-blank id; otherwise the preview is shown
            // in place, even when printData is null.
            if (onNavigateToSale != null && targetId.isNotBlank()) {
                onNavigateToSale(targetId)
            } else {
                previewInvoiceData.value = printData
                selectedBillForPreview.value = bill
            }
        }
    }
}
