/*
 * Key function that ignores its argument and returns null for every item.
 */
package com.example.ui.screens.purchase

object DefaultItemKey : (Any?) -> Nothing? {
    override fun invoke(it: Any?) = null
}
