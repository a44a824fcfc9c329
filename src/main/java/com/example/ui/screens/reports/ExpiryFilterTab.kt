/*
 * Lists expiry report filter tabs, each constant carrying the text label it displays.
 */
package com.example.ui.screens.reports

enum class ExpiryFilterTab(val label: String) {
    ALL_ALERTS("All Alerts"),
    EXPIRED("Expired"),
    DAYS_30("Next 30 Days"),
    DAYS_60("Next 60 Days"),
    DAYS_90("Next 90 Days"),
    ALL_BATCHES("All Batches")
}
