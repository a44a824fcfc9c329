/*
 * Maps a list index to the key computed for the supplier at that index.
 */
package com.example.ui.screens.orders

import com.example.database.SupplierEntity

class SupplierItemsKey(private val key: (SupplierEntity) -> Any, private val items: List<SupplierEntity>) : Function1<Int, Any> { override operator fun invoke(index: Int): Any = key(items[index]) }
