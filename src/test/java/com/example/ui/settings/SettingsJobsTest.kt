/*
 * Drives the settings screen inside MainActivity on the app's own database. Each test seeds the
 * store, logs in and scrolls the dashboard to Settings. One test adds entries on the small master
 * tabs and reads them back from the settings repository. Another runs detection, validation,
 * saving and testing of a connection against a local stub server. A third backs the database up
 * and restores it through a simulated document picker. tearDown closes the activity and stops the
 * stub so no test leaves work running.
 */
package com.example.ui.settings

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.hasScrollToNodeAction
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
import com.example.database.CategoryEntity
import com.example.di.Graph
import com.example.stubs.AndroidKeyStoreStub
import com.example.stubs.StubServer
import java.io.File
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The settings screen driven from MainActivity on the app's own database. */
@RunWith(RobolectricTestRunner::class)
class SettingsJobsTest {
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * Set only by the connection test; tearDown stops it when present.
     */
    private var stub: StubServer? = null
    private var scenario: ActivityScenario<MainActivity>? = null

    // Closing the activity stops its focused field's cursor, which would keep the next test's Compose busy.
    @After fun tearDown() {
        scenario?.close()
        stub?.stop()
    }

    private fun openSettings(): ActivityScenario<MainActivity> {
        AppTestSupport.seedStore()
        // Stored for tearDown and also returned so a test can reach the activity.
        val scenario = ActivityScenario.launch(MainActivity::class.java).also { scenario = it }
        compose.login()
        // The dashboard's last entry: its lazy list composes it once scrolled to.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Settings"))
        compose.onNodeWithText("Settings").performClick()
        // Categories is the first tab, so its label shows the screen has opened.
        compose.waitForText("Categories")
        return scenario
    }

    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))

    private fun tab(label: String) {
        // Scrolls the tab into view first, since performClick needs the node displayed; then idles
        // until the tab's content is composed.
        compose.onNodeWithText(label).performScrollTo().performClick()
        compose.waitForIdle()
    }

    /**
     * Opens the current tab's add dialog, types each label and text pair, saves, and idles so the
     * list reflects the change.
     */
    private fun add(vararg fields: Pair<String, String>) {
        compose.onNodeWithContentDescription("Add").performClick()
        fields.forEach { (label, text) -> field(label).performTextInput(text) }
        compose.onNodeWithText("Save").performClick()
        compose.waitForIdle()
    }

    @Test fun smallMastersAreListedAndAdded() {
        openSettings()
        add("Name" to "Tablets")
        add("Name" to "Syrups")
        compose.waitForText("Syrups")
        tab("Manufacturers")
        // With no fields given, the dialog stays open so its title can be checked before the name
        // is typed.
        add()
        compose.onNodeWithText("Add Manufacturer").assertExists()
        field("Name").performTextInput("Cipla")
        compose.onNodeWithText("Save").performClick()
        tab("Taxes")
        add("Name" to "GST 12", "Rate (%)" to "12")
        // Taxes show their rate as a decimal with a percent sign.
        compose.waitForText("GST 12 (12.0%)")
        tab("Units")
        add("Name" to "Strip", "Short Name" to "STR")
        compose.waitForText("Strip (STR)")
        tab("Payment Modes")
        add("Name" to "UPI")
        compose.waitForText("UPI")
        // Categories are compared as a set, so their order does not matter; each other list holds
        // one entry.
        Graph.settingsRepository.run {
            assertEquals(setOf("Tablets", "Syrups"), runBlocking { categories.first() }.map { it.name }.toSet())
            assertEquals(listOf("Cipla"), runBlocking { manufacturers.first() }.map { it.name })
            assertEquals(listOf(12.0), runBlocking { taxes.first() }.map { it.rate })
            assertEquals(listOf("STR"), runBlocking { units.first() }.map { it.shortName })
            assertEquals(listOf("UPI"), runBlocking { paymentModes.first() }.map { it.name })
        }
    }

    /** Waits for a snackbar message and for it to leave, so it covers no button. */
    private fun shown(text: String) {
        // Allows up to 30 s for the message to appear and 10 s more for it to leave.
        compose.waitForText(text, 30_000)
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty() }
    }

    @Test fun mayaConnectIsDetectedSavedAndTested() {
        AndroidKeyStoreStub.install()
        stub = StubServer.start()
        openSettings()
        tab("Maya Connect")
        compose.onNodeWithText("Auto Detect").performScrollTo().performClick()
        shown("✓ Maya ERP mil gaya: 127.0.0.1:3000")
        // Detection has filled the host field with the server's address.
        compose.onNode(hasSetTextAction() and hasText("127.0.0.1")).assertExists()

        // A port with a letter in it is not a number, so the test reports the configuration
        // incomplete.
        field("Port").performTextReplacement("30o0")
        compose.onNodeWithText("Test Connection").performScrollTo().performClick()
        shown("Maya Connect configuration incomplete hai.")

        field("Port").performTextReplacement("3000")
        field("Retailer Connect ID").performScrollTo().performTextInput("mrt-shreemedicals01")
        compose.onNodeWithText("Save").performScrollTo().performClick()
        shown("Settings saved.")
        // The host is stored as typed, the port as the number 3000, and the connect ID
        // upper-cased.
        assertEquals(listOf("127.0.0.1", 3000, "MRT-SHREEMEDICALS01"), Graph.mayaConnectSettingsRepository.settings.value.let { listOf(it.host, it.port, it.retailerConnectId) })
        compose.onNodeWithText("Test Connection").performScrollTo().performClick()
        // This message comes back from the stub server, reached with the saved settings.
        compose.waitForText("Maya Connect ERP stand-in online")
    }

    @Test fun databaseIsBackedUpAndRestored() {
        val scenario = openSettings()
        var activity: Activity? = null
        // Captured so its cache directory can be used and its destruction awaited.
        scenario.onActivity { activity = it }
        val categories = Graph.settingsRepository
        // Written before backing up; Drops, added after, must vanish on restore.
        runBlocking { listOf("Tablets", "Syrups").forEach { categories.saveCategory(CategoryEntity(name = it)) } }
        tab("Backup")

        compose.onNodeWithText("Backup Database").performClick()
        val backup = File(activity!!.cacheDir, "settings-copy.db")
        answer(activity!!, Uri.fromFile(backup))
        compose.waitForText("Backup saved successfully!")
        runBlocking { categories.saveCategory(CategoryEntity(name = "Drops")) }

        // A plain text file, not a database, to restore from.
        val junk = File(activity!!.cacheDir, "notes.txt").apply { writeText("not a database") }
        compose.onNodeWithText("Restore Database").performClick()
        answer(activity!!, Uri.fromFile(junk))
        // The failed restore keeps all three categories, Drops included.
        compose.waitForText("Failed to restore backup. Existing data was retained.")
        assertEquals(3, runBlocking { categories.categories.first() }.size)

        compose.onNodeWithText("Restore Database").performClick()
        answer(activity!!, Uri.fromFile(backup))
        // A restore re-creates the activity so that its screens read the restored data.
        compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); activity!!.isDestroyed }
        // Only the two backed-up categories remain.
        assertEquals(setOf("Tablets", "Syrups"), runBlocking { categories.categories.first() }.map { it.name }.toSet())
    }

    /** The host's document picker: hands the app's pending request the chosen file. */
    private fun answer(activity: Activity, uri: Uri) {
        // Idles first so the app has issued its document request.
        compose.waitForIdle()
        val shadow = shadowOf(activity)
        // Delivers RESULT_OK with the file URI as data to the pending request.
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
        // Idles again so the app handles the result before the test checks it.
        compose.waitForIdle()
    }
}
