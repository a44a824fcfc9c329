/*
 * Room data access for products, batches and the stock_ledger table. Batch rows hold the stock
 * count, and ledger rows record movements tagged with a reference id. Flow queries re-emit
 * whenever their tables change, while the suspend calls run once. Writes to batches and to the
 * ledger are separate calls, so the caller must keep the two in step.
 */
package com.example.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface InventoryDao {

    /**
     * Returns null when no product has this id.
     */
    @Query("SELECT * FROM products WHERE id = :productId LIMIT 1")
    suspend fun getProductById(productId: String): ProductEntity?

    @Query("SELECT * FROM stock_ledger WHERE product_id = :productId ORDER BY created_at DESC")
    fun getStockMovementsForProduct(productId: String): Flow<List<StockMovementDetail>>

    /**
     * Has no LIMIT, so every ledger row is emitted, newest first.
     */
    @Query("SELECT * FROM stock_ledger ORDER BY created_at DESC")
    fun getRecentStockMovements(): Flow<List<StockMovementDetail>>

    /**
     * The LEFT JOIN keeps active products with no batches. For those products SUM has no rows and
     * total_stock comes back NULL, not 0. For example, batches of 10 and 5 give 15.
     */
    @Query("""
        SELECT 
            p.id AS product_id,
            p.name AS product_name,
            SUM(b.quantity) AS total_stock
        FROM products p
        LEFT JOIN batches b ON b.product_id = p.id
        WHERE p.is_active = 1
        GROUP BY p.id
        ORDER BY p.name ASC
    """)
    fun getProductStockSummary(): Flow<List<ProductStockSummary>>

    /**
     * The query is wrapped in % wildcards, so an empty string matches every active product. SQLite
     * LIKE ignores ASCII case, and any % or _ in the query also acts as a wildcard.
     */
    @Query("""
        SELECT 
            p.id AS product_id,
            p.name AS product_name,
            SUM(b.quantity) AS total_stock
        FROM products p
        LEFT JOIN batches b ON b.product_id = p.id
        WHERE p.is_active = 1 AND p.name LIKE '%' || :query || '%'
        GROUP BY p.id
        ORDER BY p.name ASC
    """)
    fun searchProductStockSummary(query: String): Flow<List<ProductStockSummary>>

    /**
     * Keeps only batches of active products with quantity above zero, earliest expiry first. There
     * is no date filter, so already expired batches are included.
     */
    @Query("""
        SELECT 
            b.id AS batch_id,
            p.id AS product_id,
            p.name AS product_name,
            p.salt AS product_salt,
            b.batch_number AS batch_number,
            b.expiry_date AS expiry_date,
            b.mrp AS mrp,
            b.quantity AS qty
        FROM batches b
        INNER JOIN products p ON b.product_id = p.id
        WHERE p.is_active = 1 AND b.quantity > 0
        ORDER BY b.expiry_date ASC
    """)
    fun getDetailedExpiryStock(): Flow<List<ExpiryBatchItem>>

    /**
     * Unlike getAvailableBatchesFefo below, this also returns batches whose quantity is zero or
     * less.
     */
    @Query("SELECT * FROM batches WHERE product_id = :productId ORDER BY expiry_date ASC")
    fun getBatchStockSummary(productId: String): Flow<List<BatchStockSummary>>

    // Batches with stock left, earliest expiry first
    @Query("SELECT * FROM batches WHERE product_id = :productId AND quantity > 0 ORDER BY expiry_date ASC")
    fun getAvailableBatchesFefo(productId: String): Flow<List<BatchStockSummary>>

    /**
     * Lists every batch of every active product, including empty ones, grouped by name and then by
     * expiry.
     */
    @Query("""
        SELECT 
            b.id AS batch_id,
            p.id AS product_id,
            p.name AS product_name,
            p.salt AS product_salt,
            p.manufacturer AS manufacturer,
            b.batch_number AS batch_number,
            b.expiry_date AS expiry_date,
            b.mrp AS mrp,
            b.quantity AS current_stock
        FROM batches b
        INNER JOIN products p ON b.product_id = p.id
        WHERE p.is_active = 1
        ORDER BY p.name ASC, b.expiry_date ASC
    """)
    fun getAllActiveBatchStock(): Flow<List<DetailedBatchStock>>

    /**
     * Returns null when no batch has this id. getBatchByNumber matches the product and batch
     * number pair instead.
     */
    @Query("SELECT * FROM batches WHERE id = :batchId LIMIT 1")
    suspend fun getBatchById(batchId: String): BatchEntity?

    @Query("SELECT * FROM batches WHERE product_id = :productId AND batch_number = :batchNumber LIMIT 1")
    suspend fun getBatchByNumber(productId: String, batchNumber: String): BatchEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertBatch(batch: BatchEntity)

    /**
     * Matches on the primary key. If no row has that id, nothing is written.
     */
    @Update
    suspend fun updateBatch(batch: BatchEntity)

    /**
     * With REPLACE, an entry whose id already exists overwrites the old row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertStockMovement(ledgerEntry: StockLedgerEntity)

    /**
     * Removes only ledger rows for this reference. Batch quantities are not restored here and must
     * be changed through updateBatch.
     */
    @Query("DELETE FROM stock_ledger WHERE reference_id = :referenceId")
    suspend fun deleteStockMovementsByReference(referenceId: String)

    // Returns the total quantity available for a given batch (sum of batches.quantity)
    @Query("SELECT SUM(quantity) FROM batches WHERE id = :batchId")
    suspend fun availableQuantity(batchId: String): Long

    // Check whether there are any deductions recorded for a batch since a given timestamp (excluding a particular reference id)
    @Query("SELECT EXISTS(SELECT 1 FROM stock_ledger WHERE batch_id = :batchId AND created_at > :date AND reference_id != :reference) LIMIT 1")
    suspend fun hasDeductionsSince(batchId: String, date: Long, reference: String): Boolean
}
