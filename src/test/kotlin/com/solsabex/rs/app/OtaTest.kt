/*
 * The OTA update flow through MainActivity against the stand-in OTA server (stubs/provider_server.py,
 * started by each test with a release file the test writes): the check shows the dialog, the download
 * reaches "ready to install", install starts the installer (after the install permission is granted
 * and re-checked on resume), plus a checksum mismatch and an invalid manifest.
 */
package com.solsabex.rs.app

import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ApplicationProvider
import com.solsabex.rs.MainActivity
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class OtaTest {
    private val context: Context get() = ApplicationProvider.getApplicationContext()

    @get:Rule(order = 0)
    val freshEngine = FreshEngineRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    private var server: Process? = null
    private val release by lazy { File(context.cacheDir, "release.apk").apply { writeBytes(ByteArray(100_000) { (it % 251).toByte() }) } }

    @After
    fun stopServer() {
        server?.destroy()
    }

    // Starts the stand-in serving the release file as versionCode; returns its base URL.
    private fun startServer(versionCode: Int): String {
        val port = ServerSocket(0).use { it.localPort }
        val process = ProcessBuilder(
            "python3", File("stubs/provider_server.py").absolutePath, "--port", "$port",
            "--release-apk", release.absolutePath, "--version-code", "$versionCode",
        ).redirectError(ProcessBuilder.Redirect.DISCARD).start()
        server = process
        process.inputStream.bufferedReader().readLine() // its banner: it is listening
        return "http://127.0.0.1:$port"
    }

    private fun waitForText(text: String, substring: Boolean = false) =
        compose.waitUntil(20_000) { compose.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }

    private fun click(text: String) = compose.onNode(hasText(text) and hasClickAction()).performClick()

    // Settings' "Check for Updates" with the OTA server URL typed in.
    private fun checkForUpdates(baseUrl: String) {
        click("Settings")
        compose.onNode(hasSetTextAction() and hasText("OTA server URL")).performScrollTo().performTextReplacement(baseUrl)
        compose.onNode(hasText("Check for Updates") and hasClickAction()).performScrollTo().performClick()
    }

    @Test
    fun checkShowsTheUpdateDialog() {
        checkForUpdates(startServer(2))
        waitForText("Доступне оновлення v2.0")
        waitForText("Версія 2.0 (build 2) • 0.1 MB")
    }

    @Test
    fun downloadReachesReadyToInstall() {
        checkForUpdates(startServer(2))
        waitForText("Доступне оновлення v2.0")
        click("Завантажити")
        waitForText("Пакет готовий до встановлення")
        assertArrayEquals(release.readBytes(), File(context.cacheDir, "ota/solsabex-2.0-2.apk").readBytes())
    }

    @Test
    fun installAsksForThePermissionThenStartsTheInstaller() {
        checkForUpdates(startServer(2))
        waitForText("Доступне оновлення v2.0")
        click("Завантажити")
        waitForText("Дозволити встановлення")
        click("Дозволити встановлення")
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(compose.activity).nextStartedActivity.action)

        // The user allows it in Android's settings and comes back.
        shadowOf(context.packageManager).setCanRequestPackageInstalls(true)
        compose.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        compose.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        waitForText("Встановити")
        click("Встановити")
        val install = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("content://com.solsabex.rs.fileprovider/ota/solsabex-2.0-2.apk", install.data.toString())
    }

    @Test
    fun aChecksumMismatchShowsTheError() {
        checkForUpdates(startServer(2))
        waitForText("Доступне оновлення v2.0")
        release.appendBytes(byteArrayOf(1, 2, 3)) // the file changes after the manifest gave its sha256
        click("Завантажити")
        waitForText("Помилка оновлення")
        waitForText("APK checksum mismatch", substring = true)
    }

    @Test
    fun anInvalidManifestShowsTheError() {
        checkForUpdates(startServer(0))
        waitForText("Update check error: Invalid OTA manifest received from server")
        waitForText("Помилка оновлення")
    }
}
