/*
 * Content-type function that returns null for every payment mode passed in.
 */
package com.example.ui.screens.settings

import com.example.database.PaymentModeEntity

internal object PaymentModeNoContentType : (PaymentModeEntity) -> Any? {
    override fun invoke(item: PaymentModeEntity): Any? = null
}
