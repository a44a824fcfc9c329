/*
 * Fixed set of report periods, each carrying a human-readable label string.
 */
package com.example.ui.screens.reports

enum class ReportPeriod(val label: String) {
    THIS_MONTH("This Month"),
    LAST_MONTH("Last Month"),
    THIS_QUARTER("This Quarter"),
    THIS_FY("FY (Apr-Mar)"),
    ALL_TIME("All Time")
}
