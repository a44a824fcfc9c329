/*
 * Turns a per-item content-type lambda into an index-based one by looking up items[index] first;
 * an out-of-range index throws.
 */
package com.example.ui.screens.reports

class SupplierOutstandingContentTypeFunction(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any?
{
    override fun invoke(index: Int): Any?
    {
        return contentType(items[index])
    }
}
