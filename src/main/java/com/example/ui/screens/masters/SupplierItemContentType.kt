package com.example.ui.screens.masters

// Maps a list index to the content type of the item at that index.
class SupplierItemContentType(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
): Function1<Int, Any?> {
    /**
     * Same lookup as SupplierItemKey; an index outside items throws.
     */
    public override fun invoke(index: Int): Any? = contentType(items[index])
}
