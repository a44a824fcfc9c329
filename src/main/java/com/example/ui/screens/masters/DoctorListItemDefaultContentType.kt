package com.example.ui.screens.masters

/** Default content type for a doctor list item: none. */
object DoctorListItemDefaultContentType : Function1<Any?, Any?> {
  /**
   * Every item gets the same null type, so all rows count as one kind.
   */
  override fun invoke(@Suppress("UNUSED_PARAMETER") item: Any?): Any? = null
}
