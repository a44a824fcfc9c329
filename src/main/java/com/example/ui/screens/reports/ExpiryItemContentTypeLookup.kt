package com.example.ui.screens.reports

// Maps a lazy list index to the content type of the item at that position.
class ExpiryItemContentTypeLookup(
    private val contentType: (ExpiryReportItemUi) -> Any?,
    private val items: List<ExpiryReportItemUi>
) : (Int) -> Any? {
    /**
     * Throws IndexOutOfBoundsException when index falls outside items.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
