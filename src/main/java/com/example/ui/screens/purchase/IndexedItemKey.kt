/*
 * Each index is looked up in the captured items list, so that list must match the indices the
 * caller passes.
 */
package com.example.ui.screens.purchase

import com.example.database.PurchaseReturnWithSupplier

// 把按项取 key 的函数转为按索引取 key
internal class IndexedItemKey(
    private val key: (PurchaseReturnWithSupplier) -> Any,
    private val items: List<PurchaseReturnWithSupplier>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
