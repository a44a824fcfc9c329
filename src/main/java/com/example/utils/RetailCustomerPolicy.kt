/*
 * Decides whether a sale can be posted for a customer: cash always passes, credit needs an
 * identified customer, and any other sales type is refused.
 */
package com.example.utils

import com.example.database.CustomerEntity

object RetailCustomerPolicy {
    fun isWalkIn(customer: CustomerEntity?) = customer?.id == "system-walk-in-customer"

    /**
     * The walk-in customer never counts, even with a name and valid mobile.
     */
    fun isIdentified(customer: CustomerEntity?) =
        customer != null && !isWalkIn(customer) && customer.name.isNotBlank() && ValidationUtils.isValidPhone(customer.mobile)

    fun canPost(salesType: String, customer: CustomerEntity?) =
        when (salesType) { "CASH" -> true; "CREDIT" -> isIdentified(customer); else -> false }

    /**
     * The walk-in check comes first, so it wins over the null case; non-credit types return null.
     */
    fun validationMessage(salesType: String, customer: CustomerEntity?) = when {
        salesType == "CREDIT" && isWalkIn(customer) -> "Credit sale ke liye customer name aur 10-digit mobile required hai."
        salesType == "CREDIT" && customer == null -> "Credit sale ke liye customer select karein."
        salesType == "CREDIT" && !isIdentified(customer) -> "Selected customer ka valid 10-digit mobile required hai."
        else -> null
    }
}
