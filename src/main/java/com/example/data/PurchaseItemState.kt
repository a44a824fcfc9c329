/*
 * Holds one purchase line's batch and pricing inputs and exposes its money totals, all derived on
 * demand by GstAccountingCalculator from quantity, purchase rate, discount percent and GST
 * percent.
 */
package com.example.data

import com.example.utils.GstAccountingCalculator

data class PurchaseItemState(
    val productId: String,
    val productName: String,
    val batchNumber: String,
    val expiryDate: String,
    val quantity: Int,
    val freeQuantity: Int,
    val purchaseRate: Double,
    val mrp: Double,
    val salesRate: Double,
    val discountPercent: Double,
    val gstPercent: Double
) {
    /** Line totals from GstAccountingCalculator, based on quantity and purchase rate. */
    private val calculated: GstAccountingCalculator.LineTotal
        get() = GstAccountingCalculator.calculateLine(
            GstAccountingCalculator.Line(
                quantity = quantity,
                rate = purchaseRate,
                discountPercent = discountPercent,
                gstPercent = gstPercent
            )
        )

    /**
     * Each getter reruns the calculation, so the totals always match the current fields but every
     * read recomputes them; freeQuantity, mrp and salesRate do not enter any total.
     */
    val subTotal: Double get() = calculated.grossAmount
    val discountAmount: Double get() = calculated.discountAmount
    val taxableAmount: Double get() = calculated.taxableAmount
    val taxAmount: Double get() = calculated.taxAmount
    val netAmount: Double get() = calculated.netAmount
}
