/*
 * Adapts an item-based content type function into an index-based one by reading items[index].
 */
package com.example.ui.screens.inventory

internal class ItemContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
