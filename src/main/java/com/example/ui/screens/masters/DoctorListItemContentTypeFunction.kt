package com.example.ui.screens.masters

/** Maps a list index to the content type of the item at that index. */
class DoctorListItemContentTypeFunction(
  private val contentType: Function1<Any?, Any?>,
  private val items: List<*>,
) : Function1<Int, Any?> {
  /**
   * The index must lie within items, or items[index] throws.
   */
  override fun invoke(index: Int): Any? = contentType(items[index])
}
