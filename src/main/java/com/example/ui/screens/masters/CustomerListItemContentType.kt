/*
 * Adapts a per-customer content-type function to the index-based form lazy lists call, through
 * items[index].
 */
package com.example.ui.screens.masters

import com.example.database.CustomerWithBalance

internal class CustomerListItemContentType(
    private val contentType: (CustomerWithBalance) -> Any?,
    private val items: List<CustomerWithBalance>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
