/*
 * Turns typed expiry strings into dates, day counts and severity bands, and renders batch lists as
 * a chat claim report or a CSV table. formatExpiryInput reshapes raw typing toward MM/yy,
 * parseExpiryDate tries full-date patterns and then month-year ones, and analyzeExpiry builds on
 * that parse to count whole days from today's midnight and choose an ExpirySeverity and label.
 * Both report builders call analyzeExpiry for each item, so any string the parser rejects appears
 * as SAFE with 9999 days. The object keeps no mutable state, and it creates a fresh
 * SimpleDateFormat for each attempt.
 */
package com.example.utils

import com.example.database.ExpiryBatchItem
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

object ExpiryUtils {

    /**
     * These are tried only after every full-date pattern has failed, and a match is moved to the
     * last moment of that month.
     */
    private val MONTH_YEAR_PATTERNS = listOf(
        "MM/yy",
        "MM/yyyy",
        "M/yy",
        "M/yyyy",
        "MM-yy",
        "MM-yyyy",
        "yyyy-MM",
        "yyyy/MM"
    )

    /**
     * The first pattern that returns a non-null date wins, so the order of this list decides which
     * reading an ambiguous string gets.
     */
    private val FULL_DATE_PATTERNS = listOf(
        "dd/MM/yyyy",
        "dd-MM-yyyy",
        "yyyy-MM-dd",
        "dd/MM/yy",
        "dd-MM-yy",
        "yyyy/MM/dd",
        "d/M/yyyy",
        "d/M/yy"
    )

    /**
     * Normalizes typed expiry input towards the MM/yy form,
     * inserting the slash where possible.
     */
    fun formatExpiryInput(input: String): String {
        // Hyphens and dots become slashes, so "05-26" and "05.26" go through the same slash branch
        // as "05/26".
        val cleaned = input.trim().replace("-", "/").replace(".", "/")
        if (cleaned.isEmpty()) return ""
        
        // If user is typing with slashes
        if (cleaned.contains("/")) {
            // Only the first two segments are read. The month keeps at most two digits, and a year
            // of four or more digits keeps only its last two, so "5/2026" gives month "5" and year
            // "26".
            val parts = cleaned.split("/")
            val monthPart = parts[0].filter { it.isDigit() }.take(2)
            val yearPart = if (parts.size > 1) {
                val rawYear = parts[1].filter { it.isDigit() }
                if (rawYear.length >= 4) rawYear.takeLast(2) else rawYear
            } else ""
            
            if (monthPart.isEmpty()) return ""
            
            // Limit month to range 01-12 automatically
            val month = monthPart.toIntOrNull() ?: 1
            // The month is clamped to 1..12 and zero-padded: "5/2026" becomes "05/26", "0/"
            // becomes "01/" and "13/2" becomes "12/2".
            val safeMonth = month.coerceIn(1, 12)
            val formattedMonth = if (monthPart.length == 2 || parts.size > 1) {
                String.format(Locale.US, "%02d", safeMonth)
            } else {
                monthPart
            }
            
            return if (parts.size == 1) {
                "$formattedMonth/"
            } else {
                // With no year digits yet, the result ends in a slash, so "12/" stays "12/" while
                // the user types the year.
                if (yearPart.isEmpty()) "$formattedMonth/" else "$formattedMonth/$yearPart"
            }
        }
        
        // Digits-only input
        val digits = cleaned.filter { it.isDigit() }
        // In the digits-only branch, the number of digits decides the shape of the result.
        if (digits.isEmpty()) return ""
        
        // MMYYYY (or longer): month from the first two digits, year from the last two
        if (digits.length >= 6) {
            // The month is clamped as well, so "122026" becomes "12/26" and "132026" becomes
            // "12/26".
            val mm = digits.substring(0, 2).toIntOrNull()?.coerceIn(1, 12) ?: 1
            val yy = digits.substring(digits.length - 2)
            return String.format(Locale.US, "%02d/%s", mm, yy)
        } else if (digits.length == 3 && digits[0] in '2'..'9') {
            // Typing MYY -> e.g. 511 -> 05/11
            val mm = "0${digits[0]}"
            val yy = digits.substring(1, 3)
            return "$mm/$yy"
        } else if (digits.length == 1 || digits.length == 2 || digits.length == 3) {
            return digits
        } else if (digits.length == 4) {
            // Four digits are read as MMYY: "1226" becomes "12/26" and "0026" becomes "01/26".
            val mm = digits.substring(0, 2).toIntOrNull()?.coerceIn(1, 12) ?: 1
            val yy = digits.substring(2, 4)
            return String.format(Locale.US, "%02d/%s", mm, yy)
        } else {
            // Five digits keep only the first four and get no slash, so "12345" becomes "1234".
            return digits.take(4)
        }
    }

    /**
     * Attempts to parse a date string into a java.util.Date object.
     * Supports "MM/yy", "dd-MM-yyyy", etc.
     */
    fun parseExpiryDate(expiryStr: String): Date? {
        val clean = expiryStr.trim()
        // Blank input yields null, which analyzeExpiry reports as "No Expiry Date".
        if (clean.isBlank()) return null

        // Try known full-date formats first
        for (pattern in FULL_DATE_PATTERNS) {
            try {
                val sdf = SimpleDateFormat(pattern, Locale.getDefault())
                // With leniency off, out-of-range fields such as day 32 or month 13 fail the parse
                // instead of rolling into the next month. Any exception just moves on to the next
                // pattern. Two-digit years resolve through SimpleDateFormat's window of 80 years
                // back and 20 years ahead.
                sdf.isLenient = false
                val parsed = sdf.parse(clean)
                if (parsed != null) return parsed
            } catch (e: Exception) {
                // continue
            }
        }

        // Try month-year formats
        for (pattern in MONTH_YEAR_PATTERNS) {
            try {
                val sdf = SimpleDateFormat(pattern, Locale.getDefault())
                sdf.isLenient = false
                val parsed = sdf.parse(clean)
                if (parsed != null) {
                    // Set default day to last day of that month
                    val cal = Calendar.getInstance()
                    cal.time = parsed
                    // The date is moved to the month's last day and 23:59:59.999, so "02/24"
                    // becomes 29 Feb 2024 and "04/26" becomes 30 Apr 2026. A month-only expiry
                    // therefore counts as valid through the whole month.
                    cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH))
                    cal.set(Calendar.HOUR_OF_DAY, 23)
                    cal.set(Calendar.MINUTE, 59)
                    cal.set(Calendar.SECOND, 59)
                    cal.set(Calendar.MILLISECOND, 999)
                    return cal.time
                }
            } catch (e: Exception) {
                // continue
            }
        }

        return null
    }

    /**
     * Calculates detailed severity state and distance in days.
     */
    fun analyzeExpiry(expiryStr: String): ExpiryAnalysis {
        val expiryDate = parseExpiryDate(expiryStr)
        // An unparsable string becomes SAFE with 9999 days, so it never lands in an expiring band,
        // and its label repeats the raw text.
        if (expiryDate == null) {
            // Default to SAFE if date can't be parsed
            return ExpiryAnalysis(
                severity = ExpirySeverity.SAFE,
                daysUntilExpiry = 9999,
                displayLabel = if (expiryStr.isBlank()) "No Expiry Date" else "Exp: $expiryStr",
                parsedDate = null
            )
        }

        // Set current date to midnight
        val todayCal = Calendar.getInstance()
        // Both today and the expiry are cut to local midnight, so the time of day, including the
        // 23:59:59.999 set for month-year input, never changes the day count.
        todayCal.set(Calendar.HOUR_OF_DAY, 0)
        todayCal.set(Calendar.MINUTE, 0)
        todayCal.set(Calendar.SECOND, 0)
        todayCal.set(Calendar.MILLISECOND, 0)
        val todayTime = todayCal.timeInMillis

        // Expiry midnight
        val expCal = Calendar.getInstance()
        expCal.time = expiryDate
        expCal.set(Calendar.HOUR_OF_DAY, 0)
        expCal.set(Calendar.MINUTE, 0)
        expCal.set(Calendar.SECOND, 0)
        expCal.set(Calendar.MILLISECOND, 0)
        val expTime = expCal.timeInMillis

        val diffMs = expTime - todayTime
        // Dividing as a double and rounding absorbs 23-hour or 25-hour days across daylight-saving
        // changes. For example, 30 days minus one hour is 29.96, which rounds to 30.
        val days = Math.round(diffMs / TimeUnit.DAYS.toMillis(1).toDouble()).toInt()

        // Each upper bound is inclusive: 30 days gives CRITICAL_30, 31 gives WARNING_60, 90 gives
        // CAUTION_90 and 91 gives SAFE. Any negative count gives EXPIRED.
        val severity = when {
            days < 0 -> ExpirySeverity.EXPIRED
            days <= 30 -> ExpirySeverity.CRITICAL_30
            days <= 60 -> ExpirySeverity.WARNING_60
            days <= 90 -> ExpirySeverity.CAUTION_90
            else -> ExpirySeverity.SAFE
        }

        val displayLabel = when {
            // Examples: -3 gives "Expired 3 days ago", 0 gives "Expires Today!", 45 gives "Expires
            // in 45 days", and 120 gives the raw input with "(120d remaining)".
            days < 0 -> "Expired ${Math.abs(days)} days ago"
            days == 0 -> "Expires Today!"
            days == 1 -> "Expires Tomorrow!"
            days <= 90 -> "Expires in $days days"
            else -> "Exp: $expiryStr (${days}d remaining)"
        }

        return ExpiryAnalysis(
            severity = severity,
            daysUntilExpiry = days,
            displayLabel = displayLabel,
            parsedDate = expiryDate
        )
    }

    /**
     * Builds an expiry claim and return report formatted for WhatsApp.
     */
    fun buildWhatsAppClaimMessage(
        storeName: String,
        supplierName: String?,
        items: List<ExpiryBatchItem>
    ): String {
        val sb = StringBuilder()
        // Text between asterisks shows in bold in WhatsApp.
        sb.append("📋 *EXPIRY STOCK CLAIM & RETURN REPORT*\n")
        sb.append("━━━━━━━━━━━━━━━━━━━━━━━━━\n")
        
        // The month abbreviation in the header date follows the device locale.
        val dateFormat = SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault())
        val currentDate = dateFormat.format(Date())
        sb.append("🏪 *Store:* $storeName\n")
        sb.append("📅 *Date:* $currentDate\n")
        if (!supplierName.isNullOrBlank()) {
            sb.append("🏢 *Supplier:* $supplierName\n")
        }
        sb.append("━━━━━━━━━━━━━━━━━━━━━━━━━\n\n")
        
        var totalItemsCount = 0
        var totalClaimValue = 0.0

        items.forEachIndexed { index, item ->
            val analysis = analyzeExpiry(item.expiryDate)
            // Claim value is stock times purchase rate, so 12 units at 45.50 give 546.00. Both
            // running totals feed the summary block.
            val itemCostTotal = item.currentStock * item.purchaseRate
            totalItemsCount += item.currentStock
            totalClaimValue += itemCostTotal

            sb.append("${index + 1}. *${item.productName}*\n")
            sb.append("   • Batch: ${item.batchNumber} | Exp: ${item.expiryDate}\n")
            sb.append("   • Status: ${analysis.displayLabel}\n")
            sb.append("   • Qty: ${item.currentStock} units | Purchase Rate: ₹${String.format(Locale.US, "%.2f", item.purchaseRate)}\n")
            sb.append("   • Claim Value: ₹${String.format(Locale.US, "%.2f", itemCostTotal)}\n")
            // An item's own supplier is printed only when no report-wide supplierName was given,
            // which avoids repeating the header.
            if (!item.supplierName.isNullOrBlank() && (supplierName.isNullOrBlank())) {
                sb.append("   • Supplier: ${item.supplierName}\n")
            }
            sb.append("\n")
        }

        sb.append("━━━━━━━━━━━━━━━━━━━━━━━━━\n")
        sb.append("📊 *Summary:*\n")
        // This line counts rows, while the next line sums stock units across all rows.
        sb.append("• Total Items / Batches: ${items.size}\n")
        sb.append("• Total Stock Units: $totalItemsCount\n")
        sb.append("• Total Claim Value: ₹${String.format(Locale.US, "%.2f", totalClaimValue)}\n\n")
        sb.append("Please acknowledge and issue replacement or Credit Note.")

        return sb.toString()
    }

    /**
     * Builds CSV content for the given expiry batch items.
     */
    fun buildCsvContent(items: List<ExpiryBatchItem>): String {
        val sb = StringBuilder()
        // The header has thirteen columns, and each row below appends the same thirteen values in
        // the same order.
        sb.append("Product Name,Brand,Batch Number,Expiry Date,Status,Days Remaining,Stock Qty,Purchase Rate,Cost Value (Loss),MRP,Retail Value,Supplier Name,Supplier Mobile\n")
        items.forEach { item ->
            val analysis = analyzeExpiry(item.expiryDate)
            val costVal = item.currentStock * item.purchaseRate
            val retailVal = item.currentStock * item.mrp

            // Text cells are wrapped in double quotes with inner quotes doubled, as CSV (RFC 4180)
            // expects, so commas and quotes stay inside one cell. A null supplier gives an empty
            // quoted cell.
            val escapedProd = "\"${item.productName.replace("\"", "\"\"")}\""
            val escapedBrand = "\"${item.brand.replace("\"", "\"\"")}\""
            val escapedSupplier = "\"${item.supplierName?.replace("\"", "\"\"") ?: ""}\""

            sb.append("$escapedProd,")
            sb.append("$escapedBrand,")
            sb.append("\"${item.batchNumber.replace("\"", "\"\"")}\",")
            sb.append("\"${item.expiryDate.replace("\"", "\"\"")}\",")
            // Status holds the enum constant name, such as CRITICAL_30. Days Remaining shows 9999
            // for an unparsable date.
            sb.append("\"${analysis.severity.name}\",")
            sb.append("${analysis.daysUntilExpiry},")
            sb.append("${item.currentStock},")
            // Locale.US keeps '.' as the decimal separator, so a number can never add a comma that
            // would split it across columns.
            sb.append(String.format(Locale.US, "%.2f,", item.purchaseRate))
            sb.append(String.format(Locale.US, "%.2f,", costVal))
            sb.append(String.format(Locale.US, "%.2f,", item.mrp))
            sb.append(String.format(Locale.US, "%.2f,", retailVal))
            sb.append("$escapedSupplier,")
            sb.append("\"${item.supplierMobile?.replace("\"", "\"\"") ?: ""}\"\n")
        }
        return sb.toString()
    }
}
