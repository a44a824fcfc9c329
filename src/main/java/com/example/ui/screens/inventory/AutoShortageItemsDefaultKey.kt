/*
 * A key function that ignores its item and always returns null.
 */
package com.example.ui.screens.inventory

object AutoShortageItemsDefaultKey : Function1<Any, Nothing?> {
    override fun invoke(item: Any): Nothing? = null
}
