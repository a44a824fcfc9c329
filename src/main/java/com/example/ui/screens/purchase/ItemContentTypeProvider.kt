/*
 * Maps a list index to its item's content type; out-of-range indices throw.
 */
package com.example.ui.screens.purchase

class ItemContentTypeProvider(private val contentType: (Any?) -> Any?, private val items: List<*>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
