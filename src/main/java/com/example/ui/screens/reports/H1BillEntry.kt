/*
 * Immutable record of one bill and its medicine items; customer mobile defaults to empty, and
 * doctor and prescription default to null.
 */
package com.example.ui.screens.reports

data class H1BillEntry(
    val id: String,
    val serialIndex: Int,
    val invoiceNumber: String,
    val billDate: String,
    val patientName: String,
    val customerMobile: String = "",
    val doctor: DoctorInfo? = null,
    val prescription: PrescriptionInfo? = null,
    val items: List<H1MedicineItem>
)
