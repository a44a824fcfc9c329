/*
 * Drives MainActivity's purchase-entry, purchase-bill and purchase-return screens under
 * Robolectric, on the Graph database seeded with two suppliers and two products. Each test first
 * posts its starting bills, and sometimes returns, directly through the repositories; bill posts
 * them dated one day back, and line builds their items. launch logs in and opens a dashboard
 * entry, and after that the test works only through the UI. Results are then checked in the
 * database, with bills looking up invoices by supplier and bill number and stock reading a batch's
 * available quantity. scrollTo and launch scroll lazy lists before clicking, because a list item
 * can only be found once it has been composed.
 */
package com.example.ui.purchase

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.example.AppTestSupport
import com.example.AppTestSupport.login
import com.example.AppTestSupport.waitForText
import com.example.MainActivity
import com.example.data.PurchaseItemState
import com.example.data.PurchaseReturnItemInput
import com.example.database.ProductEntity
import com.example.database.SupplierEntity
import com.example.di.Graph
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The purchase screens driven from MainActivity on the real Graph database. */
@RunWith(RobolectricTestRunner::class)
class PurchaseScreensTest {
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * One day before now; every bill and return posted directly uses it as its date.
     */
    private val day = System.currentTimeMillis() - 86_400_000L

    @Before fun store() = runBlocking {
        AppTestSupport.seedStore()
        Graph.masterRepository.saveSupplier(SupplierEntity("sup1", "Apex Pharma", "", "", "", "9000000001", "", 30, 0.0, "", ""))
        Graph.masterRepository.saveSupplier(SupplierEntity("sup2", "Zen Distributors", "", "", "", "9000000002", "", 30, 0.0, "", ""))
        Graph.masterRepository.saveProduct(ProductEntity("p1", "Paracetamol 500", "PCM", "8901", "3004", 12.0, null, "", "", null, null, "10", 80.0, 50.0, 50.0, 50.0, 70.0, 0, 0, 0))
        Graph.masterRepository.saveProduct(ProductEntity("p2", "Azithromycin 250", "AZI", "8902", "3004", 12.0, null, "", "", null, null, "6", 120.0, 90.0, 90.0, 90.0, 110.0, 0, 0, 0))
    }

    /**
     * Only product, name, batch and quantity vary; expiry 12/30 and the price and tax fields are
     * fixed.
     */
    private fun line(productId: String, name: String, batch: String, qty: Int) =
        PurchaseItemState(productId, name, batch, "12/30", qty, 0, 50.0, 80.0, 70.0, 0.0, 12.0)

    /**
     * Posts a CREDIT bill through the repository, skipping the entry screen.
     */
    private fun bill(supplierId: String, number: String, vararg lines: PurchaseItemState) =
        runBlocking { Graph.purchaseRepository.postPurchaseInvoice(supplierId, number, day, "CREDIT", lines.toList(), 0.0) }

    /**
     * Returns a list, so a test can assert a single match or none at all.
     */
    private fun bills(supplierId: String, number: String) = runBlocking { Graph.database.purchaseDao().bySupplierNumber(supplierId, number) }

    /**
     * The batch must exist; `!!` fails the test otherwise.
     */
    private fun stock(productId: String, batch: String) = runBlocking {
        Graph.database.inventoryDao().availableQuantity(Graph.database.inventoryDao().getBatchByNumber(productId, batch)!!.id)
    }

    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))

    /** Scrolls the screen's list to [text], once it has loaded. */
    private fun scrollTo(text: String) =
        compose.waitUntil(10_000) { runCatching { compose.onNode(hasScrollAction()).performScrollToNode(hasText(text)) }.isSuccess }

    private fun launch(label: String) {
        ActivityScenario.launch(MainActivity::class.java)
        compose.login()
        // The dashboard is a lazy list, so the entry must be scrolled into composition before it
        // can be clicked.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText(label))
        compose.onNodeWithText(label).performClick()
    }

    @Test fun postsABillWithAProductAddedOnTheFly() {
        bill("sup1", "PB-0 ", line("p2", "Azithromycin 250", "A1", 5)) // typed with a trailing space
        launch("Purchase Entry")
        field("Supplier *").performTextInput("Apex")
        compose.onNodeWithText("Apex Pharma").performClick()
        // Typed without the space, yet at Post Bill it still clashes with "PB-0 ", so bill numbers
        // are compared after trimming.
        field("Bill Number *").performTextInput("PB-0")

        compose.onNodeWithText("Add Item").performScrollTo().performClick()
        field("Search Product / Barcode").performTextInput("Para")
        compose.onNodeWithText("Paracetamol 500").performClick()
        field("Batch *").performTextInput("B1")
        field("Expiry (MM/YY) *").performTextInput("12/30")
        compose.onNodeWithText("Add").assertIsNotEnabled() // no quantity yet
        field("Quantity *").performScrollTo().performTextInput("10")
        compose.onNodeWithText("Add").assertIsEnabled().performClick()

        compose.onNodeWithText("Add Item").performScrollTo().performClick()
        // Creates Cetirizine 10 in the item master from inside the add-item flow, then goes on to
        // fill in its batch.
        compose.onNodeWithText("Item").performClick()
        field("Product Name *").performTextInput("Cetirizine 10")
        compose.onNodeWithText("Save").performClick()
        compose.waitForText("Cetirizine 10")
        field("Batch *").performTextInput("C1")
        field("Expiry (MM/YY) *").performTextInput("06/29")
        field("Quantity *").performScrollTo().performTextInput("5")
        field("Purchase Rate *").performScrollTo().performTextInput("20")
        compose.onNodeWithText("Add").performClick()
        scrollTo("Cetirizine 10")

        compose.onNodeWithText("Cash").performScrollTo().performClick()
        compose.onNodeWithText("Post Bill").performClick()
        compose.waitForText("Supplier invoice already posted") // the items stay for another number
        field("Bill Number *").performScrollTo().performTextReplacement("PB-1")
        compose.onNodeWithText("Post Bill").performClick()
        compose.waitForText("Dashboard")
        val invoice = bills("sup1", "PB-1").single()
        assertEquals("CASH", invoice.purchaseType)
        assertEquals(listOf("B1", "C1"), runBlocking { Graph.purchaseRepository.getInvoiceItems(invoice.id) }.map { it.batchNumber }.sorted())
        // Only the 10 units entered for B1 on this bill.
        assertEquals(10L, stock("p1", "B1"))
    }

    @Test fun editsOneBillAndDeletesAnother() {
        bill("sup1", "PB-1", line("p1", "Paracetamol 500", "B1", 10), line("p2", "Azithromycin 250", "A1", 5))
        bill("sup2", "PB-3", line("p2", "Azithromycin 250", "A3", 5))
        val a3 = runBlocking { Graph.database.inventoryDao().getBatchByNumber("p2", "A3")!! }
        // A return against PB-3, which later blocks that bill's deletion.
        runBlocking { Graph.returnRepository.savePurchaseReturn("sup2", day, "PB-3", "DEBIT_NOTE", listOf(PurchaseReturnItemInput("p2", "Azithromycin 250", a3.id, "A3", "12/30", 1, 90.0)), "") }
        bill("sup2", "PB-2", line("p1", "Paracetamol 500", "B2", 4))
        launch("Purchase Bills")
        compose.waitForText("Bill: PB-1")
        compose.onNodeWithText("Bill: PB-1").performClick()
        scrollTo("Paracetamol 500")
        compose.onNodeWithText("Paracetamol 500").performClick()
        field("Quantity *").performScrollTo().performTextReplacement("")
        compose.onNodeWithText("Update").assertIsNotEnabled() // an empty quantity
        field("Quantity *").performTextReplacement("20")
        // The edit replaces the quantity, so B1 goes from 10 to 20 units rather than 30.
        compose.onNodeWithText("Update").performClick()
        compose.onNodeWithText("Update Bill").performClick()
        compose.waitForText("Bill: PB-2")
        assertEquals(20L, stock("p1", "B1"))

        compose.onNodeWithText("Bill: PB-3").performClick()
        scrollTo("Azithromycin 250")
        compose.onNodeWithText("Delete").performClick()
        compose.onNodeWithText("Yes").performClick()
        compose.waitForText("Invoice has returns; reverse them first") // it has a return: kept
        // Back from the bill asks for confirmation, which Yes gives.
        compose.onNodeWithContentDescription("Back").performClick()
        compose.onNodeWithText("Yes").performClick()

        compose.onNodeWithText("Bill: PB-2").performClick()
        compose.waitForText("Zen Distributors")
        compose.onNodeWithText("Delete").performClick()
        compose.onNodeWithText("Yes").performClick()
        // Waits until the delete has reached the database, then checks that the list has dropped
        // PB-2.
        compose.waitUntil(10_000) { bills("sup2", "PB-2").isEmpty() }
        compose.waitForText("Bill: PB-1")
        compose.onNodeWithText("Bill: PB-2").assertDoesNotExist()
    }

    @Test fun listsTheBillsAndOpensReturnsAndANewBill() {
        bill("sup1", "PB-1", line("p1", "Paracetamol 500", "B1", 10))
        bill("sup2", "PB-2", line("p2", "Azithromycin 250", "A1", 5))
        launch("Purchase Bills")
        compose.waitForText("Bill: PB-2")
        compose.onNodeWithText("Apex Pharma").assertExists()
        compose.onNodeWithText("Zen Distributors").assertExists()
        compose.onNodeWithContentDescription("Purchase Returns").performClick()
        compose.waitForText("Debit Notes & Supplier Stock Returns")
        compose.onNodeWithContentDescription("Back").performClick()
        compose.onNodeWithContentDescription("New Purchase").performClick()
        compose.waitForText("Purchase Entry")
    }

    @Test fun returnsTwoLinesAndRefusesMoreThanTheStock() {
        bill("sup1", "PB-1", line("p1", "Paracetamol 500", "B1", 10), line("p2", "Azithromycin 250", "A1", 5))
        launch("Purchase Return")
        compose.onNodeWithText("Select Supplier").performClick()
        compose.onNodeWithText("Apex Pharma").performClick()
        field("Original Bill No.").performTextInput("PB-1")
        // Each row is a List of four strings, destructured through List's component1 to
        // component4.
        for ((search, name, batch, qty) in listOf(
            listOf("Para", "Paracetamol 500", "B1 |", "3"),
            listOf("Azi", "Azithromycin 250", "A1 |", "9"),
            listOf("Azi", "Azithromycin 250", "A1 |", "2")
        )) {
            compose.onNodeWithText("Add Item").performScrollTo().performClick()
            field("Search Product").performTextInput(search)
            compose.onNodeWithText(name).performClick()
            compose.waitForText(batch)
            // The batch row's text starts with "B1 |" or "A1 |", so a substring match finds it.
            compose.onNodeWithText(batch, substring = true).performClick()
            field("Return Qty").performTextInput(qty)
            compose.onNodeWithText("Add").performClick()
            // 9 is more than A1's 5 units, so that line is refused and the loop goes on to return
            // 2 instead.
            if (qty == "9") compose.waitForText("Cannot return 9 units! Only 5 units in batch stock.")
        }
        compose.waitForText("Net: ₹")
        compose.onNodeWithText("Submit Return").performClick()
        compose.waitForText("generated successfully")
        // 10 − 3 = 7 left in B1 and 5 − 2 = 3 in A1; the refused 9 changed nothing.
        assertEquals(7L, stock("p1", "B1"))
        assertEquals(3L, stock("p2", "A1"))
    }

    @Test fun showsAReturnsItemsAndDeletesAnother() {
        bill("sup1", "PB-1", line("p1", "Paracetamol 500", "B1", 10), line("p2", "Azithromycin 250", "A1", 5))
        val b1 = runBlocking { Graph.database.inventoryDao().getBatchByNumber("p1", "B1")!! }
        val a1 = runBlocking { Graph.database.inventoryDao().getBatchByNumber("p2", "A1")!! }
        val first = runBlocking {
            Graph.returnRepository.savePurchaseReturn("sup1", day, "PB-1", "DEBIT_NOTE", listOf(PurchaseReturnItemInput("p1", "Paracetamol 500", b1.id, "B1", "12/30", 2, 50.0)), "")
        }
        val second = runBlocking {
            Graph.returnRepository.savePurchaseReturn("sup1", day, "PB-1", "CASH_RECEIVED", listOf(PurchaseReturnItemInput("p2", "Azithromycin 250", a1.id, "A1", "12/30", 1, 90.0)), "")
        }
        launch("Purchase Returns")
        // savePurchaseReturn returns the return number, which the list shows.
        compose.waitForText(second)
        compose.onNodeWithText(first).assertExists()

        field("Search supplier, return or bill no.").performTextInput(second)
        // The search is for the second number, so the first return must leave the list.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(first)).fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("Items").performClick()
        compose.waitForText("Batch A1")
        compose.onNodeWithText("Close").performClick()

        // Only the second return is listed, so this deletes it and puts back its 1 unit.
        compose.onNodeWithContentDescription("Delete Return").performClick()
        compose.onNodeWithText("Delete & Revert").performClick()
        compose.waitForText("Return deleted")
        // 5 − 1 + 1: the deleted return's unit is back in A1.
        assertEquals(5L, stock("p2", "A1"))
        assertEquals(listOf(first), runBlocking { Graph.returnRepository.getAllPurchaseReturns().first() }.map { it.returnNumber })
    }
}
