/*
 * The start command's host: `mvn -q test-compile exec:exec@app` runs AppLauncher, which boots
 * Robolectric, starts the manifest's launcher activity and reads commands from standard input,
 * printing what comes back. It knows nothing of the app's screens: it reads and drives the
 * semantics tree of every visible window, and answers pickers, process-text and the tile the way
 * the system would.
 */
package com.solsabex.rs

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.service.quicksettings.TileService
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import org.junit.Rule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.Request
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import kotlin.system.exitProcess

object AppLauncher {
    @JvmStatic fun main(args: Array<String>) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false")
        // Robolectric draws real pixels only where its native graphics library exists (x86 here).
        val drawing = System.getProperty("os.arch") in setOf("amd64", "x86_64")
        val session = if (drawing) DrawingAppSession::class.java else AppSession::class.java
        val r = JUnitCore().run(Request.method(session, "session"))
        r.failures.forEach { println("FAILURE: ${it.trace}") }
        exitProcess(if (r.wasSuccessful()) 0 else 1)
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class DrawingAppSession : AppSession()

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
open class AppSession {
    @get:Rule val rule = createEmptyComposeRule()

    private val context get() = ApplicationProvider.getApplicationContext<android.app.Application>()

    private fun resumed(): Activity? {
        var found: Activity? = null
        rule.runOnIdle {
            found = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).lastOrNull()
        }
        return found
    }

    @Suppress("UNCHECKED_CAST")
    private fun windows(): List<View> {
        val wmg = android.view.WindowManagerGlobal.getInstance()
        val views = android.view.WindowManagerGlobal::class.java.getDeclaredField("mViews")
            .apply { isAccessible = true }.get(wmg) as List<View>
        return views.filter { it.isAttachedToWindow && it.windowVisibility == View.VISIBLE }
    }

    private fun composeRoots(v: View): List<ViewRootForTest> = when {
        v is ViewRootForTest -> listOf(v)
        v is ViewGroup -> (0 until v.childCount).flatMap { composeRoots(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun nodes(inWindows: List<View>? = null): List<SemanticsNode> {
        val out = mutableListOf<SemanticsNode>()
        fun walk(n: SemanticsNode) { out += n; n.children.forEach(::walk) }
        rule.runOnIdle { (inWindows ?: windows()).flatMap(::composeRoots).forEach { walk(it.semanticsOwner.rootSemanticsNode) } }
        return out
    }

    // The node whose label is text exactly, else the last whose label contains it.
    private fun nodeWithText(text: String): SemanticsNode {
        val all = nodes()
        return all.firstOrNull { label(it) == text } ?: all.lastOrNull { label(it).contains(text, ignoreCase = true) }
            ?: error("no node with text '$text'")
    }

    private fun label(n: SemanticsNode): String {
        val texts = n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
        return texts.joinToString(" ")
    }

    private fun screen(): String = buildString {
        for (n in nodes()) {
            val text = label(n)
            val edit = n.config.getOrNull(SemanticsProperties.EditableText)
            when {
                edit != null -> appendLine("  [$text = \"$edit\"]")
                text.isBlank() -> {}
                n.config.contains(SemanticsActions.OnClick) -> appendLine("  <$text>")
                else -> appendLine("  $text")
            }
        }
    }

    // The text field whose label is text exactly, else the first whose label contains it.
    private fun field(text: String): SemanticsNode {
        val all = nodes().filter { it.config.contains(SemanticsActions.SetText) }
        return all.firstOrNull { label(it) == text } ?: all.firstOrNull { label(it).contains(text, ignoreCase = true) }
            ?: error("no text field labelled '$text'")
    }

    // A tap where a person would put the finger: on the words themselves when they are part of a
    // longer text (a word in a paragraph), else in the middle of the node. holdMs > 500 is a long press.
    private fun tap(text: String, holdMs: Long = 50) {
        val shown = scrollIntoView(nodeWithText(text))
        // A label that does nothing itself: the finger goes to the switch, checkbox or radio button on its row.
        val hit = if (shown.config.contains(SemanticsActions.OnClick)) shown else toggleBeside(shown) ?: shown
        var bounds = hit.boundsInRoot
        // The text itself may sit inside the merged node (after an icon, above a second text):
        // its own unmerged node gives its layout and where it starts.
        val own = textNodeIn(hit, text)
        val layouts = mutableListOf<androidx.compose.ui.text.TextLayoutResult>()
        own?.config?.getOrNull(SemanticsActions.GetTextLayoutResult)?.action?.let { get -> rule.runOnUiThread { get(layouts) } }
        val layout = layouts.firstOrNull()
        val start = layout?.layoutInput?.text?.text?.indexOf(text, ignoreCase = true) ?: -1
        if (own != null && layout != null && start >= 0 && label(hit) != text) {
            val box = layout.getBoundingBox(start).let { first ->
                val last = layout.getBoundingBox(start + text.length - 1)
                androidx.compose.ui.geometry.Rect(first.left, first.top, last.right, last.bottom)
            }
            bounds = box.translate(own.positionInRoot)
        }
        val view = windows().flatMap(::composeRoots).first { it.semanticsOwner.rootSemanticsNode.id == hit.root().id }.view
        val x = bounds.center.x; val y = bounds.center.y
        rule.runOnUiThread {
            val down = android.os.SystemClock.uptimeMillis()
            val ev = android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0)
            view.dispatchTouchEvent(ev); ev.recycle()
        }
        // Compose times a long press on its own clock, so the hold moves that clock too.
        if (holdMs > 500) { rule.mainClock.advanceTimeBy(holdMs); settle(100) }
        rule.runOnUiThread {
            val down = android.os.SystemClock.uptimeMillis() - holdMs
            val ev = android.view.MotionEvent.obtain(down, down + holdMs, android.view.MotionEvent.ACTION_UP, x, y, 0)
            view.dispatchTouchEvent(ev); ev.recycle()
        }
    }

    // As a person scrolls first: each scrollable container around the node is scrolled until the
    // node lies inside it (a button below the fold, a chip past the end of a row).
    private fun scrollIntoView(node: SemanticsNode): SemanticsNode {
        var n = node.parent
        var current = node
        while (n != null) {
            val scrollBy = n.config.getOrNull(SemanticsActions.ScrollBy)?.action
            if (scrollBy != null) {
                // The node's own extent: boundsInRoot is already clipped to the container.
                val v = n.boundsInRoot
                val b = androidx.compose.ui.geometry.Rect(current.positionInRoot, androidx.compose.ui.geometry.Size(current.size.width.toFloat(), current.size.height.toFloat()))
                val dx = when { b.left < v.left -> b.left - v.left; b.right > v.right -> b.right - v.right; else -> 0f }
                val dy = when { b.top < v.top -> b.top - v.top; b.bottom > v.bottom -> b.bottom - v.bottom; else -> 0f }
                if (dx != 0f || dy != 0f) {
                    rule.runOnUiThread { scrollBy(dx, dy) }
                    settle()
                    current = nodes().firstOrNull { it.id == node.id } ?: return current
                }
            }
            n = n.parent
        }
        return current
    }

    private fun toggleBeside(label: SemanticsNode): SemanticsNode? {
        val row = label.boundsInRoot
        return nodes().filter { n ->
            n.root().id == label.root().id && n.config.contains(SemanticsActions.OnClick) &&
                n.config.getOrNull(SemanticsProperties.Role) in setOf(Role.Switch, Role.Checkbox, Role.RadioButton) &&
                n.boundsInRoot.center.y in row.top..row.bottom
        }.minByOrNull { kotlin.math.abs(it.boundsInRoot.center.x - row.center.x) }
    }

    // The slider nearest below or beside the text gets the value, in the slider's own range.
    private fun slide(text: String, value: Float) {
        val shown = scrollIntoView(nodeWithText(text))
        val at = shown.boundsInRoot
        val slider = nodes().filter {
            it.root().id == shown.root().id && it.config.contains(SemanticsActions.SetProgress) && it.boundsInRoot.center.y >= at.top
        }.minByOrNull { kotlin.math.abs(it.boundsInRoot.center.y - at.center.y) } ?: error("no slider below or beside '$text'")
        val range = slider.config[SemanticsProperties.ProgressBarRangeInfo].range
        require(value in range) { "$value is outside the slider's range $range" }
        val set = scrollIntoView(slider).config[SemanticsActions.SetProgress].action
        rule.runOnUiThread { set?.invoke(value) }
    }

    // The window on top that takes keys: a sheet, dialog or menu over the activity.
    private fun topWindow(): View = windows().let { all ->
        all.lastOrNull { (it.layoutParams as? WindowManager.LayoutParams)?.flags?.and(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0 }
            ?: all.last()
    }

    // One swipe of about a screen on the innermost list or pager, along the axis, in the middle of
    // the top window, through the node's own scroll action: a pager turns one page, a list moves
    // by 80% of its height or width. down and right bring up what lies below and to the right.
    private fun scroll(direction: String) {
        val top = topWindow()
        val vertical = direction == "up" || direction == "down"
        require(vertical || direction == "left" || direction == "right") { "scroll down|up|left|right" }
        val axis = if (vertical) SemanticsProperties.VerticalScrollAxisRange else SemanticsProperties.HorizontalScrollAxisRange
        val lists = nodes(listOf(top)).filter { it.config.contains(axis) }
        val middle = androidx.compose.ui.geometry.Offset(top.width / 2f, top.height / 2f)
        val list = lists.lastOrNull { it.boundsInWindow.contains(middle) } ?: lists.maxByOrNull { it.size.width * it.size.height }
            ?: error("nothing scrolls $direction in the top window (back closes a sheet or dialog)")
        val page = when (direction) {
            "down" -> SemanticsActions.PageDown; "up" -> SemanticsActions.PageUp
            "left" -> SemanticsActions.PageLeft; else -> SemanticsActions.PageRight
        }
        val turn = list.config.getOrNull(page)?.action
        val forward = direction == "down" || direction == "right"
        val by = (if (vertical) list.size.height else list.size.width) * 0.8f * (if (forward) 1 else -1)
        val scrollBy = list.config.getOrNull(SemanticsActions.ScrollBy)?.action
        rule.runOnUiThread {
            when {
                turn != null -> turn()
                vertical -> scrollBy?.invoke(0f, by)
                else -> scrollBy?.invoke(by, 0f)
            }
        }
    }

    // The back key goes to the top window, as the system sends it: a sheet or dialog closes itself,
    // and the activity gets it only when nothing is open above it.
    private fun back() {
        val top = topWindow()
        rule.runOnUiThread {
            val now = android.os.SystemClock.uptimeMillis()
            for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) top.dispatchKeyEvent(KeyEvent(now, now, action, KeyEvent.KEYCODE_BACK, 0))
        }
        resumed()?.takeIf { it.isFinishing }?.let { println("finished: ${it.componentName.className} (on a phone the app closes here)") }
    }

    // Each activity that the app started outside itself since the last look, as the line that
    // stands for it; for a chooser, the intent offered in it.
    private fun reportStarted() {
        while (true) {
            val started = shadowOf(context).nextStartedActivity ?: break
            val own = started.component?.packageName == context.packageName ||
                context.packageManager.resolveActivity(started, 0)?.activityInfo?.packageName == context.packageName
            if (own) continue
            val shown = if (started.action == Intent.ACTION_CHOOSER) started.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java) ?: started else started
            val text = shown.getCharSequenceExtra(Intent.EXTRA_TEXT)?.toString()?.take(300)?.replace("\n", "\\n")
            println("started: ${shown.action} type=${shown.type} data=${shown.data} text=$text")
        }
    }

    // The unmerged node inside hit whose own text contains text and that lays it out.
    private fun textNodeIn(hit: SemanticsNode, text: String): SemanticsNode? {
        val inner = mutableListOf<SemanticsNode>()
        fun walk(n: SemanticsNode) { inner += n; n.children.forEach(::walk) }
        rule.runOnIdle { windows().flatMap(::composeRoots).forEach { walk(it.semanticsOwner.unmergedRootSemanticsNode) } }
        return inner.firstOrNull { n ->
            n.config.contains(SemanticsActions.GetTextLayoutResult) &&
                n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text.contains(text, ignoreCase = true) } &&
                hit.boundsInRoot.contains(n.boundsInRoot.center)
        }
    }

    private fun SemanticsNode.root(): SemanticsNode = parent?.root() ?: this

    private fun settle(ms: Long = 0) {
        val end = System.currentTimeMillis() + ms
        do {
            rule.waitForIdle()
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
        rule.waitForIdle()
    }

    private fun shot(path: String) {
        val views = windows()
        val bmp = Bitmap.createBitmap(views[0].width, views[0].height, Bitmap.Config.ARGB_8888)
        val c = Canvas(bmp)
        for (v in views) {
            val loc = IntArray(2); v.getLocationOnScreen(loc)
            c.save(); c.translate(loc[0].toFloat(), loc[1].toFloat()); v.draw(c); c.restore()
        }
        File(path).apply { parentFile?.mkdirs() }.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved $path")
    }

    // The pending ACTION_OPEN_DOCUMENT / GET_CONTENT request of the resumed activity gets the file.
    private fun pick(path: String) {
        val activity = resumed() ?: error("no activity")
        val file = File(path).absoluteFile
        require(file.isFile) { "no file $file" }
        val request = shadowOf(activity).nextStartedActivityForResult ?: error("no pending file picker")
        rule.runOnUiThread {
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
    }

    private fun processText(text: String) {
        val intent = Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain").putExtra(Intent.EXTRA_PROCESS_TEXT, text)
        val info = context.packageManager.queryIntentActivities(intent, 0).first { it.activityInfo.packageName == context.packageName }
        ActivityScenario.launch<Activity>(intent.setComponent(ComponentName(context, info.activityInfo.name)))
    }

    // Clicks the package's quick-settings tile as the system's panel does: the panel's service gets
    // what the tile asks it to start, sends it, and the started activity comes up.
    private fun tile() {
        val query = Intent(TileService.ACTION_QS_TILE).setPackage(context.packageName)
        val info = context.packageManager.queryIntentServices(query, 0).first().serviceInfo
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(info.name) as Class<TileService>
        val service = Robolectric.buildService(cls).create().get()
        val qs = Class.forName("android.service.quicksettings.IQSService")
        val panel = java.lang.reflect.Proxy.newProxyInstance(qs.classLoader, arrayOf(qs)) { _, method, args ->
            if (method.name == "startActivity") (args[1] as android.app.PendingIntent).send()
            null
        }
        org.robolectric.util.ReflectionHelpers.setField(service, "mService", panel)
        rule.runOnUiThread { service.onClick() }
        val started = shadowOf(context).nextStartedActivity ?: error("the tile started nothing")
        ActivityScenario.launch<Activity>(started)
    }

    @Test fun session() {
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: error("no launcher activity")
        ActivityScenario.launch<Activity>(launch)
        settle(500)
        reportStarted()
        println("READY. commands: screen | click <text> | longpress <text> | type <label>=<text> | scroll down|up|left|right | " +
            "slide <text>=<value> | back | wait <ms> | pick <file> | " +
            "shot <file.png> | process-text <text> | tile | quit")
        val input = System.`in`.bufferedReader()
        while (true) {
            print("> "); System.out.flush()
            val line = input.readLine() ?: break
            val cmd = line.substringBefore(' ').trim(); val arg = line.substringAfter(' ', "").trim()
            try {
                when (cmd) {
                    "" -> {}
                    "screen" -> print(screen())
                    "click" -> { tap(arg); settle(300); println("ok") }
                    "longpress" -> { tap(arg, holdMs = 800); settle(300); println("ok") }
                    "type" -> {
                        val n = field(arg.substringBefore('='))
                        rule.runOnUiThread { n.config.getOrNull(SemanticsActions.SetText)?.action?.invoke(AnnotatedString(arg.substringAfter('='))) }
                        settle(); println("ok")
                    }
                    "back" -> { back(); settle(300); println("ok") }
                    "scroll" -> { scroll(arg); settle(500); println("ok") }
                    "slide" -> { slide(arg.substringBefore('=').trim(), arg.substringAfter('=').trim().toFloat()); settle(300); println("ok") }
                    "wait" -> { settle(arg.toLong()); println("ok") }
                    "pick" -> { pick(arg); settle(500); println("ok") }
                    "shot" -> { settle(); if (this is DrawingAppSession) shot(arg.ifEmpty { "target/screen.png" }) else println("no drawing on this machine") }
                    "process-text" -> { processText(arg); settle(500); println("ok") }
                    "tile" -> { tile(); settle(500); println("ok") }
                    "quit", "exit" -> return
                    else -> println("unknown command: $cmd")
                }
            } catch (t: Throwable) {
                println("ERROR: ${t.message?.lines()?.take(3)?.joinToString(" | ")}")
            }
            reportStarted()
        }
    }
}
