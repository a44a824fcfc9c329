/*
 * Turns an item-to-key function into an index-to-key function by reading items[index].
 */
package com.example.ui.screens.inventory

internal class ItemKeyLambda(
    private val key: (Any?) -> Any,
    private val items: List<*>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
