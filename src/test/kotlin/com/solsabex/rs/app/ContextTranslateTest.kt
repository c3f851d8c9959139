/*
 * Translating selected text from another app, as the manifest declares it: ContextTranslateActivity
 * started by PROCESS_TEXT translates a word through the engine's starter en→uk dictionary and saves
 * it as a card; a save that fails shows its error; the quick-settings tile starts the activity,
 * which without text shows "No text selected.".
 */
package com.solsabex.rs.app

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.solsabex.rs.ContextTranslateActivity
import com.solsabex.rs.EngineProvider
import com.solsabex.rs.TranslateTileService
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class ContextTranslateTest {
    private val composeRule = createEmptyComposeRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(FreshEngineRule()).around(composeRule)

    private val context get() = ApplicationProvider.getApplicationContext<Context>()

    private fun waitForText(text: String) = composeRule.waitUntil(15_000) {
        composeRule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    private fun launchWith(text: String?) = ActivityScenario.launch<ContextTranslateActivity>(
        Intent(context, ContextTranslateActivity::class.java).setAction(Intent.ACTION_PROCESS_TEXT)
            .setType("text/plain").apply { if (text != null) putExtra(Intent.EXTRA_PROCESS_TEXT, text) },
    )

    @Test
    fun processTextTranslatesAWordAndSavesACard() {
        launchWith("harbor").use {
            waitForText("гавань")
            composeRule.onNodeWithText("Save Card").performClick()
            waitForText("Saved")
            assertTrue(EngineProvider.get(context).listWordCards("en", 10u).any { it.word == "harbor" })
        }
    }

    @Test
    fun aFailedSaveShowsItsError() {
        launchWith("beacon").use {
            waitForText("маяк")
            // Saving settings in the app reloads the engine, which closes the one this card holds.
            EngineProvider.reload(context)
            composeRule.onNodeWithText("Save Card").performClick()
            waitForText("destroyed")
        }
    }

    @Test
    fun theTileStartsTheTranslatorWhichHasNoText() {
        // On API 34+ the tile hands a PendingIntent to the system's quick-settings service.
        val sent = mutableListOf<PendingIntent>()
        val qsService = Class.forName("android.service.quicksettings.IQSService")
        val fakeQs = Proxy.newProxyInstance(qsService.classLoader, arrayOf(qsService)) { _, method, args ->
            if (method.name == "startActivity") sent += args[1] as PendingIntent
            null
        }
        val tile = Robolectric.setupService(TranslateTileService::class.java)
        ReflectionHelpers.setField(tile, "mService", fakeQs)
        tile.onClick()

        val intent = shadowOf(sent.single()).savedIntent
        assertEquals(ContextTranslateActivity::class.java.name, intent.component?.className)
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        sent.single().send()
        val started = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity
        assertEquals(ContextTranslateActivity::class.java.name, started.component?.className)
        ActivityScenario.launch<ContextTranslateActivity>(started).use {
            waitForText("No text selected.")
        }
    }
}
