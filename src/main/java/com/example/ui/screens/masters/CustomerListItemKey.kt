/*
 * Turns a per-customer key function into the index-based form lazy lists call, through
 * items[index].
 */
package com.example.ui.screens.masters

import com.example.database.CustomerWithBalance

internal class CustomerListItemKey(
    private val key: (CustomerWithBalance) -> Any,
    private val items: List<CustomerWithBalance>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
