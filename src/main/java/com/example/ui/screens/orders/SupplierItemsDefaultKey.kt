/*
 * A key function that returns null for whatever item it receives.
 */
package com.example.ui.screens.orders

object SupplierItemsDefaultKey : Function1<Any?, Any?> { override operator fun invoke(item: Any?): Any? = null }
