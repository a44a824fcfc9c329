package com.example.ui.screens.sales

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue

import kotlinx.coroutines.delay

/**
 * Waits 80 ms, then selects all text of the invoice-date field, moves focus to it
 * and shows the software keyboard. Any exception while doing so is ignored.
 */
internal class InvoiceDateFocusAfterDelay(
    private val invoiceDateFocusRequester: FocusRequester,
    private val keyboardController: SoftwareKeyboardController?,
    private val invoiceDateFieldVal: MutableState<TextFieldValue>
) {
    suspend operator fun invoke() {
        // Wait 80 ms before touching focus. Any failure from the steps below, such as an
        // unattached requester, is swallowed.
        delay(80)
        try {
            // Select from 0 to the text length so typing replaces the whole date. Empty text gives
            // an empty range.
            invoiceDateFieldVal.value = invoiceDateFieldVal.value.copy(
                selection = TextRange(0, invoiceDateFieldVal.value.text.length)
            )
            invoiceDateFocusRequester.requestFocus()
            keyboardController?.show()
        } catch (_: Exception) {}
    }
}
