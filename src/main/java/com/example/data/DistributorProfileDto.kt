/*
 * Distributor profile in JSON form where every field has a default: empty strings, state "Delhi"
 * and 30 credit days.
 */
package com.example.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DistributorProfileDto(
    val mayaConnectId: String = "",
    val name: String = "",
    val contactPerson: String = "",
    val mobile: String = "",
    val email: String = "",
    val address: String = "",
    val state: String = "Delhi",
    val gstin: String = "",
    val drugLicense: String = "",
    val creditDays: Int = 30
)
