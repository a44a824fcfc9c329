package com.example.ui.screens.sales

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue

import kotlinx.coroutines.delay

/**
 * Used when the customer is confirmed: waits 80 ms, then selects all text of the
 * invoice-date field, moves focus to it and shows the software keyboard.
 * Any exception while doing so is ignored.
 */
internal class ConfirmCustomerFocusAfterDelay(
    private val invoiceDateFocusRequester: FocusRequester,
    private val keyboardController: SoftwareKeyboardController?,
    private val invoiceDateFieldVal: MutableState<TextFieldValue>
) {
    suspend operator fun invoke() {
        // Pause 80 ms after the customer is confirmed. requestFocus on an unattached requester
        // throws, and the catch below silences it.
        delay(80)
        try {
            // Selecting the full range, e.g. 0 to 10 for ten characters, lets new input overwrite
            // the old date.
            invoiceDateFieldVal.value = invoiceDateFieldVal.value.copy(
                selection = TextRange(0, invoiceDateFieldVal.value.text.length)
            )
            invoiceDateFocusRequester.requestFocus()
            keyboardController?.show()
        } catch (_: Exception) {}
    }
}
