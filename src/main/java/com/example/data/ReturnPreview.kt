/*
 * Holds the subtotal, tax and net amounts of a return.
 */
package com.example.data

data class ReturnPreview(
    val subTotal: Double,
    val tax: Double,
    val net: Double
)
