/*
 * Classifies an expiry as already expired, nearing expiry, or safe.
 */
package com.example.ui.screens.inventory

enum class ExpiryStatus {
    EXPIRED,
    NEAR_EXPIRY,
    SAFE
}
