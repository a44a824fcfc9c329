/*
 * Shared Compose color constants, held once in a singleton object so every caller reads the same
 * instances.
 */
package com.example.ui.screens.reports

import androidx.compose.ui.graphics.Color

// Precise custom color specifications
object H1ThemeColors {
    /**
     * In each literal the leading FF byte is the alpha channel, so every color here is fully
     * opaque.
     */
    val DeepBlue = Color(0xFF1E40AF)
    val DeepBlueDark = Color(0xFF1E3A8A)
    val RoyalBlue = Color(0xFF2563EB)
    val BlueSoftBg = Color(0xFFEFF6FF)
    val BlueBadgePill = Color(0xFFDBEAFE)
    val BackgroundCanvas = Color(0xFFF8FAFC)
    val CardBackground = Color(0xFFFFFFFF)
    val BorderSubtle = Color(0xFFE2E8F0)
    val BorderMedium = Color(0xFFCBD5E1)
    val TextPrimary = Color(0xFF0F172A)
    val TextSecondary = Color(0xFF475569)
    val TextMuted = Color(0xFF64748B)
    val GreenBadgeBg = Color(0xFFDCFCE7)
    val GreenBadgeText = Color(0xFF15803D)
    val RedAlertBg = Color(0xFFFEE2E2)
    val RedAlertBorder = Color(0xFFFCA5A5)
    val RedAlertText = Color(0xFFDC2626)

    // Stat Card specialized colors
    val StatCalendar = Color(0xFF2563EB)
    /**
     * Same value as TextMuted but a separate constant, so editing TextMuted leaves it unchanged.
     */
    val StatBarChart = Color(0xFF64748B)
    val StatPill = Color(0xFFEF4444)
    val StatCheck = Color(0xFF16A34A)
}
