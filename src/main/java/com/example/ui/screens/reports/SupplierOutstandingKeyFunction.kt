/*
 * Turns a per-item key lambda into an index-based key function over the captured list.
 */
package com.example.ui.screens.reports

class SupplierOutstandingKeyFunction(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any?
{
    override fun invoke(index: Int): Any?
    {
        return key(items[index])
    }
}
