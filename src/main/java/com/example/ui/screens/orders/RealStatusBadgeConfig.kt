/*
 * Bundles a badge's label, container and text colors, note and link text.
 */
package com.example.ui.screens.orders

import androidx.compose.ui.graphics.Color

data class RealStatusBadgeConfig(
    val label: String,
    val containerColor: Color,
    val textColor: Color,
    val note: String,
    val linkText: String
)
