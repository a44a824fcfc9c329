/*
 * Ignores the item it is given and always returns null as its content type.
 */
package com.example.ui.screens.purchase

internal object NullItemContentType : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}
