package com.example.ui.purchase

import android.app.Application
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasText
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import org.robolectric.Robolectric
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.example.TestDb
import com.example.data.PurchaseRepository
import com.example.database.ProductEntity
import com.example.database.SupplierEntity
import com.example.ui.screens.purchase.PurchaseEntryScreen
import com.example.ui.screens.purchase.PurchaseViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PurchaseScreensTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val t = TestDb()
    private val db = t.db
    private val purchases = PurchaseRepository(db.purchaseDao(), db.inventoryDao(), db.productDao(), db.supplierDao(), db)

    @After fun close() = t.close()

    private fun show(content: @Composable () -> Unit) {
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent { content() }
    }

    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))
    private fun waitForText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    private fun masters() = runBlocking {
        t.masterRepository.saveSupplier(SupplierEntity("sup1", "Apex Pharma", "", "", "", "9000000001", "", 30, 0.0, "", ""))
        t.masterRepository.saveSupplier(SupplierEntity("sup2", "Zen Distributors", "", "", "", "9000000002", "", 30, 0.0, "", ""))
        t.masterRepository.saveProduct(ProductEntity("p1", "Paracetamol 500", "PCM", "8901", "3004", 12.0, null, "", "", null, null, "10", 80.0, 50.0, 50.0, 50.0, 70.0, 0, 0, 0))
        t.masterRepository.saveProduct(ProductEntity("p2", "Azithromycin 250", "AZI", "8902", "3004", 12.0, null, "", "", null, null, "6", 120.0, 90.0, 90.0, 90.0, 110.0, 0, 0, 0))
    }

    @Test fun j23_postsAPurchaseWithANewProduct() {
        masters()
        show { PurchaseEntryScreen(onNavigateBack = {}, viewModel = PurchaseViewModel(purchases, t.masterRepository)) }
        field("Supplier *").performTextInput("Apex")
        waitForText("Apex Pharma")
        compose.onNodeWithText("Apex Pharma").performClick()
        field("Bill Number *").performTextInput("PB-1")

        compose.onNodeWithText("Add Item").performScrollTo().performClick()
        field("Search Product / Barcode").performTextInput("Para")
        compose.onNodeWithText("Paracetamol 500").performClick()
        field("Batch *").performTextInput("B1")
        field("Expiry (MM/YY) *").performTextInput("12/30")
        compose.onNodeWithText("Add").assertIsNotEnabled()
        field("Quantity *").performScrollTo().performTextInput("10")
        compose.onNodeWithText("Add").assertIsEnabled().performClick()

        compose.onNodeWithText("Add Item").performScrollTo().performClick()
        compose.onNodeWithText("Item").performClick()
        field("Product Name *").performTextInput("Cetirizine 10")
        compose.onNodeWithText("Save").performClick()
        waitForText("Cetirizine 10")
        field("Batch *").performTextInput("C1")
        field("Expiry (MM/YY) *").performTextInput("06/29")
        field("Quantity *").performScrollTo().performTextInput("5")
        field("Purchase Rate *").performScrollTo().performTextInput("20")
        compose.onNodeWithText("Add").performClick()
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Cetirizine 10"))
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Paracetamol 500"))

        compose.onNodeWithText("Cash").performScrollTo().performClick()
        compose.onNodeWithText("Post").performClick()
        compose.waitUntil(10_000) { runBlocking { db.purchaseDao().bySupplierNumber("sup1", "PB-1") }.isNotEmpty() }
        val invoice = runBlocking { db.purchaseDao().bySupplierNumber("sup1", "PB-1") }.single()
        assertEquals("CASH", invoice.purchaseType)
        assertEquals(listOf("B1", "C1"), runBlocking { db.purchaseDao().getInvoiceItems(invoice.id) }.map { it.batchNumber }.sorted())
    }
}
