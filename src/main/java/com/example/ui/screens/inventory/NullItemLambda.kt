/*
 * A function object that ignores its item and always returns null.
 */
package com.example.ui.screens.inventory

internal object NullItemLambda : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
