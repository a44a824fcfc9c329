/*
 * Spells a rupee amount in English words using Indian grouping. convert splits the amount into
 * crore, lakh, thousand and sub-thousand groups plus paise, and spells each group through
 * convertLessThanOneThousand.
 */
package com.example.utils

import kotlin.math.roundToLong

object NumberToWordsConverter {
    private val units = arrayOf(
        "", "One", "Two", "Three", "Four", "Five", "Six", "Seven", "Eight", "Nine",
        "Ten", "Eleven", "Twelve", "Thirteen", "Fourteen", "Fifteen", "Sixteen",
        "Seventeen", "Eighteen", "Nineteen"
    )

    private val tens = arrayOf(
        "", "", "Twenty", "Thirty", "Forty", "Fifty", "Sixty", "Seventy", "Eighty", "Ninety"
    )

    /**
     * Expects 0 to 999. For 342, 42 is at least 20, so the tens and units give "Forty Two", and
     * the hundreds digit makes "Three Hundred and Forty Two". 300 gives "Three Hundred" and 0
     * gives an empty string.
     */
    private fun convertLessThanOneThousand(number: Int): String {
        var n = number
        var str = ""
        if (n % 100 < 20) {
            str = units[n % 100]
            n /= 100
        } else {
            str = units[n % 10]
            val t = tens[(n / 10) % 10]
            str = if (str.isBlank()) t else "$t ${str}"
            n /= 100
        }
        if (n == 0) {
            return str
        }
        return "${units[n]} Hundred" + if (str.isNotBlank()) " and $str" else ""
    }

    fun convert(amount: Double): String {
        val paise = (amount * 100).roundToLong()
        val rupees = paise / 100
        val paisePart = (paise % 100).toInt()

        if (rupees == 0L && paisePart == 0) {
            return "Rupees Zero Only"
        }

        // For example, 12345678.50 gives crore 1, lakh 23, thousand 45, rest 678 and paise 50,
        // producing "Rupees One Crore Twenty Three Lakh Forty Five Thousand Six Hundred and
        // Seventy Eight and Fifty Paise Only".
        val crore = (rupees / 10000000).toInt()
        val lakh = ((rupees / 100000) % 100).toInt()
        val thousand = ((rupees / 1000) % 100).toInt()
        val hundredAndLess = (rupees % 1000).toInt()

        var result = ""
        if (crore > 0) {
            result += "${convertLessThanOneThousand(crore)} Crore "
        }
        if (lakh > 0) {
            result += "${convertLessThanOneThousand(lakh)} Lakh "
        }
        if (thousand > 0) {
            result += "${convertLessThanOneThousand(thousand)} Thousand "
        }
        if (hundredAndLess > 0) {
            result += convertLessThanOneThousand(hundredAndLess)
        }

        result = result.trim()
        // Amounts with only paise leave the rupee words empty, so 0.5 reads "Rupees Zero and Fifty
        // Paise Only".
        if (result.isBlank()) {
            result = "Zero"
        }

        return if (paisePart > 0) {
            "Rupees $result and ${convertLessThanOneThousand(paisePart)} Paise Only"
        } else {
            "Rupees $result Only"
        }
    }
}
