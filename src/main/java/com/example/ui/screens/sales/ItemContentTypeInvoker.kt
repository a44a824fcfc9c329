package com.example.ui.screens.sales

import kotlin.jvm.internal.Lambda

// Maps a list index to the content type of the item at that position.
class ItemContentTypeInvoker(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : Lambda<Any?>(1), Function1<Int, Any?> { override fun invoke(index: Int): Any? = contentType(items[index]) }
