/*
 * The Dictionary and Settings tabs through MainActivity with the real native core: one test a job
 * (cards, review, known words, stats, export, speech, saving settings, importing a dictionary), the
 * failure notices of a card that can't be saved, a bad dictionary file and an export that fails, and
 * an engine that fails to reopen. Each test starts on a fresh engine over its own filesDir,
 * holding two cards, one word being learnt and a book read for 90 s.
 */
package com.solsabex.rs.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.speech.tts.TextToSpeech
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.solsabex.rs.EngineProvider
import com.solsabex.rs.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowTextToSpeech
import uniffi.solsabex_core.FfiWordStatus
import java.io.File

/**
 * Under Robolectric, each test starts MainActivity on the data the order-0 rule seeded. The fixed
 * qualifiers set a 411×891 dp xhdpi screen for every test.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class DictionarySettingsTest {
    /**
     * Read through a getter, so each use fetches the application context of the test that is
     * running.
     */
    private val context: Context get() = ApplicationProvider.getApplicationContext()

    // EngineProvider keeps one engine per process, so each test reopens it over its own filesDir
    // and fills it before MainActivity starts.
    @get:Rule(order = 0)
    val engineWithData = FreshEngineRule { context ->
        val engine = EngineProvider.get(context)
        // The two seeded cards are what make the Dictionary tab show "Cards (2)" and "Review (2)".
        // Only harbor has a transcription, which the CSV export test looks for in its quoted row.
        engine.saveWordCard("harbor", "гавань", "ˈhɑːrbər", null, "en", "uk", null)
        engine.saveWordCard("beacon", "маяк", null, null, "en", "uk", null)
        // mist has no card, so the Known list counts 3: mist plus the two carded words.
        engine.markWordStatus("mist", "en", FfiWordStatus.LEARNING)
        // The title inside SB_BOOK, "Tide Notes", is what the stats test expects as the per-book
        // entry.
        val book = engine.importBookBytes("tide.sb", SB_BOOK.toByteArray(), "en", "uk")
        val chapter = engine.openChapter(book.id, null)
        // The 90uL and 12u are what the stats test reads back: 90 s is shown as "1m 30s", and 12
        // words read appear both globally and for the book.
        engine.saveProgress(book.id, chapter.chapterPath, 0u, 0, 90uL, 12u, false)
    }

    /**
     * Order 1 runs inside the order-0 rule, so MainActivity launches only after the engine has
     * been reopened and seeded.
     */
    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Polls up to 15 s until at least one node matches; if none ever does, waitUntil throws and
     * the test fails.
     */
    private fun waitFor(matcher: SemanticsMatcher) =
        compose.waitUntil(15_000) { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    /**
     * With substring false the node's text must equal text exactly, so "Known" does not match
     * "Known (3)".
     */
    private fun waitForText(text: String, substring: Boolean = false) = waitFor(hasText(text, substring))

    /**
     * Waits until no node has exactly this text, for example after a search filters a row out or a
     * dialog closes.
     */
    private fun waitForNo(text: String) =
        compose.waitUntil(15_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty() }

    /**
     * Adding hasClickAction skips non-clickable nodes with the same text. onNode still fails if
     * zero or several clickable nodes match.
     */
    private fun click(text: String) = compose.onNode(hasText(text) and hasClickAction()).performClick()

    /**
     * Finds a text field by its label or current text. After performTextReplacement the label
     * still matches.
     */
    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))

    // Settings is one long scrolling column.
    private fun settingsClick(text: String) =
        compose.onNode(hasText(text) and hasClickAction()).performScrollTo().performClick()

    /**
     * Waiting for "Cards (2)" means the tab has loaded both seeded cards before a test acts on it.
     */
    private fun openDictionary() {
        click("Dictionary")
        waitForText("Cards (2)")
    }

    // Answers the pending file picker with file, as the system picker would.
    private fun pick(file: File) {
        val activity = compose.activity
        // Takes the request the last click started, which also removes it from the shadow's queue.
        val request = shadowOf(activity).nextStartedActivityForResult
        // receiveResult delivers the result into the activity's result handling, so it is run on
        // the UI thread.
        compose.runOnUiThread {
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
    }

    @Test
    fun cardsAddWithAutoTranslateSearchEditDelete() {
        openDictionary()
        compose.onNode(hasContentDescription("Add Word")).performClick()
        field("Word in English").performTextInput("pier")
        click("Translate")
        // Waits until the translation field is filled with "причал" from the engine's translation
        // of "pier".
        waitFor(hasSetTextAction() and hasText("причал"))
        click("Save")
        // The new card makes three.
        waitForText("Cards (3)")

        // "pie" still matches pier but not harbor or beacon, so harbor's row disappears.
        field("Search dictionary").performTextInput("pie")
        waitForNo("harbor")
        click("pier")
        waitForText("Edit Word")
        field("Translation in Serbian").performTextReplacement("пристань")
        click("Save")
        waitForText("пристань")

        // Deleting the edited card brings the count back to the two seeded cards.
        click("Delete")
        waitForText("Cards (2)")
    }

    @Test
    fun aCardThatCannotBeSavedShowsItsError() {
        openDictionary()
        // This closes the shared engine that the open Dictionary screen also holds, so the save
        // call fails.
        EngineProvider.get(context).close()
        compose.onNode(hasContentDescription("Add Word")).performClick()
        field("Word in English").performTextInput("pier")
        field("Translation in Serbian").performTextInput("причал")
        click("Save")
        // The notice starts with this prefix and continues with the engine's error text, so only a
        // substring is matched.
        waitForText("Save card failed: ", substring = true)
    }

    @Test
    fun reviewShowsTheNextDueCard() {
        openDictionary()
        // Both seeded cards are due. harbor is shown first and beacon second, and after two
        // answers nothing is left.
        click("Review (2)")
        waitForText("harbor")
        click("I Know It")
        waitForText("beacon")
        click("Need More Practice")
        waitForText("All caught up!")
    }

    @Test
    fun knownWordsChangeStatus() {
        openDictionary()
        click("Known (3)") // mist, and the two carded words
        // hasAnySibling ties the status text to mist's own row rather than to any row.
        waitFor(hasText("Status: LEARNING") and hasAnySibling(hasText("mist")))
        // The exact text "Known" picks the button in mist's row and not the "Known (3)" tab.
        compose.onNode(hasText("Known") and hasClickAction() and hasAnySibling(hasText("mist"))).performClick()
        waitFor(hasText("Status: KNOWN") and hasAnySibling(hasText("mist")))
    }

    @Test
    fun statsShowGlobalAndPerBook() {
        openDictionary()
        click("Stats")
        waitForText("Books: 1 (Finished: 0)")
        compose.onNodeWithText("Vocabulary Cards: 2 (Due: 2)").assertExists()
        compose.onNodeWithText("Tide Notes").assertExists()
        // Two nodes each: one for the global totals and one for Tide Notes, because it is the only
        // book.
        assertEquals(2, compose.onAllNodes(hasText("Words Read: 12")).fetchSemanticsNodes().size)
        assertEquals(2, compose.onAllNodes(hasText("Reading Time: 1m 30s")).fetchSemanticsNodes().size)
    }

    @Test
    fun exportPreviewsThenShares() {
        openDictionary()
        click("CSV")
        waitForText("Export preview")
        waitForText("\"harbor\",\"гавань\",\"ˈhɑːrbər\"", substring = true)
        // The share chooser has already started by the time the preview shows, so it can be taken
        // without waiting.
        val chooser = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The shared CSV begins with its header row.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("word,translation,transcription"))
        click("Close")
        waitForNo("Export preview")
    }

    @Test
    fun speakAWord() {
        openDictionary()
        compose.onNode(hasContentDescription("Play audio") and hasAnyAncestor(hasText("harbor"))).performClick()
        // This is the TextToSpeech instance the app created; its shadow records the last text
        // spoken.
        val tts: TextToSpeech = ShadowTextToSpeech.getLastTextToSpeechInstance()
        assertEquals("harbor", shadowOf(tts).lastSpokenText)
    }

    @Test
    fun settingsSaveReloadsTheEngineWithTheNewKey() {
        click("Settings")
        field("DeepL API key").performScrollTo().performTextInput("deepl-test-key")
        settingsClick("Save Settings")
        waitForText("Settings saved and engine reloaded.")
        // After the reload, the deepl_byok provider reports zero calls and zero failures.
        waitForText("deepl_byok: avg 0 ms | failures: 0")
    }

    @Test
    fun anEngineThatFailsToReopenIsOpenedAgainOnTheNextGet() {
        // The database file sits in this test's own filesDir.
        val db = File(context.filesDir, "solsabex.db")
        db.delete()
        db.mkdir() // the database can't be opened over a directory
        // The reload fails because the path is a directory.
        assertTrue(runCatching { EngineProvider.reload(context) }.isFailure)
        db.delete()
        // The failed reload must not leave get stuck. It opens a new empty database, so the seeded
        // cards from the deleted file are gone.
        assertEquals(0, EngineProvider.get(context).listWordCards("en", 10u).size)
    }

    @Test
    fun importAnOfflineDictionary() {
        // Two tab-separated lines give two entries.
        val file = File(context.cacheDir, "sea.tsv").apply { writeText("lantern\tліхтар\nwave\tхвиля\n") }
        click("Settings")
        waitForText("Entries for en -> uk: 27")
        settingsClick("Import Dictionary (CSV/JSON)")
        pick(file)
        waitForText("Imported 2 dictionary entries.")
        // 27 starter entries plus the 2 imported entries make 29.
        waitForText("Entries for en -> uk: 29")
    }

    @Test
    fun aBadDictionaryFileShowsItsError() {
        val file = File(context.cacheDir, "notes.txt").apply { writeText("just some words") }
        click("Settings")
        settingsClick("Import Dictionary (CSV/JSON)")
        pick(file)
        waitForText("Dictionary import failed: ", substring = true)
        // The engine's message names the formats it accepts.
        waitForText("the dictionary is not TSV, CSV or JSON", substring = true)
    }

    @Test
    fun aFailingExportShowsItsError() {
        openDictionary()
        // The engine the activity holds is closed under it, so every call on it fails.
        EngineProvider.get(context).close()
        // Any export format fails the same way on a closed engine.
        click("TXT")
        waitForText("Export failed: ", substring = true)
    }

    private companion object {
        /**
         * Each paragraph holds the text under the keys "en" and "ru".
         */
        const val SB_BOOK = """{"name": "Tide Notes", "author": "Test", "direction": "en-uk", "chapters": [
            {"chapterName": "One", "paragraphs": [{"en": "The harbor was quiet.", "ru": "Гавань була тиха."}]}]}"""
    }
}
