/*
 * Exposes stock reports as DAO Flows and records stock changes inside Room transactions. Each
 * write appends a StockLedgerEntity row rather than updating an existing quantity. Opening stock
 * may create the batch it posts to. Adjustments need an existing batch, and deductions are checked
 * by PostingRules in the same transaction before the ledger insert. Expiry write-offs go through
 * adjustStock as negative EXPIRY movements.
 */
package com.example.data

import androidx.room.withTransaction
import com.example.database.AppDatabase
import com.example.database.BatchEntity
import com.example.database.BatchStockSummary
import com.example.database.DetailedBatchStock
import com.example.database.ExpiryBatchItem
import com.example.database.InventoryDao
import com.example.database.MovementType
import com.example.database.ProductStockSummary
import com.example.database.StockLedgerEntity
import com.example.database.StockMovementDetail
import com.example.utils.PostingRules
import kotlinx.coroutines.flow.Flow
import java.util.UUID

class InventoryRepository(
    private val inventoryDao: InventoryDao,
    private val db: AppDatabase
) {

    // Stock summary per product
    fun getStockSummary(): Flow<List<ProductStockSummary>> = inventoryDao.getProductStockSummary()

    // Stock summary filtered by a search query
    fun searchStockSummary(query: String): Flow<List<ProductStockSummary>> =
        inventoryDao.searchProductStockSummary(query)

    // Stock per batch of a product
    fun getBatchStockSummary(productId: String): Flow<List<BatchStockSummary>> =
        inventoryDao.getBatchStockSummary(productId)

    // Available batches of a product in FEFO order
    fun getAvailableBatchesFefo(productId: String): Flow<List<BatchStockSummary>> =
        inventoryDao.getAvailableBatchesFefo(productId)

    // Stock of all active batches
    fun getAllActiveBatchStock(): Flow<List<DetailedBatchStock>> = inventoryDao.getAllActiveBatchStock()

    // Stock report by expiry
    fun getExpiryStock(): Flow<List<ExpiryBatchItem>> = inventoryDao.getDetailedExpiryStock()

    // Ledger movements of one product
    fun getStockMovementsForProduct(productId: String): Flow<List<StockMovementDetail>> =
        inventoryDao.getStockMovementsForProduct(productId)

    // Recent ledger movements across all products
    fun getRecentStockMovements(): Flow<List<StockMovementDetail>> = inventoryDao.getRecentStockMovements()

    // Fetch a product using DAO
    suspend fun getProductById(productId: String) = inventoryDao.getProductById(productId)

    suspend fun getBatchById(batchId: String) = inventoryDao.getBatchById(batchId)

    /**
     * Records the opening stock of a batch, creating the batch if it does not exist yet.
     */
    suspend fun addOpeningStock(
        productId: String,
        batchNumber: String,
        manufacturingDate: String,
        expiryDate: String,
        mrp: Double,
        purchaseRate: Double,
        salesRate: Double,
        quantity: Int,
        freeQuantity: Int
    ) {
        db.withTransaction {
            // The sum is computed in Long so it cannot wrap. For example, Int.MAX_VALUE plus 1
            // would turn negative in Int arithmetic, but here it is correctly seen as too large. A
            // failed require throws and aborts the transaction before anything is written.
            require(quantity >= 0 && freeQuantity >= 0 && quantity.toLong() + freeQuantity <= Int.MAX_VALUE.toLong()) {
                "Invalid opening stock"
            }
            // isFinite rejects NaN and infinity. Positive infinity would otherwise pass the >= 0.0
            // checks.
            require(mrp.isFinite() && mrp >= 0.0 && purchaseRate.isFinite() && purchaseRate >= 0.0 && salesRate.isFinite() && salesRate >= 0.0)
            // The return value is unused. The call runs before any insert, so any exception it
            // raises leaves no batch or ledger row behind.
            PostingRules.expiry(expiryDate)
            val existingBatch = inventoryDao.getBatchByNumber(productId, batchNumber)
            // When the batch number already exists for the product, that batch is reused as
            // stored. The dates and rates passed in are then ignored, and only its id is taken.
            // Repeating the call with the same batch number adds a second opening movement rather
            // than replacing the first.
            val batch = existingBatch ?: BatchEntity(
                id = UUID.randomUUID().toString(),
                productId = productId,
                batchNumber = batchNumber,
                manufacturingDate = manufacturingDate,
                expiryDate = expiryDate,
                mrp = mrp,
                purchaseRate = purchaseRate,
                salesRate = salesRate
            ).also {
                // The insert happens only for a newly built batch. It shares the transaction, so a
                // failing ledger insert also undoes this insert.
                inventoryDao.insertBatch(it)
            }

            // The movement type is the literal OPENING_STOCK rather than a MovementType name. Paid
            // and free quantities are stored in separate columns.
            val movement = StockLedgerEntity(
                productId = productId,
                batchId = batch.id,
                movementType = "OPENING_STOCK",
                referenceId = null,
                quantity = quantity,
                freeQuantity = freeQuantity,
                remarks = "Opening Stock"
            )
            inventoryDao.insertStockMovement(movement)
        }
    }

    /**
     * Records a manual stock adjustment; deductions are validated against available stock.
     */
    suspend fun adjustStock(
        productId: String,
        batchId: String,
        movementType: MovementType,
        quantity: Int,
        remarks: String
    ) {
        db.withTransaction {
            // An unknown batchId makes requireNotNull throw IllegalArgumentException inside the
            // transaction.
            val batch = requireNotNull(inventoryDao.getBatchById(batchId))
            require(batch.productId == productId) { "Batch does not belong to product" }
            // Zero would record a movement with no effect. Int.MIN_VALUE has no positive Int
            // counterpart, so it is refused as well.
            require(quantity != 0 && quantity != Int.MIN_VALUE) { "Invalid stock adjustment" }
            // Only negative quantities are checked, and their magnitude is widened to Long. For
            // example, -5 is validated as 5. Positive adjustments are posted without a stock
            // check.
            if (quantity < 0) PostingRules.validateDeduction(db, productId, batchId, -quantity.toLong())
            // Blank remarks fall back to text naming the type, such as "Stock Adjustment: EXPIRY".
            // Free quantity is always 0 for adjustments.
            inventoryDao.insertStockMovement(
                StockLedgerEntity(productId = productId, batchId = batchId, movementType = movementType.name, referenceId = null, quantity = quantity, freeQuantity = 0, remarks = remarks.ifBlank { "Stock Adjustment: ${movementType.name}" })
            )
        }
    }

    /**
     * Writes off expired stock of a batch.
     */
    suspend fun writeOffExpiredStock(productId: String, batchId: String, quantity: Int, remarks: String = "Expired Stock Write-Off") {
        // This check runs before any transaction. Because quantity is then positive, the negation
        // below cannot overflow.
        if (quantity <= 0) throw IllegalArgumentException("Write-off quantity must be positive")
        // A write-off of 3 becomes an EXPIRY movement of -3, so adjustStock validates the
        // deduction against available stock.
        adjustStock(productId, batchId, MovementType.EXPIRY, -quantity, remarks)
    }
}
