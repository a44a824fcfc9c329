/*
 * Maps a list index to the key computed for the order at that index.
 */
package com.example.ui.screens.orders

import com.example.database.OrderWithDistributor

class OrderItemsKey(private val key: (OrderWithDistributor) -> Any, private val items: List<OrderWithDistributor>) : Function1<Int, Any> { override operator fun invoke(index: Int): Any = key(items[index]) }
