/*
 * Index adapter for a per-item key function; out-of-range indexes throw.
 */
package com.example.ui.screens.reports

class H1RegisterItemKey(private val key: (Any?) -> Any?,
                private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
