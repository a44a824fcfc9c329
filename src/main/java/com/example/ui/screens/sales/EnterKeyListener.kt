package com.example.ui.screens.sales

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

import kotlinx.coroutines.Job

/**
 * Intercepts the hardware Enter key on the customer field.
 *
 * When Enter is pressed, [confirmCustomerAndGoToDate] is invoked and `true`
 * (event consumed) is returned; any other key yields `false`.
 *
 * Both [Key.Enter] and [Key.NumPadEnter] are handled.
 * Only the KeyDown edge is acted on.
 */
internal class EnterKeyListener(
    private val confirmCustomerAndGoToDate: () -> Job
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        // Only KeyDown is acted on, so one press fires once even though the matching KeyUp also
        // reports Enter.
        if ((keyEvent.key == Key.Enter || keyEvent.key == Key.NumPadEnter) &&
            keyEvent.type == KeyEventType.KeyDown
        ) {
            // The returned Job is not awaited. The event counts as consumed once confirmation
            // starts.
            confirmCustomerAndGoToDate()
            return true
        }
        return false
    }
}
