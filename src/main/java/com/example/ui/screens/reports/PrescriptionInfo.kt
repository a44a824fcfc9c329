/*
 * Immutable pair of prescription number and date, both kept as plain strings.
 */
package com.example.ui.screens.reports

data class PrescriptionInfo(
    val prescriptionNo: String,
    val date: String
)
