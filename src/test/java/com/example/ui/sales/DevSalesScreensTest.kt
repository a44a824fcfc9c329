package com.example.ui.sales

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasClickAction
import com.example.TestDb
import com.example.available
import com.example.post
import com.example.salesRepository
import com.example.h1RegisterRepository
import com.example.stockedBatch
import com.example.ui.screens.sales.SalesEntryScreen
import com.example.ui.screens.sales.SalesViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DevSalesScreensTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val t = TestDb()
    @After fun close() = t.close()

    private fun show(content: @Composable () -> Unit) {
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent { MaterialTheme { content() } }
    }
    private fun field(label: String) = rule.onNode(hasText(label) and hasSetTextAction())
    private fun waitText(text: String) = try { rule.waitUntil(5000) { rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() } } catch (e: Throwable) {
        println(rule.onAllNodes(androidx.compose.ui.test.isRoot()).printToString(100)); throw e }

    @Test
    fun j17() {
        val b1 = t.stockedBatch("p1", "B1", 10)
        t.stockedBatch("p2", "B2", 10)
        val vm = SalesViewModel(t.salesRepository, t.masterRepository, t.inventoryRepository, t.companyRepository, t.doctorRepository, t.h1RegisterRepository)
        show { SalesEntryScreen(onNavigateBack = {}, viewModel = vm) }
        waitText("INV-1")
        for ((name, qty) in listOf("Med p1" to "12", "Med p2" to "3")) {
            rule.onNodeWithText("Add Item").performClick()
            field("Search Product / Barcode").performTextInput(name.takeLast(2))
            rule.onNodeWithText(name).performClick()
            waitText("Stock 10")
            rule.onNodeWithText("Stock 10", substring = true).performClick()
            field("Qty").performTextInput(qty)
            rule.onNodeWithText("Add to Bill").performClick()
            rule.waitForIdle()
        }
        rule.onNodeWithText("Post Invoice").performClick()
        waitText("Insufficient stock for batch B1")
        rule.onNodeWithText("Qty 12", substring = true).performSemanticsAction(androidx.compose.ui.semantics.SemanticsActions.OnClick)
        field("Qty").performTextReplacement("2")
        rule.onNodeWithText("Update Item").performClick()
        rule.onNodeWithText("Post Invoice").performClick()
        waitText("Invoice INV-1 posted")
        assertEquals(8L, t.available(b1))
    }
}
