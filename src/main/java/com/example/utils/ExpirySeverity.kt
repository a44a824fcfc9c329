/*
 * Defines five expiry bands, ordered from already expired to over 90 days out, each with a group
 * label, short badge text and ARGB background and text colours. ExpiryUtils.analyzeExpiry picks a
 * band from a day count, and the CSV export writes the constant's name.
 */
package com.example.utils

import androidx.compose.ui.graphics.Color

enum class ExpirySeverity(
    val label: String,
    val badgeText: String,
    val containerColor: Color,
    val contentColor: Color
) {
    EXPIRED(
        label = "Already Expired",
        badgeText = "EXPIRED",
        containerColor = Color(0xFFFFEBEE),
        contentColor = Color(0xFFC62828)
    ),
    CRITICAL_30(
        label = "Next 30 Days",
        badgeText = "EXPIRING <30d",
        containerColor = Color(0xFFFFF3E0),
        contentColor = Color(0xFFE65100)
    ),
    WARNING_60(
        label = "Next 60 Days",
        badgeText = "EXPIRING <60d",
        containerColor = Color(0xFFFFF8E1),
        contentColor = Color(0xFFF57F17)
    ),
    CAUTION_90(
        label = "Next 90 Days",
        badgeText = "EXPIRING <90d",
        containerColor = Color(0xFFE0F7FA),
        contentColor = Color(0xFF006064)
    ),
    SAFE(
        label = "Valid (>90d)",
        badgeText = "SAFE",
        containerColor = Color(0xFFE8F5E9),
        contentColor = Color(0xFF2E7D32)
    )
}
