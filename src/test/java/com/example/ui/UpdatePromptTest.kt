/*
 * Checks the update prompt that MainActivity shows when a StubServer publishes an update with a
 * version code, a version name, a mandatory flag and APK bytes. The optional update must go away
 * when its dismiss button is tapped. The mandatory update offers no dismiss button. It downloads,
 * then sends the user to the unknown-sources settings screen, and once the permission is granted
 * it starts the installer. Launched activities are read back through the application's shadow.
 */
package com.example.ui

import android.content.Intent
import android.provider.Settings
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.AppTestSupport.waitForText
import com.example.MainActivity
import com.example.stubs.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UpdatePromptTest {
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * Every test instance starts its own server, and stop shuts it down after the test.
     */
    private val server = StubServer.start(erpPort = 0)
    /**
     * A getter, so every use reads the shadow of the current application.
     */
    private val app get() = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())

    @After fun stop() = server.stop()

    @Test fun optionalUpdateCanBePutOff() {
        server.setUpdate(5, "1.4", mandatory = false, apk = ByteArray(2048) { it.toByte() })
        ActivityScenario.launch(MainActivity::class.java)
        compose.waitForText("1.4 available hai")
        compose.onNodeWithText("Baad mein").performClick()
        // Waits for every node containing the prompt text to disappear, not just the exact one.
        compose.waitUntil(5_000) { compose.onAllNodes(androidx.compose.ui.test.hasText("1.4 available hai", substring = true)).fetchSemanticsNodes().isEmpty() }
    }

    @Test fun mandatoryUpdateStaysAndInstalls() {
        server.setUpdate(6, "1.5", mandatory = true, apk = ByteArray(4096) { 7 })
        ActivityScenario.launch(MainActivity::class.java)
        compose.waitForText("1.5 available hai")
        compose.onNodeWithText("Baad mein").assertDoesNotExist()

        compose.onNodeWithText("Update karein").performClick()
        compose.waitForText("Download pura hua.")
        // Install permission has not been granted yet, so the first activity started is the
        // settings screen for unknown app sources.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, app.nextStartedActivity.action)

        // With the permission granted through the shadow package manager, the Install tap should
        // start a view intent carrying the APK MIME type.
        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>().packageManager).setCanRequestPackageInstalls(true)
        compose.onNodeWithText("Install").performClick()
        val install = app.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The prompt is still shown after the installer starts, because the update is mandatory.
        compose.onNodeWithText("1.5 available hai", substring = true).assertExists()
    }
}
