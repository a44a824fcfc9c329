/*
 * Adapts a per-payment-mode content-type function into an index-based one by first looking up
 * items[index].
 */
package com.example.ui.screens.settings

import com.example.database.PaymentModeEntity

internal class PaymentModeItemContentType(
    private val contentType: (PaymentModeEntity) -> Any?,
    private val items: List<PaymentModeEntity>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
