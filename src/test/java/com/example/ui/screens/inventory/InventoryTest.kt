/*
 * Tests the stock view models on a test database. A batch is created through BatchStockViewModel,
 * adjusted down, and refused a deduction beyond its stock. InventoryViewModel's per-product
 * summary is listed and filtered by search. Each flow gets a collector in viewModelScope so its
 * value keeps updating, and values are read through awaitMain.
 */
package com.example.ui.screens.inventory

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.example.TestDb
import com.example.awaitMain
import com.example.database.MovementType
import com.example.database.ProductEntity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class InventoryTest {
    private val t = TestDb()

    @After
    fun close() = t.close()

    /**
     * Saves a product with fixed rates and returns the entity, whose id the tests pass on.
     */
    private suspend fun product(name: String) = ProductEntity(name = name, shortName = name, barcode = "", hsnCode = "3004",
        gstRate = 12.0, manufacturerId = null, brand = "", composition = "", categoryId = null, unitId = null, packSize = "10",
        mrp = 30.0, ptr = 20.0, pts = 19.0, purchaseRate = 20.0, salesRate = 30.0, minStock = 0, maxStock = 0, reorderLevel = 0)
        .also { t.masterRepository.saveProduct(it) }

    @Test
    fun openingStockThenBatchAdjustment() = runBlocking<Unit> {
        val dolo = product("Dolo 650")
        val vm = BatchStockViewModel.Factory(dolo.id, t.inventoryRepository).create(BatchStockViewModel::class.java)
        // A running collector keeps batches updating as a screen's would.
        vm.viewModelScope.launch { vm.batches.collect {} }
        assertEquals("Dolo 650", awaitMain { vm.product.value }.name)
        // 10 units plus 2 more give a current stock of 12.
        vm.addOpeningStock("B1", "01/25", "12/29", 30.0, 20.0, 28.0, 10, 2)
        val batch = awaitMain { vm.batches.value.singleOrNull() }
        assertEquals(listOf("B1", "12/29", "12"), listOf(batch.batchNumber, batch.expiryDate, "${batch.currentStock}"))

        // Deducting 3 as DAMAGE leaves 12 − 3 = 9 and records a −3 movement tagged with its type.
        vm.adjustStock(batch.batchId, MovementType.DAMAGE, -3, "")
        awaitMain { vm.batches.value.singleOrNull()?.currentStock?.takeIf { it == 9 } }
        val movement = t.inventoryRepository.getStockMovementsForProduct(dolo.id).first().first { it.quantity == -3 }
        assertEquals(listOf("DAMAGE", "Stock Adjustment: DAMAGE"), listOf(movement.movementType, movement.remarks))
        // A deduction beyond the batch's stock is refused and writes nothing.
        assertThrows(IllegalArgumentException::class.java) {
            // −10 exceeds the 9 left, so the repository throws and the stock stays 9.
            runBlocking { t.inventoryRepository.adjustStock(dolo.id, batch.batchId, MovementType.EXPIRY, -10, "") }
        }
        assertEquals(9, t.inventoryRepository.getBatchStockSummary(dolo.id).first().single().currentStock)
    }

    @Test
    fun stockSummaryPerProductWithSearch() = runBlocking<Unit> {
        val dolo = product("Dolo 650")
        product("Crocin")
        // 5 plus 1 gives Dolo a total of 6; Crocin has no batch and counts 0.
        t.inventoryRepository.addOpeningStock(dolo.id, "B1", "", "12/29", 30.0, 20.0, 28.0, 5, 1)
        val vm = InventoryViewModel(t.inventoryRepository)
        vm.viewModelScope.launch { vm.stockSummary.collect {} }
        // The summary lists both products in name order.
        assertEquals(listOf("Crocin" to 0, "Dolo 650" to 6),
            awaitMain { vm.stockSummary.value.map { it.productName to it.totalQuantity }.takeIf { it.size == 2 } })
        // The lowercase query still matches "Dolo 650".
        vm.updateSearchQuery("dolo")
        assertEquals(listOf("Dolo 650"), awaitMain { vm.stockSummary.value.map { it.productName }.takeIf { it.size == 1 } })
    }
}
