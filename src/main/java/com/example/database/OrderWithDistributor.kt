/*
 * Plain holder, not a Room entity, of one order's fields plus its distributor's id and name.
 */
package com.example.database

data class OrderWithDistributor(
    val id: String,
    val orderNumber: String,
    val distributorId: String,
    val distributorName: String,
    val orderDate: Long,
    val totalAmount: Double,
    val status: String,
    val itemCount: Int,
    val syncStatus: String,
    val erpReferenceId: String?
)
