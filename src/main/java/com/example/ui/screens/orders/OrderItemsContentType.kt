/*
 * Maps a list index to the content type of the order at that index. An index outside the list
 * throws.
 */
package com.example.ui.screens.orders

import com.example.database.OrderWithDistributor

class OrderItemsContentType(private val contentType: (OrderWithDistributor) -> Any?, private val items: List<OrderWithDistributor>) : Function1<Int, Any?> { override operator fun invoke(index: Int): Any? = contentType(items[index]) }
