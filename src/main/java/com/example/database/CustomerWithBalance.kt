/*
 * Carries the same fields as CustomerEntity plus currentBalance, but has no Room annotations, so
 * it is a plain value holder rather than a table.
 */
package com.example.database

data class CustomerWithBalance(
    val id: String,
    val name: String,
    val mobile: String,
    val address: String,
    val gstin: String,
    val creditLimit: Double,
    val creditDays: Int,
    val openingBalance: Double,
    val isActive: Boolean,
    val currentBalance: Double
)
