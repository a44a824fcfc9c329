/*
 * Turns a per-item key lambda into an index-based one; an out-of-range index throws from the list
 * lookup.
 */
package com.example.ui.screens.sales

import com.example.database.SalesReturnWithCustomer

internal class SalesReturnItemsKeyAdapter(
    private val key: (Any) -> Any,
    private val items: List<SalesReturnWithCustomer>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }

}
