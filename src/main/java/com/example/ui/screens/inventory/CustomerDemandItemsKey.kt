/*
 * Turns an index into the key that the given function yields for the item there.
 */
package com.example.ui.screens.inventory

class CustomerDemandItemsKey(
    private val key: (item: Any) -> Any,
    private val items: List<Any>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
