/*
 * Turns a per-payment-mode key function into an index-based key lookup over the given list of
 * items.
 */
package com.example.ui.screens.settings

import com.example.database.PaymentModeEntity

internal class PaymentModeItemKey(
    private val key: (PaymentModeEntity) -> Any,
    private val items: List<PaymentModeEntity>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
