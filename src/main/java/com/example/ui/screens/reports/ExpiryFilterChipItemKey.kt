/*
 * Maps a list index to the key of the tab at that index, so an index outside items throws.
 */
package com.example.ui.screens.reports

internal class ExpiryFilterChipItemKey(
    private val key: Function1<ExpiryFilterTab, Any>,
    private val items: Array<ExpiryFilterTab>,
) : Function1<Int, Any> {
    public override operator fun invoke(index: Int): Any = key(items[index])
}
