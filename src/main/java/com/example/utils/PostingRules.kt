/*
 * Turns expiry and document date strings into epoch milliseconds and checks that a stock deduction
 * from a batch is allowed. expiry handles month/year forms itself and passes any other text to
 * documentDate. validateDeduction reads the batch, and for sales also the product, through the
 * database DAOs. It returns nothing when the deduction is allowed and rejects it by throwing.
 */
package com.example.utils

import com.example.database.AppDatabase
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object PostingRules {
    fun expiry(value: String): Long {
        val normalized = value.trim()
        val monthFirst = Regex("^(\\d{1,2})[/-](\\d{2}|\\d{4})$").matchEntire(normalized)
        val yearFirst = Regex("^(\\d{4})[/-](\\d{2})$").matchEntire(normalized)
        // A full date matches neither pattern, so it is read as a day: "2025-03-14" parses to
        // midnight, and adding 86,399,999 ms gives 23:59:59.999 that day.
        if (monthFirst == null && yearFirst == null) return documentDate(normalized) + 86_399_999L
        val month = (monthFirst?.groupValues?.get(1) ?: yearFirst!!.groupValues[2]).toInt()
        val year = (monthFirst?.groupValues?.get(2) ?: yearFirst!!.groupValues[1]).let {
            // Two-digit years count from 2000, so "03/27" means March 2027.
            val parsed = it.toInt(); if (it.length == 2) 2000 + parsed else parsed
        }
        require(month in 1..12 && year in 2000..2199) { "Invalid expiry date" }
        return Calendar.getInstance().apply {
            // clear() drops the current time fields; day is then set to the month's last, so
            // 02/2024 gives 29 Feb 23:59:59.999.
            clear(); set(year, month - 1, 1)
            set(Calendar.DAY_OF_MONTH, getActualMaximum(Calendar.DAY_OF_MONTH))
            set(Calendar.HOUR_OF_DAY, 23); set(Calendar.MINUTE, 59)
            set(Calendar.SECOND, 59); set(Calendar.MILLISECOND, 999)
        }.timeInMillis
    }

    fun documentDate(value: String): Long {
        val normalized = value.trim()
        // Thirteen digits are taken as epoch milliseconds as they are.
        if (normalized.matches(Regex("[0-9]{13}"))) return normalized.toLong()
        // 10-digit values are Unix seconds; convert to milliseconds.
        if (normalized.matches(Regex("[0-9]{10}"))) return Math.multiplyExact(normalized.toLong(), 1_000L)
        // Patterns are tried in order; with non-lenient parsing and the end-position check,
        // trailing text makes a pattern fail.
        for (pattern in listOf("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd", "dd-MM-yyyy", "dd/MM/yyyy")) {
            val parser = SimpleDateFormat(pattern, Locale.US).apply { isLenient = false }
            val position = ParsePosition(0)
            val parsed = parser.parse(normalized, position)
            if (parsed != null && position.index == normalized.length) return parsed.time
        }
        error("Invalid invoice/expiry date: $normalized")
    }

    suspend fun validateDeduction(
        db: AppDatabase,
        productId: String,
        batchId: String,
        quantity: Long,
        sale: Boolean = false,
    ) {
        // Zero, negative and quantities above Int.MAX_VALUE are rejected.
        require(quantity in 1..Int.MAX_VALUE) { "Invalid stock quantity" }
        val dao = db.inventoryDao()
        val batch = dao.getBatchById(batchId) ?: throw IllegalArgumentException("Batch not found")
        require(batch.productId == productId) { "Batch does not belong to product" }
        if (sale) {
            val product = requireNotNull(db.productDao().getProductById(productId))
            require(product.isActive && batch.isActive) { "Inactive product or batch" }
            // A sale batch stays sellable until the last millisecond of its expiry day or month.
            require(expiry(batch.expiryDate) >= System.currentTimeMillis()) {
                "Expired batch cannot be sold"
            }
        }
        if (db.inventoryDao().availableQuantity(batchId) < quantity) {
            throw IllegalArgumentException("Insufficient stock for batch ${batch.batchNumber}")
        }
    }
}
