/*
 * Turns a per-item content-type function into one that takes an index into the captured items
 * list.
 */
package com.example.ui.screens.purchase

import com.example.database.PurchaseReturnWithSupplier

internal class IndexedItemContentType(
    private val contentType: (PurchaseReturnWithSupplier) -> Any?,
    private val items: List<PurchaseReturnWithSupplier>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
