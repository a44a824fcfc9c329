/*
 * Defines the Room row stored in the products table, which holds one product's identity, tax,
 * pricing, stock thresholds and active or schedule flags.
 */
package com.example.database

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * The id defaults to a fresh random UUID string, so each instance built without an explicit id
 * gets a new primary key.
 */
@Entity(tableName = "products")
data class ProductEntity(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    val name: String,
    val shortName: String,
    val barcode: String,
    val hsnCode: String,
    val gstRate: Double,
    val manufacturerId: String?,
    val brand: String,
    val composition: String,
    val categoryId: String?,
    val unitId: String?,
    val packSize: String,
    val mrp: Double,
    val ptr: Double,
    val pts: Double,
    val purchaseRate: Double,
    val salesRate: Double,
    val minStock: Int,
    val maxStock: Int,
    val reorderLevel: Int,
    val isActive: Boolean = true,
    val isScheduleH1: Boolean = false
)
