/*
 * Distributor-to-retailer pairing request, converted to JSON by
 * MayaConnectPairingPayloadJsonAdapter; requireApproval is false when omitted.
 */
package com.example.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MayaConnectPairingPayload(
    val distributorMayaConnectId: String,
    val retailerConnectId: String,
    val retailerName: String,
    val retailerMobile: String,
    val retailerGstin: String,
    val requireApproval: Boolean = false
)
