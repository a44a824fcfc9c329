/*
 * Normalises and validates identifiers in several accepted shapes, tried in order: six digits, MC-
 * plus six digits, MRT- tokens, a checksummed MC-XXXX-XXXX-C form, and short MC- tokens.
 */
package com.example.utils

object MayaConnectId {
    private const val CROCKFORD_CHARS = "0123456789ABCDEFGHJKMNPQRSTVWXYZ"

    fun normalize(value: String?): String = value.orEmpty().trim().uppercase().replace(" ", "")

    fun isValid(value: String?): Boolean {
        val code = normalize(value)
        if (code.isBlank()) return false

        // Short numeric formats: 000001 or MC-000001.
        if (code.matches(Regex("^\\d{6}$"))) return true
        if (code.matches(Regex("^MC-\\d{6}$"))) return true

        // MRT-prefixed IDs are accepted with variable length.
        if (code.matches(Regex("^MRT-[A-Z0-9-]{8,40}$"))) return true

        // Canonical Crockford format: MC-XXXX-XXXX-<checksum> or MC-<short-token>
        val canonicalLong = Regex("^MC-([0-9A-HJ-KM-NP-TV-Z]{4})-([0-9A-HJ-KM-NP-TV-Z]{4})-([0-9A-HJ-KM-NP-TV-Z])$")
        val match = canonicalLong.matchEntire(code)
        if (match != null) {
            // Each of the eight payload characters has its Crockford value weighted by zero-based
            // index plus two (2 to 9). The weights are summed and taken modulo 32. For example,
            // payload 00000001 gives 1×9 = 9, so MC-0000-0001-9 is valid.
            val payload = match.groupValues[1] + match.groupValues[2]
            val checksum = match.groupValues[3][0]
            var sum = 0
            payload.forEachIndexed { index, ch ->
                val value = CROCKFORD_CHARS.indexOf(ch)
                if (value < 0) return false
                sum += value * (index + 2)
            }
            return checksum == CROCKFORD_CHARS[sum % CROCKFORD_CHARS.length]
        }
        return code.matches(Regex("^MC-[A-Z0-9]{3,20}$"))
    }
}
