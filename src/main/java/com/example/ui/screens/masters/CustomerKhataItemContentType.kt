package com.example.ui.screens.masters

// Maps a list index to the content type of the item at that index
class CustomerKhataItemContentType(
    internal val contentType: (Any?) -> Any?,
    internal val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The result depends only on the item at index, which must lie within items.
        return contentType(items[index])
    }
}
