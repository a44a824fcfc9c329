/*
 * Holds an order reply whose absent fields fall back to null, or to SUBMITTED for status.
 */
package com.example.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MayaConnectOrderResponse(
    val referenceId: String? = null,
    val status: String = "SUBMITTED",
    val message: String? = null
)
