/*
 * Holds an immutable snapshot of the company setup form, together with loading, error and success
 * flags.
 */
package com.example.ui.screens.company

data class CompanySetupState(
    val businessName: String = "",
    val ownerName: String = "",
    val mobile: String = "",
    val gstin: String = "",
    val state: String = "",
    val city: String = "",
    val pinCode: String = "",
    val appPin: String = "",
    val confirmPin: String = "",
    val financialYearStart: String = calculateDefaultFinancialYear().first,
    val financialYearEnd: String = calculateDefaultFinancialYear().second,
    val isLoading: Boolean = false,
    val error: String? = null,
    val isSuccess: Boolean = false
)
