/*
 * Immutable line for one medicine: serial number, name, batch and integer quantity.
 */
package com.example.ui.screens.reports

data class H1MedicineItem(
    val id: String,
    val serialNo: Int,
    val medicineName: String,
    val batchNumber: String,
    val quantity: Int
)
