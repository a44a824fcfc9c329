/*
 * Holds one order's identifiers, retailer details, Long date, remarks, Double total and line
 * items, all non-null, for conversion to and from JSON with Moshi.
 */
package com.example.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MayaConnectOrderPayload(
    val localOrderId: String,
    val orderNumber: String,
    val supplierId: String,
    val distributorMayaConnectId: String,
    val retailerConnectId: String,
    val retailerName: String,
    val retailerMobile: String,
    val retailerGstin: String,
    val orderDate: Long,
    val remarks: String,
    val totalAmount: Double,
    val items: List<MayaConnectOrderLine>
)
