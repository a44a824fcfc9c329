/*
 * Computes GST totals for single lines and whole invoices, doing the arithmetic in BigDecimal with
 * half-up rounding to two decimals at each step and returning Doubles. calculateInvoice runs
 * calculateLine on every line first. It then spreads a bill discount across the lines by their
 * taxable share, recomputes each line's tax, and rounds the net to a whole unit, reporting the
 * difference as round-off. Invalid input fails through require with IllegalArgumentException.
 */
package com.example.utils

import java.math.BigDecimal
import java.math.RoundingMode

object GstAccountingCalculator {

    data class Line(
        val quantity: Int,
        val rate: Double,
        val discountPercent: Double = 0.0,
        val gstPercent: Double,
        val isInclusive: Boolean = false
    )

    data class LineTotal(
        val grossAmount: Double,
        val discountAmount: Double,
        val taxableAmount: Double,
        val taxAmount: Double,
        val netAmount: Double
    )

    data class InvoiceTotal(
        val taxableAmount: Double,
        val discountAmount: Double,
        val taxAmount: Double,
        val roundOff: Double,
        val netAmount: Double
    )

    /**
     * For an inclusive line with quantity 2, rate 59 and GST 18, gross and taxable are 118.00, the
     * base is 118/1.18 = 100.00 and tax is 18.00. An exclusive line with rate 50 gives taxable
     * 100.00, tax 18.00 and net 118.00.
     */
    fun calculateLine(line: Line): LineTotal {
        require(line.quantity > 0) { "Quantity must be greater than zero" }
        require(line.rate >= 0.0 && line.rate.isFinite()) { "Rate must be a valid non-negative amount" }
        require(line.discountPercent in 0.0..100.0) { "Discount must be between 0 and 100" }
        require(line.gstPercent in 0.0..100.0) { "GST rate must be between 0 and 100" }

        val rate = line.rate.rupees()
        val quantity = BigDecimal(line.quantity)
        val gross = (rate * quantity).money()
        val discount = (gross * line.discountPercent.percent()).money()
        val taxable = (gross - discount).money()

        /**
         * Inclusive lines treat the discounted gross as already containing tax, so net stays equal
         * to it and tax is backed out of it.
         */
        return if (line.isInclusive) {
            val taxFactor = BigDecimal.ONE + line.gstPercent.percent()
            val taxableBase = taxable.divide(taxFactor, 8, RoundingMode.HALF_UP).money()
            val tax = (taxable - taxableBase).money()
            LineTotal(gross.toDouble(), discount.toDouble(), taxableBase.toDouble(), tax.toDouble(), taxable.toDouble())
        } else {
            val tax = (taxable * line.gstPercent.percent()).money()
            val net = (taxable + tax).money()
            LineTotal(gross.toDouble(), discount.toDouble(), taxable.toDouble(), tax.toDouble(), net.toDouble())
        }
    }

    fun calculateInvoice(lines: List<Line>, billDiscount: Double = 0.0): InvoiceTotal {
        require(lines.isNotEmpty()) { "Invoice must contain at least one item" }
        require(billDiscount >= 0.0 && billDiscount.isFinite()) { "Bill discount must be valid and non-negative" }

        val lineTotals = lines.map(::calculateLine)
        val linesTaxableTotal = lineTotals.fold(BigDecimal.ZERO) { total, line -> total + line.taxableAmount.rupees() }
        val requestedBillDiscount = billDiscount.rupees().money()
        // The comparison uses compareTo, so a difference in scale between the two values does not
        // matter.
        require(requestedBillDiscount <= linesTaxableTotal) { "Bill discount cannot exceed taxable amount" }

        var allocated = BigDecimal.ZERO.money()
        var tax = BigDecimal.ZERO.money()
        var net = BigDecimal.ZERO.money()
        var taxable = (linesTaxableTotal - requestedBillDiscount).money()

        lineTotals.forEachIndexed { index, line ->
            // Bill discount is spread by taxable share; the last line takes the remainder.
            val allocation = when {
                // The last line takes the remainder so the allocations add up exactly to the
                // requested discount. For example, 10.00 spread over three lines of 100.00 gives
                // 3.33, 3.33 and 3.34.
                index == lineTotals.lastIndex -> requestedBillDiscount - allocated
                linesTaxableTotal.signum() == 0 -> BigDecimal.ZERO.money()
                else -> (requestedBillDiscount * line.taxableAmount.rupees())
                    .divide(linesTaxableTotal, 8, RoundingMode.HALF_UP).money()
            }
            allocated += allocation

            if (lines[index].isInclusive) {
                // On inclusive lines the allocation is taken off the tax-inclusive amount before
                // tax is extracted again.
                val grossAfterDiscount = (line.netAmount.rupees() - allocation).money()
                val taxableBase = grossAfterDiscount
                    .divide(BigDecimal.ONE + lines[index].gstPercent.percent(), 8, RoundingMode.HALF_UP).money()
                val actualTax = (grossAfterDiscount - taxableBase).money()
                tax += actualTax
                net += grossAfterDiscount
            } else {
                val taxableAfterDiscount = (line.taxableAmount.rupees() - allocation).money()
                val lineTax = (taxableAfterDiscount * lines[index].gstPercent.percent()).money()
                tax += lineTax
                net += (taxableAfterDiscount + lineTax).money()
            }
        }

        if (lines.any { it.isInclusive }) {
            taxable = (net - tax).money()
        }
        tax = tax.money()
        net = net.money()
        // The net is rounded half-up to a whole unit and kept at scale 2, so 117.50 becomes 118.00
        // with a round-off of 0.50.
        val rounded = net.setScale(0, RoundingMode.HALF_UP).setScale(2)
        return InvoiceTotal(
            taxableAmount = taxable.toDouble(),
            discountAmount = (lineTotals.sumOf { it.discountAmount.rupees() } + requestedBillDiscount).money().toDouble(),
            taxAmount = tax.toDouble(),
            roundOff = (rounded - net).money().toDouble(),
            netAmount = rounded.toDouble()
        )
    }

    /**
     * valueOf goes through the Double's shortest string form, so 0.1 becomes exactly 0.1 rather
     * than its binary expansion.
     */
    private fun Double.rupees(): BigDecimal = BigDecimal.valueOf(this)
    /**
     * Converts a percentage to a fraction at eight decimals, so 18.0 becomes 0.18000000.
     */
    private fun Double.percent(): BigDecimal = rupees().divide(BigDecimal("100"), 8, RoundingMode.HALF_UP)
    private fun BigDecimal.money(): BigDecimal = setScale(2, RoundingMode.HALF_UP)
}
