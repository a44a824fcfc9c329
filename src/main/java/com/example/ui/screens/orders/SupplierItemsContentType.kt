/*
 * Maps a list index to the content type of the supplier at that index.
 */
package com.example.ui.screens.orders

import com.example.database.SupplierEntity

class SupplierItemsContentType(private val contentType: (SupplierEntity) -> Any?, private val items: List<SupplierEntity>) : Function1<Int, Any?> { override operator fun invoke(index: Int): Any? = contentType(items[index]) }
