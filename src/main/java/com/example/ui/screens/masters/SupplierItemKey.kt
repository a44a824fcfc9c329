package com.example.ui.screens.masters

// Maps a list index to the key of the item at that index.
class SupplierItemKey(
    private val key: Function1<Any?, Any>,
    private val items: List<Any?>
) : Function1<Int, Any> {
    /**
     * An index outside items throws; key receives the item, never the index.
     */
    public override fun invoke(index: Int): Any = key(items[index])
}
