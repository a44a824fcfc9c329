package com.example.ui.screens.masters

/** Maps a list index to the key of the item at that index. */
class DoctorListItemKeyFunction(
  private val key: Function1<Any?, Any>,
  private val items: List<*>,
) : Function1<Int, Any> {
  /**
   * Keys must differ between items, and an index outside items throws.
   */
  override fun invoke(index: Int): Any = key(items[index])
}
