package com.example.ui.screens.masters

// Maps a list index to the key of the item at that index
class CustomerKhataItemKey(
    internal val key: (Any?) -> Any,
    internal val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        // Index must lie within items, or List throws IndexOutOfBoundsException.
        return key(items[index])
    }
}
