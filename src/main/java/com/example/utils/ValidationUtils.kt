package com.example.utils

import android.util.Patterns

object ValidationUtils {
    fun isValidEmail(email: String): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    fun isValidPhone(phone: String): Boolean {
        return phone.length == 10 && phone.all { it.isDigit() }
    }

    /**
     * Validates an Indian GSTIN (15 chars): checks the format, then the mod-36 check character.
     */
    fun isValidGSTIN(gstin: String): Boolean {
        // Trimming and upper-casing first lets lower-case input or input with surrounding spaces
        // pass the same checks.
        val gstinClean = gstin.trim().uppercase()
        val regex = Regex("^(0[1-9]|[12][0-9]|3[0-8])[A-Z]{5}[0-9]{4}[A-Z][1-9A-Z]Z[0-9A-Z]$")
        // Past this point every character appears in chars, so indexOf never returns -1.
        if (!regex.matches(gstinClean)) return false

        val chars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ"
        var factor = 2
        var sum = 0
        val n = chars.length

        // Loop over the first 14 chars of GSTIN from right to left
        val input = gstinClean.take(14).reversed()
        for (char in input) {
            val idx = chars.indexOf(char)
            var addition = factor * idx
            // Sums the two base-36 digits of the product, e.g. 2 × 35 ('Z') = 70 gives 1 + 34 =
            // 35.
            addition = (addition / n) + (addition % n)
            sum += addition
            factor = if (factor == 2) 1 else 2
        }
        // The outer % n maps a remainder of 0 to index 0 instead of 36.
        val checkCodePoint = (n - (sum % n)) % n
        val checkChar = chars[checkCodePoint]
        return gstinClean.last() == checkChar
    }
}
