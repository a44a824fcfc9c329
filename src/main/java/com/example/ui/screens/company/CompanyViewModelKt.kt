@file:JvmName("CompanyViewModelKt")

package com.example.ui.screens.company

import java.util.Calendar

/**
 * Get default financial year bounds (1 April to 31 March) for the current date
 */
fun calculateDefaultFinancialYear(): Pair<String, String> {
    val cal = Calendar.getInstance()
    val month = cal.get(Calendar.MONTH) // 0 indexed (0=Jan, 3=April)
    val year = cal.get(Calendar.YEAR)

    // January to March (months 0 to 2) belong to the year that began the previous April: February
    // of year Y gives 01/04/(Y-1) to 31/03/Y.
    val startYear = if (month < 3) year - 1 else year
    val endYear = startYear + 1

    val startDate = "01/04/$startYear"
    val endDate = "31/03/$endYear"

    return Pair(startDate, endDate)
}
