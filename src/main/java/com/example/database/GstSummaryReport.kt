/*
 * Carries output GST, input GST and net GST payable together as one report.
 */
package com.example.database

data class GstSummaryReport(
    val outputGst: Double,
    val inputGst: Double,
    val netGstPayable: Double
)
