package com.example.utils

/**
 * Standard Paper Sizes for PDF Generation (in points).
 * 1 point = 1/72 inch or ~0.352 millimeters.
 */
enum class PdfPaperSize(
    val label: String,
    val width: Int,
    val height: Int,
    val description: String
) {
    /**
     * Both sizes are portrait (width less than height). Millimetre sizes are rounded to whole
     * points, e.g. 148 mm is about 419.5 pt, stored as 420.
     */
    A5(
        label = "A5 Portrait",
        width = 420, // 148 mm
        height = 595, // 210 mm
        description = "Standard Half-Sheet Portrait (148 \u00d7 210 mm) \u2022 Standard Retail Format"
    ),
    A4(
        label = "A4 Portrait",
        width = 595, // 210 mm
        height = 842, // 297 mm
        description = "Standard Full-Sheet Portrait (210 \u00d7 297 mm) \u2022 Full Page Format"
    )
}
