/*
 * Holds one HSN table row: code, description, default GST percentage and category.
 */
package com.example.utils

data class HsnMasterEntry(
    val hsnCode: String,
    val description: String,
    val defaultGstRate: Double,
    val category: String
)
