// Stand-in for the Android device/host: runs the app as a phone would, under Robolectric.
// It starts the stand-in servers of stubs/, points the app's settings at them, launches
// MayaRetailApplication and MainActivity, then plays a steps file, printing the screen's text and
// writing a PNG screenshot (target/screens/) after each step. It asserts nothing.
// Run it with tools/start [steps-file] (README); it is no test, so Surefire's default run skips it.
// -Dhost.activity=<class> launches another activity, -Dhost.settle=<ms> bounds the wait after a step.
package com.example.host

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.Gravity
import android.view.WindowManager
import android.view.WindowManagerGlobal
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeRight
import androidx.compose.ui.test.swipeUp
import androidx.test.core.app.ActivityScenario
import androidx.test.espresso.Espresso
import org.junit.Rule
import com.example.MayaRetailApplication
import com.example.stubs.AndroidKeyStoreStub
import com.example.stubs.StubServer
import org.junit.rules.ExternalResource
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// 320dp wide: on a wider screen a Compose dialog holding a text field never gets idle under
// Robolectric, so no dialog form could be filled.
@Config(qualifiers = "w320dp-h891dp-xhdpi", application = MayaRetailApplication::class)
// the Application is created when the activity starts, after the settings are in place
@LazyApplication(LazyApplication.LazyLoad.ON)
class AppHost {
    private var server: StubServer? = null

    /** The stand-in servers run, and the app's settings point at them, before the app starts. */
    @get:Rule(order = 0)
    val servers = object : ExternalResource() {
        override fun before() {
            AndroidKeyStoreStub.install()
            server = runCatching { StubServer.start() }
                .getOrElse { e -> return println("host: StubServer.start failed: $e") }
            pointSettingsAt("127.0.0.1", server!!.erpPort)
        }
        override fun after() {
            server?.stop()
        }
    }

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    private val screens = File("target/screens")
    private val slice = 100L // ms of time that pass between two looks at the screen
    private lateinit var shown: Activity

    @Test
    fun run() {
        screens.mkdirs()
        screens.listFiles { f -> f.name.endsWith(".png") }?.forEach { it.delete() }
        compose.mainClock.autoAdvance = false // time passes in step with the wall clock (pass)
        @Suppress("UNCHECKED_CAST")
        val activity = Class.forName(System.getProperty("host.activity", "com.example.MainActivity")) as Class<Activity>
        val steps = System.getProperty("steps")?.takeIf { it.isNotBlank() }?.let { File(it).readLines() }.orEmpty()
        // The stub lines that open the file set up the stand-in servers before the app starts (an update feed).
        val setUp = steps.takeWhile { it.isBlank() || it.trim().startsWith("#") || it.trim().startsWith("stub ") }
        for (line in setUp.map { it.trim() }.filter { it.startsWith("stub ") }) {
            println(">> before the start: $line")
            runCatching { play(line) }.onFailure { e -> println("!! step failed: $e") }
        }
        ActivityScenario.launch(activity).use { scenario ->
            scenario.onActivity { shown = it }
            intents()
            println("host: screen text: [Save] clickable, {label: value} text field, [v]/[ ] checked or not, (icon description)")
            settle()
            show(0, "start")
            var n = 0
            for (raw in steps.drop(setUp.size)) {
                val line = raw.trim()
                if (line.isEmpty() || line.startsWith("#")) continue
                if (shown.isFinishing) { println("host: the app has closed; the steps left are not played"); break }
                n++
                println("\n>> $n: $line")
                compose.mainClock.autoAdvance = true // Compose's actions (scrolling) wait for frames
                val name = runCatching { play(line) }.getOrElse { e -> println("!! step failed: $e"); null }
                compose.mainClock.autoAdvance = false
                settle()
                intents().forEach { println("   the app handed Android: ${intentText(it)}"); allow(it) }
                pick()
                show(n, name ?: line)
            }
        }
    }

    /** Plays one step; returns the screenshot's name when the step names it. */
    private fun play(line: String): String? {
        val cmd = line.substringBefore(' ').lowercase()
        val arg = line.substringAfter(' ', "").trim()
        when (cmd) {
            "tap" -> find(arg, click = true)?.let { byNode(it).apply { runCatching { performScrollTo() } }.performClick() }
            "type" -> {
                val label = arg.substringBefore('=').trim()
                val field = field(label) ?: return null.also { println("!! no text field labelled \"$label\"") }
                byNode(field).apply { runCatching { performScrollTo() } }.performTextReplacement(arg.substringAfter('=', "").trim())
            }
            "back" -> Espresso.pressBackUnconditionally()
            "wait" -> pass(arg.toLong())
            "scroll" -> find(arg, click = false, quiet = true)?.let { byNode(it).performScrollTo() }
                ?: nodes().firstOrNull { SemanticsActions.ScrollToIndex in it.config } // a lazy list
                    ?.let { byNode(it).performScrollToNode(hasText(arg, substring = true, ignoreCase = true)) }
                ?: println("!! no \"$arg\" on the screen")
            "swipe" -> (nodes().firstOrNull { SemanticsActions.ScrollBy in it.config } ?: nodes().firstOrNull())
                ?.let { n -> byNode(n).performTouchInput { when (arg) { "down" -> swipeDown(); "left" -> swipeLeft(); "right" -> swipeRight(); else -> swipeUp() } } }
            "screenshot" -> return arg.ifEmpty { "screenshot" }
            "stub" -> server?.play(arg) ?: println("!! no stand-in server")
            else -> println("!! unknown step \"$cmd\" (tap, type, back, wait, scroll, swipe, screenshot, stub)")
        }
        return null
    }

    // ---- the screen, read through Compose's semantics tree (merged nodes, every window) ----

    private class Found(val node: SemanticsNode, val window: Int)

    private fun found(): List<Found> {
        val out = mutableListOf<Found>()
        fun walk(n: SemanticsNode, w: Int) { out += Found(n, w); n.children.forEach { walk(it, w) } }
        compose.onAllNodes(isRoot()).fetchSemanticsNodes(atLeastOneRootRequired = false).forEachIndexed { w, r -> walk(r, w) }
        return out
    }

    private fun nodes() = found().map { it.node }

    private fun visible(n: SemanticsNode) = n.boundsInRoot.width > 0f && n.boundsInRoot.height > 0f

    private fun words(n: SemanticsNode): List<String> =
        n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    private fun matches(n: SemanticsNode, text: String, exact: Boolean) =
        words(n).any { if (exact) it.trim() == text else it.contains(text, ignoreCase = true) }

    /** The node showing [text]: exact before partial matches, visible ones (and clickable ones for a tap) first. */
    private fun find(text: String, click: Boolean, quiet: Boolean = false): SemanticsNode? {
        val all = nodes()
        val hits = listOf(true, false).flatMap { exact -> all.filter { matches(it, text, exact) } }.distinct()
            .sortedWith(compareBy({ !visible(it) }, { click && SemanticsActions.OnClick !in it.config }))
        if (hits.isEmpty()) { if (!quiet) println("!! no \"$text\" on the screen") }
        else if (hits.size > 1) println("   (${hits.size} matches for \"$text\", took the first)")
        return hits.firstOrNull()
    }

    /** The text field whose label or placeholder is [label], else the first field after a text [label]. */
    private fun field(label: String): SemanticsNode? {
        val all = found().sortedWith(compareBy({ it.window }, { it.node.boundsInWindow.top }, { it.node.boundsInWindow.left }))
        val fields = all.filter { SemanticsActions.SetText in it.node.config }
        for (exact in listOf(true, false)) {
            fields.firstOrNull { matches(it.node, label, exact) }?.let { return it.node }
            val text = all.firstOrNull { matches(it.node, label, exact) } ?: continue
            return fields.firstOrNull { it.window == text.window && it.node.boundsInWindow.bottom > text.node.boundsInWindow.top }?.node
        }
        return null
    }

    private fun byNode(n: SemanticsNode) =
        compose.onNode(SemanticsMatcher("node ${n.id}") { it.id == n.id && it.layoutInfo === n.layoutInfo })

    private fun describe(n: SemanticsNode): String? {
        val c = n.config
        val text = c.getOrNull(SemanticsProperties.Text).orEmpty().joinToString(" ") { it.text }
        val desc = c.getOrNull(SemanticsProperties.ContentDescription).orEmpty().joinToString(" ")
        val toggle = when (c.getOrNull(SemanticsProperties.ToggleableState)) {
            ToggleableState.On -> "[v] "; ToggleableState.Off -> "[ ] "; ToggleableState.Indeterminate -> "[-] "; null -> ""
        }
        val s = when {
            SemanticsActions.SetText in c -> "{$text: ${c.getOrNull(SemanticsProperties.EditableText)?.text.orEmpty()}}"
            text.isEmpty() && desc.isEmpty() -> return toggle.trim().ifEmpty { null }
            else -> listOf(text, if (desc.isEmpty()) "" else "($desc)").filter { it.isNotEmpty() }.joinToString(" ")
        }
        val label = if (SemanticsActions.OnClick in c && SemanticsActions.SetText !in c) "[$s]" else s
        return toggle + label + if (SemanticsProperties.Disabled in c) " (disabled)" else ""
    }

    /** Every visible text, window by window, in rows from top to bottom and left to right. */
    private fun screenText(): String = buildString {
        found().filter { visible(it.node) }.groupBy { it.window }.forEach { (w, list) ->
            if (w > 0) append("  -- window ${w + 1} --\n")
            val rows = mutableListOf<MutableList<SemanticsNode>>()
            list.mapNotNull { f -> describe(f.node)?.let { f.node } }.sortedBy { it.boundsInRoot.top }.forEach { n ->
                val row = rows.lastOrNull()
                if (row != null && n.boundsInRoot.center.y < row[0].boundsInRoot.bottom) row += n else rows += mutableListOf(n)
            }
            rows.forEach { row -> append("  ").append(row.sortedBy { it.boundsInRoot.left }.joinToString("   ") { describe(it)!! }).append('\n') }
        }
    }

    // ---- time, and what the screen looks like ----

    /** Lets [ms] pass on the app's clocks (main looper, Compose) and on the wall clock for its threads. */
    private fun pass(ms: Long) {
        var left = ms
        while (left > 0) {
            val d = minOf(left, slice)
            Thread.sleep(d)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(d))
            compose.mainClock.advanceTimeBy(d)
            compose.waitForIdle()
            left -= d
        }
    }

    /** Lets time pass until the screen's text has not changed for a second, at most host.settle ms (5000). */
    private fun settle() {
        val max = System.getProperty("host.settle", "5000").toLong()
        var last = ""
        var same = 0L
        var waited = 0L
        while (waited < max && same < 1000) {
            pass(slice)
            waited += slice
            val now = runCatching { screenText() }.getOrDefault("")
            if (now == last) same += slice else { same = 0; last = now }
        }
    }

    /** The device's document picker: a file to create is target/screens/<its title>; a file to open is the last one created. */
    private var created: File? = null
    private fun pick() {
        val activity = shadowOf(shown)
        while (true) {
            val request = activity.nextStartedActivityForResult?.intent ?: break
            val file = when (request.action) {
                Intent.ACTION_CREATE_DOCUMENT -> File(screens, request.getStringExtra(Intent.EXTRA_TITLE) ?: "document").also { created = it }
                Intent.ACTION_OPEN_DOCUMENT -> created ?: continue
                else -> continue
            }
            println("   the document picker chose ${file.path}")
            activity.receiveResult(request, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file.absoluteFile)))
            settle()
        }
    }

    /** The Intents that the app handed to Android (share, WhatsApp, installer...) since the last look. */
    private fun intents() = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
        .toList()

    /** Android's "install unknown apps" page, opened by the app: the user allows this source there. */
    private fun allow(i: Intent) {
        if (i.action != Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES) return
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setCanRequestPackageInstalls(true)
        println("   the user allowed installs from this source")
    }

    private fun intentText(i: Intent): String = "$i " + i.extras?.let { e ->
        e.keySet().associateWith { k -> @Suppress("DEPRECATION") e.get(k).let { v -> if (v is Intent) intentText(v) else v } }
    }.orEmpty()

    private fun show(n: Int, step: String) {
        if (shown.isFinishing) return println("   (the app has closed)")
        val windows = WindowManagerGlobal.getInstance().windowViews.filter { it.isShown && it.width > 0 }
        if (windows.isEmpty()) return println("   (no window on the screen)")
        print(runCatching { screenText() }.getOrElse { "   (screen text unreadable: $it)\n" })
        val file = File(screens, "%02d-%s.png".format(n, step.lowercase().replace(Regex("[^a-z0-9]+"), "-").trim('-').take(40)))
        val bitmap = Bitmap.createBitmap(windows[0].width, windows[0].height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        for (v in windows) { // the activity's window first, then dialogs and pop-ups, where Android puts them
            val lp = v.layoutParams as? WindowManager.LayoutParams
            if (lp != null && v !== windows[0] && lp.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) {
                canvas.drawColor(Color.argb((lp.dimAmount * 255).toInt(), 0, 0, 0))
            }
            val at = Rect()
            Gravity.apply(lp?.gravity ?: 0, v.width, v.height, Rect(0, 0, bitmap.width, bitmap.height), lp?.x ?: 0, lp?.y ?: 0, at)
            canvas.save()
            canvas.translate(at.left.toFloat(), at.top.toFloat())
            v.draw(canvas)
            canvas.restore()
        }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   screenshot: ${file.path}")
    }

    // ---- the stand-in servers of stubs/ ----

    /** Writes the Maya Connect settings (as the app's settings screen would) before the app reads them. */
    private fun pointSettingsAt(host: String, port: Int) {
        // the app's data folder before the app exists: Robolectric's <package>-dataDir
        val prefs = RuntimeEnvironment.getTempDirectory().createIfNotExists("com.example-dataDir").resolve("shared_prefs").toFile()
        prefs.mkdirs()
        File(prefs, "maya_connect_settings.xml").writeText(
            """<?xml version='1.0' encoding='utf-8' standalone='yes' ?>
              |<map>
              |    <string name="host">$host</string>
              |    <int name="port" value="$port" />
              |</map>
              |""".trimMargin()
        )
        val seen = RuntimeEnvironment.getApplication().getSharedPreferences("maya_connect_settings", Context.MODE_PRIVATE)
        println("host: stand-in servers running (ERP $host:$port); app settings host=${seen.getString("host", "")} port=${seen.getInt("port", 0)}")
    }
}
