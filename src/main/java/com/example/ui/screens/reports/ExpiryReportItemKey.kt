/*
 * Maps a list index to the key of the report item at that index, so an index outside items throws.
 */
package com.example.ui.screens.reports

internal class ExpiryReportItemKey(
    private val key: Function1<ExpiryReportItemUi, Any>,
    private val items: List<ExpiryReportItemUi>,
) : Function1<Int, Any> {
    public override operator fun invoke(index: Int): Any = key(items[index])
}
