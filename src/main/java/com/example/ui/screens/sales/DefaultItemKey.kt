package com.example.ui.screens.sales

import kotlin.jvm.internal.Lambda

// Key lambda used by items() when no key is given; always yields null.
object DefaultItemKey : Lambda<Any?>(1), Function1<Any?, Any?> { override fun invoke(item: Any?): Any? = null }
