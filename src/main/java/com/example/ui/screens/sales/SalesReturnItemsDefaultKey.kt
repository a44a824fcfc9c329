/*
 * Key function that returns null for every item, whatever is passed.
 */
package com.example.ui.screens.sales

object SalesReturnItemsDefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
