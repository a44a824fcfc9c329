/*
 * Kinds of stock movement, from opening stock and trade to corrections.
 */
package com.example.database

enum class MovementType {
    OPENING_STOCK,
    PURCHASE,
    PURCHASE_RETURN,
    SALE,
    SALES_RETURN,
    ADJUSTMENT,
    DAMAGE,
    EXPIRY,
    TRANSFER,
    MANUAL_CORRECTION
}
