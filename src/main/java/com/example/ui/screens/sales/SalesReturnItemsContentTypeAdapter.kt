/*
 * Turns a per-item content-type lambda into an index-based one by looking up the return at each
 * index.
 */
package com.example.ui.screens.sales

import com.example.database.SalesReturnWithCustomer

internal class SalesReturnItemsContentTypeAdapter(
    private val contentType: (Any?) -> Any?,
    private val items: List<SalesReturnWithCustomer>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }

}
