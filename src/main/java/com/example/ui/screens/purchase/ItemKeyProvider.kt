/*
 * Maps a list index to its item's key; out-of-range indices throw.
 */
package com.example.ui.screens.purchase

class ItemKeyProvider(private val key: (Any?) -> Any, private val items: List<*>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
