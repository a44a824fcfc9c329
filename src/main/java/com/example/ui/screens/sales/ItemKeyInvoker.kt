package com.example.ui.screens.sales

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

// Maps a list index to the key of the item at that position.
class ItemKeyInvoker(private val key: (Any?) -> Any?, private val items: List<Any?>) : Lambda<Any?>(1), Function1<Int, Any?> { override fun invoke(index: Int): Any? = key(items[index]) }
