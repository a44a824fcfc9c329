/*
 * Holds a doctor's name plus a registration number that defaults to null.
 */
package com.example.ui.screens.reports

data class DoctorInfo(
    val name: String,
    val registrationNo: String? = null
)
