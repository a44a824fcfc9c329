/*
 * Declares the Room data access interface for shortage tracking. It covers customer demand
 * records, which can be written whole, have only their status changed, or be deleted by id. It
 * also offers two observable reads: all demands newest first, and products that are running short.
 * Each read returns a Flow, so callers collect it and receive a fresh list after the tables behind
 * the query change.
 */
package com.example.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface ShortageDao {
    // Insert a Customer Demand
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCustomerDemand(demand: CustomerDemandEntity)

    /**
     * Matches the stored row by primary key. If no row has that id, nothing changes and no error
     * is raised.
     */
    @Update
    suspend fun updateCustomerDemand(demand: CustomerDemandEntity)

    /**
     * Stock is the sum of quantity plus freeQuantity over a product's ledger rows, and a product
     * with no ledger rows gets 0 through COALESCE. For example, rows (5+1) and (-4+0) give 2; with
     * reorderLevel 3 the product is listed. When reorderLevel and minStock are both 0, a product
     * is listed only at 0 or below. Supplier columns come from the purchase invoice with the
     * latest invoiceDate. Results run lowest stock first, then by name.
     */
    @Query("""
        SELECT 
            p.id AS productId,
            p.name AS productName,
            COALESCE(p.packSize, '') AS packSize,
            COALESCE(SUM(l.quantity + l.freeQuantity), 0) AS currentStock,
            p.minStock AS minStock,
            p.reorderLevel AS reorderLevel,
            p.maxStock AS maxStock,
            p.purchaseRate AS purchaseRate,
            p.mrp AS mrp,
            (SELECT pinv.supplierId FROM purchase_items pi 
             JOIN purchase_invoices pinv ON pi.invoiceId = pinv.id 
             WHERE pi.productId = p.id 
             ORDER BY pinv.invoiceDate DESC LIMIT 1) AS supplierId,
            (SELECT s.name FROM purchase_items pi 
             JOIN purchase_invoices pinv ON pi.invoiceId = pinv.id 
             JOIN suppliers s ON pinv.supplierId = s.id 
             WHERE pi.productId = p.id 
             ORDER BY pinv.invoiceDate DESC LIMIT 1) AS supplierName,
            (SELECT s.mobile FROM purchase_items pi 
             JOIN purchase_invoices pinv ON pi.invoiceId = pinv.id 
             JOIN suppliers s ON pinv.supplierId = s.id 
             WHERE pi.productId = p.id 
             ORDER BY pinv.invoiceDate DESC LIMIT 1) AS supplierMobile
        FROM products p
        LEFT JOIN stock_ledger l ON p.id = l.productId
        WHERE p.isActive = 1
        GROUP BY p.id
        HAVING currentStock <= 0 OR (p.reorderLevel > 0 AND currentStock <= p.reorderLevel) OR (p.minStock > 0 AND currentStock <= p.minStock)
        ORDER BY currentStock ASC, p.name ASC
    """)
    /**
     * Supplier fields are null for a product that has never been purchased.
     */
    fun getAutoShortageItems(): Flow<List<AutoShortageItem>>

    // Get all Customer Demands
    @Query("SELECT * FROM customer_demands ORDER BY createdAt DESC")
    fun getAllCustomerDemands(): Flow<List<CustomerDemandEntity>>

    // Update Status
    @Query("UPDATE customer_demands SET status = :status WHERE id = :id")
    suspend fun updateDemandStatus(id: String, status: String)

    // Delete Demand
    @Query("DELETE FROM customer_demands WHERE id = :id")
    suspend fun deleteCustomerDemand(id: String)
}
