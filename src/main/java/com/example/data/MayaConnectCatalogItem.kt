package com.example.data

// --- Catalog Data Models ---
data class MayaConnectCatalogItem(
    val sku: String,
    val name: String,
    val hsnCode: String,
    val packSize: String,
    val mrp: Double,
    val purchaseRate: Double,
    val salesRate: Double,
    val gstRate: Double,
    val company: String = "",
    val composition: String = "",
    val category: String = ""
)
