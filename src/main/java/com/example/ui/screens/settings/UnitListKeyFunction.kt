/*
 * Returns the non-null key for the element of items at index, as computed by key.
 */
package com.example.ui.screens.settings

class UnitListKeyFunction(
    private val key: Function1<Any?, Any>,
    private val items: List<*>
) : Function1<Int, Any> {

    override fun invoke(index: Int): Any {
        val element = items[index]
        return key(element)
    }
}
