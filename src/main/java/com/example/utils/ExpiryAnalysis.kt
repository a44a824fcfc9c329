package com.example.utils

import java.util.Date

/** Result of ExpiryUtils.analyzeExpiry: severity, whole days left (negative once expired), a label and the parsed date. */
data class ExpiryAnalysis(
    val severity: ExpirySeverity,
    val daysUntilExpiry: Int,
    val displayLabel: String,
    val parsedDate: Date?
)
