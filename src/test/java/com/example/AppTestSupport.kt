package com.example

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import com.example.database.CompanyEntity
import com.example.database.UserEntity
import com.example.di.Graph
import kotlinx.coroutines.runBlocking

/** What the app's tests share: a set-up store with its admin PIN, and the way from login to a screen. */
object AppTestSupport {
    const val PIN = "4321"

    /** The store as company setup leaves it: an intra-state (Maharashtra) company and its admin user. */
    fun seedStore() = runBlocking {
        Graph.companyRepository.saveCompany(
            CompanyEntity(
                businessName = "Sai Medical", tradeName = "Sai Medical", ownerName = "Asha Patil",
                address = "Pune", state = "Maharashtra", pinCode = "411001", mobile = "9876543210",
                email = "", gstin = "27AAPFU0939F1ZV", drugLicenseNumber = "MH-PZ-1234",
                financialYearStart = "01/04/2026", financialYearEnd = "31/03/2027",
                invoicePrefix = "INV/", invoiceStartingNumber = 1, businessType = "Pharmacy"
            )
        )
        Graph.userRepository.createUser(UserEntity(name = "Asha Patil", pin = PIN, role = "Admin"))
    }

    fun ComposeTestRule.waitForText(text: String, timeoutMs: Long = 30_000) =
        waitUntil(timeoutMs) { onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    /** Logs in with the admin PIN and waits for the dashboard. */
    fun ComposeTestRule.login() {
        waitForText("Enter PIN")
        onNode(hasSetTextAction() and hasText("PIN")).performTextInput(PIN)
        onNodeWithText("Login").performClick()
        waitForText("Dashboard")
    }

    /** Logs in, then opens a dashboard entry by its label. */
    fun ComposeTestRule.open(label: String) {
        login()
        onNode(hasScrollToNodeAction()).performScrollToNode(hasText(label)) // the list composes what shows
        onNodeWithText(label).performClick()
        waitForIdle()
    }
}
