/*
 * Room entity for the customers table. Each row gets a random UUID string id unless one is passed
 * in, and starts active by default.
 */
package com.example.database

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

@Entity(tableName = "customers")
data class CustomerEntity(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    val name: String,
    val mobile: String,
    val address: String,
    val gstin: String,
    val creditLimit: Double,
    val creditDays: Int,
    val openingBalance: Double,
    val isActive: Boolean = true
) {
    companion object {
        const val WALK_IN_CUSTOMER_ID = "system-walk-in-customer"

        /**
         * Builds the walk-in record with the fixed constant id, so every call yields equal data
         * and the same primary key, with zero credit and balance figures and empty contact fields.
         */
        fun walkIn() = CustomerEntity(
            id = WALK_IN_CUSTOMER_ID,
            name = "Walk-in Customer",
            mobile = "",
            address = "",
            gstin = "",
            creditLimit = 0.0,
            creditDays = 0,
            openingBalance = 0.0
        )
    }
}
