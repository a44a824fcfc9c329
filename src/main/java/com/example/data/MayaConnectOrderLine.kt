/*
 * Describes one order line, which Moshi reads and writes through a generated JSON adapter.
 */
package com.example.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MayaConnectOrderLine(
    val productId: String,
    val productName: String,
    val quantity: Int,
    val rate: Double,
    val scheme: String,
)
