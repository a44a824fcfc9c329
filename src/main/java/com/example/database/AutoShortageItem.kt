package com.example.database

data class AutoShortageItem(
    val productId: String,
    val productName: String,
    val packSize: String,
    val currentStock: Int,
    val minStock: Int,
    val reorderLevel: Int,
    val maxStock: Int,
    val purchaseRate: Double,
    val mrp: Double,
    val supplierId: String?,
    val supplierName: String?,
    val supplierMobile: String?
) {
    /**
     * This is recomputed on every read. When stock is at or above a positive maxStock, the reorder
     * and min rules apply. For example, max 50 with stock 12 gives 38, while max 0, reorder 20 and
     * stock 0 gives 40.
     */
    val suggestedOrderQty: Int
        get() {
            // Priority logic to calculate the reorder quantity
            // 1. If max_stock is defined and we are below it, order up to max_stock
            if (maxStock > 0 && currentStock < maxStock) {
                return maxStock - currentStock
            }
            // 2. If reorder_level is defined, order twice reorder_level when out of stock, else reorder_level
            if (reorderLevel > 0) {
                return if (currentStock <= 0) reorderLevel * 2 else reorderLevel
            }
            // 3. If min_stock is defined, order twice min_stock when out of stock, else min_stock
            if (minStock > 0) {
                return if (currentStock <= 0) minStock * 2 else minStock
            }
            // 4. Default fallback
            return 10
        }
}
