/*
 * Launches MainActivity under Robolectric and drives its Compose UI through first-run store setup,
 * PIN login and lockout, backup and restore, and every dashboard entry. The compose rule is empty,
 * so each test starts the activity itself with launch. The field helper finds text inputs by their
 * labels. State is checked through the Graph repositories as well as on screen.
 * AppTestSupport.seedStore and login provide a configured store and get past the PIN screen for
 * the tests that start there.
 */
package com.example.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.test.core.app.ActivityScenario
import com.example.AppTestSupport
import com.example.AppTestSupport.login
import com.example.AppTestSupport.waitForText
import com.example.MainActivity
import com.example.di.Graph
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * This rule starts no activity, so the tests launch MainActivity through ActivityScenario and
     * keep it for back presses and activity results.
     */
    @get:Rule val compose = createEmptyComposeRule()

    private fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java)

    /**
     * hasText also matches a text field's label, so this finds the editable node that carries the
     * given label.
     */
    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))

    @Test fun firstStartSetsUpTheCompanyThenLogsIn() {
        launch()
        compose.waitForText("Medical Store Setup")
        field("Medical Store Name").performTextInput("Sai Medical")
        field("Owner Name").performTextInput("Asha Patil")
        field("Mobile").performTextInput("9876543210")
        field("GSTIN (optional)").performTextInput("27AAPFU0939F1ZW")
        field("City / Town").performTextInput("Pune")
        // The PIN fields sit low in the form, so each one is scrolled into view before text is
        // typed into it.
        field("Login PIN").performScrollTo().performTextInput("4321")
        field("Confirm PIN").performScrollTo().performTextInput("4321")
        compose.onNodeWithText("Save and Continue").performScrollTo().performClick()
        // The two GSTINs differ only in their last character: this one is rejected and no company
        // is saved.
        compose.waitForText("Invalid GSTIN")
        assertEquals(false, runBlocking { Graph.companyRepository.isCompanySetup() })

        // Replaces the whole rejected value rather than appending to it.
        field("GSTIN (optional)").performScrollTo().performTextReplacement("27AAPFU0939F1ZV")
        // The state label is derived from the accepted GSTIN before saving; the saved state is
        // checked below.
        compose.onNodeWithText("State: Maharashtra").assertExists()
        compose.onNodeWithText("Save and Continue").performScrollTo().performClick()
        compose.login()
        val company = runBlocking { Graph.companyRepository.getCompany().first() }
        assertEquals("Maharashtra", company?.state)
        // Setup must also have created a user, which the login above needed.
        assertTrue(runBlocking { Graph.userRepository.hasUsers() })
    }

    @Test fun setUpStoreOpensLoginAndWrongPinsLockIt() {
        AppTestSupport.seedStore()
        launch()
        compose.waitForText("Enter PIN")
        // Five wrong PINs: after attempts n = 0 to 3 the message counts down 4, 3, 2 and 1
        // attempt(s) remaining, and the fifth attempt reports the lock.
        repeat(5) { n ->
            field("PIN").performTextReplacement("1111")
            compose.onNodeWithText("Login").performClick()
            compose.waitForText(if (n < 4) "${4 - n} attempt(s) remaining" else "locked")
        }
        assertTrue(Graph.userRepository.isLockedOut())
        compose.onNodeWithText("Login").assertIsNotEnabled()
    }

    @Test fun dashboardOpensItsRoutesAndBacksUpAndRestores() {
        AppTestSupport.seedStore()
        val scenario = launch()
        compose.login()
        var activity: Activity? = null
        // onActivity runs the block on the main thread. The activity is kept for its cache dir and
        // for answering its picker requests.
        scenario.onActivity { activity = it }

        compose.onNodeWithText("Backup").performClick()
        compose.waitForIdle()
        // The backup goes to a file in the cache dir, and answer hands over that file's Uri as the
        // chosen document.
        val backup = File(activity!!.cacheDir, "copy.db")
        answer(activity!!, Uri.fromFile(backup))
        compose.waitForText("Backup saved successfully!")
        assertTrue(backup.length() > 0)

        // This user is created after the backup, so restoring the backup should remove it again.
        runBlocking { Graph.userRepository.createUser(com.example.database.UserEntity(name = "Ravi", pin = "1234", role = "Staff")) }
        compose.onNodeWithText("Restore").performClick()
        compose.waitForIdle()
        answer(activity!!, Uri.fromFile(backup))
        // Waits up to 10 s for login with the new user's PIN to give null, which the test takes as
        // the restored database having replaced the current one.
        compose.waitUntil(10_000) { runBlocking { Graph.userRepository.login("1234") } == null }
    }

    @Test fun dashboardEntriesOpenTheirScreens() {
        AppTestSupport.seedStore()
        val scenario = launch()
        compose.login()
        // The dashboard counts as shown while any node has the text Dashboard. Leaving and coming
        // back are detected by that text going and returning.
        val dashboardShown = { compose.onAllNodes(hasText("Dashboard")).fetchSemanticsNodes().isNotEmpty() }
        for (label in DASHBOARD_ROUTES) {
            // Scrolls the dashboard's container until the entry exists, because later entries
            // start off screen.
            compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(label))
            compose.onNodeWithText(label).performSemanticsAction(SemanticsActions.OnClick) // the entry may sit under the top bar
            compose.waitUntil(30_000) { !dashboardShown() }
            // The back press should return to the dashboard before the next entry is tried.
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            compose.waitUntil(30_000) { dashboardShown() }
        }
    }

    /** Every dashboard entry. */
    private companion object {
        /**
         * Matching is exact, so Sales Return and Sales Returns each reach a different entry.
         */
        val DASHBOARD_ROUTES = listOf(
            "New Sale", "Sales Bills", "Sales Return", "Sales Returns", "Purchase Entry", "Purchase Bills",
            "Purchase Return", "Purchase Returns", "Stock Summary", "Item Ledger", "Expiry Report", "Shortage Book",
            "Products", "Customers", "Suppliers", "Party Master", "Doctors", "Distributor Orders", "Create Order",
            "Outstanding", "GST Reports", "H1 Register", "Analytics", "Sync Status", "Settings"
        )
    }

    /** The host's document picker: hands the app's pending request the chosen file. */
    private fun answer(activity: Activity, uri: Uri) {
        val shadow = shadowOf(activity)
        // Takes the next startActivityForResult request, which is the one issued by the Backup or
        // Restore tap.
        val request = shadow.nextStartedActivityForResult
        // Delivers RESULT_OK with the file's Uri as data, as a document picker would after a
        // choice.
        shadow.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
        compose.waitForIdle()
    }
}
