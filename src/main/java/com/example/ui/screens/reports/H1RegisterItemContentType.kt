/*
 * Turns a per-item content-type function into an index lookup over items; out-of-range indexes
 * throw.
 */
package com.example.ui.screens.reports

class H1RegisterItemContentType(private val contentType: (Any?) -> Any?,
                    private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
