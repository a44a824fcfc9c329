/*
 * Lifecycle states of a distributor order, from draft through delivery, failure or cancellation.
 */
package com.example.database

enum class OrderStatus {
    DRAFT,
    SUBMITTED,
    ACCEPTED,
    PARTIALLY_ACCEPTED,
    PROCESSING,
    DISPATCHED,
    PARTIALLY_FULFILLED,
    INVOICED,
    DELIVERED,
    FAILED,
    CANCELLED
}
