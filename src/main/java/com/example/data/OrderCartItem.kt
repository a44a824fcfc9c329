/*
 * A cart line whose total is rate times quantity, so 3 at 2.5 gives 7.5.
 */
package com.example.data

import com.example.database.ProductEntity

data class OrderCartItem(
    val product: ProductEntity,
    val quantity: Int,
    val rate: Double,
    val scheme: String
) {
    val totalAmount: Double get() = rate * quantity
}
