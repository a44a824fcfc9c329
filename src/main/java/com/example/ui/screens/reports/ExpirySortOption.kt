/*
 * Sort choices for the expiry report, each carrying its display label.
 */
package com.example.ui.screens.reports

enum class ExpirySortOption(val label: String) {
    EXPIRY_DATE("Earliest Expiry"),
    VALUE_LOSS("Highest Loss Value (₹)"),
    STOCK_QTY("Highest Stock Qty"),
    NAME("Product Name (A-Z)")
}
