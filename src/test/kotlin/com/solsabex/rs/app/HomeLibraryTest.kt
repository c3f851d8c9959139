/*
 * The Home and Library jobs through MainActivity with the real native core: start, opening a book
 * at its bookmark, the picker import of each format, the sample, starter-catalog and Parallator
 * books, the library filter/sort/search, the book menu, and the notices for a bad file and a
 * failed open. Each test starts from one two-chapter SB JSON book with its bookmark in chapter 2.
 */
package com.solsabex.rs.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToKey
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.solsabex.rs.EngineProvider
import com.solsabex.rs.MainActivity
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * EngineProvider keeps one engine per process, and Robolectric keeps the process between tests
 * while giving each test a fresh filesDir: this reopens the engine over the new directory before
 * the activity starts, then lets the test seed it.
 */
class FreshEngineRule(private val seed: (Context) -> Unit = {}) : ExternalResource() {
    // Each test first reopens the engine, so EngineProvider.get returns the one over this test's
    // filesDir. Only then does it seed.
    override fun before() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        EngineProvider.reload(context)
        seed(context)
    }
}

/**
 * The RuleChain wraps the activity rule in FreshEngineRule, so the book is imported and bookmarked
 * before MainActivity starts.
 */
@RunWith(RobolectricTestRunner::class)
class HomeLibraryTest {
    /**
     * Set by the seed lambda before each test's activity launches. aBookThatCannotOpenShowsANotice
     * reads it to delete that book.
     */
    private var bookId = 0L
    private val composeRule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(FreshEngineRule { context ->
        val engine = EngineProvider.get(context)
        // Imports HARBOR_SB under the en→uk pair and keeps its id.
        bookId = engine.importBookBytes("harbor.sb", HARBOR_SB.toByteArray(), "en", "uk").id
        // listToc(bookId)[1] is the second entry, the "Departure" chapter. The bookmark therefore
        // lands there, and the open tests wait for its "Rain tapped softly…" paragraph.
        engine.saveProgress(bookId, engine.listToc(bookId)[1].path, 1u, 0, 5uL, 0u, false)
    }).around(composeRule)

    private val context get() = ApplicationProvider.getApplicationContext<Context>()

    /**
     * Matches substrings, so "All books (" finds the header whatever the count.
     */
    private fun waitForText(text: String) = composeRule.waitUntil(15_000) {
        composeRule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * The first node with scroll-to-key is the Home list. Keys such as "home_import_card" bring a
     * lazily composed item into view, so it can be found by text.
     */
    private fun scrollHomeTo(key: String) =
        composeRule.onAllNodes(hasScrollToKeyAction()).onFirst().performScrollToKey(key)

    /** Answers the open-document request the click just made with a file the test wrote. */
    private fun pickFile(name: String, bytes: ByteArray) {
        val file = File(context.cacheDir, name).apply { writeBytes(bytes) }
        val activity = shadowOf(composeRule.activity)
        val request = activity.nextStartedActivityForResult
        // This checks that the click asked for an open-document pick before the test answers it.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
        activity.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    @Test
    fun startShowsHomeWithLibraryStatsAndStarterDictionary() {
        waitForText("Harbor Tales")
        composeRule.onNodeWithText("Continue Reading").assertExists()
        scrollHomeTo("home_vocab_card")
        composeRule.onNodeWithText("Vocabulary & Flashcards").assertExists()
        // The seed adds no cards, so the vocabulary card shows zeros.
        composeRule.onNodeWithText("0 cards · 0 due for review").assertExists()
        // The engine creates its database in this test's filesDir.
        assertTrue(File(context.filesDir, "solsabex.db").exists())
        // The starter en→uk dictionary is present on a fresh engine without any import.
        assertTrue(EngineProvider.get(context).countOfflineDictionaryEntries("en", "uk") > 0uL)
    }

    @Test
    fun openingABookFromHomeResumesAtItsBookmark() {
        waitForText("Harbor Tales")
        composeRule.onNodeWithText("Harbor Tales").performClick()
        waitForText("Rain tapped softly on the window.")
    }

    @Test
    fun importThroughThePickerReadsEachFormat() {
        val files = listOf(
            Triple("pier.sb", SB_PIER.toByteArray(), "Gulls circled over the old pier."),
            Triple("lantern.epub", epub(), "The lantern burned all night."),
            Triple("orchard.fb2", FB2.toByteArray(), "Apples ripened in the quiet orchard."),
            Triple("notes.txt", "Snow covered the mountain road.\n\nThe bus arrived late.".toByteArray(), "Snow covered the mountain road."),
            Triple("film.srt", SRT.toByteArray(), "Where are you going?"),
        )
        // Each format goes through the same steps: Home, the Import card, the picker, and then the
        // reader opens on the file's first paragraph.
        for ((name, bytes, firstParagraph) in files) {
            waitForText("All books (")
            scrollHomeTo("home_import_card")
            composeRule.onNodeWithText("Import").performClick()
            pickFile(name, bytes)
            waitForText(firstParagraph)
            // The reader is open now; a new activity starts again from Home.
            composeRule.activityRule.scenario.recreate()
        }
        // 6 books: the seeded Harbor Tales plus the five imported files.
        assertEquals(6, EngineProvider.get(context).listBooks().size)
    }

    @Test
    fun sampleBookOpensInTheReader() {
        waitForText("Harbor Tales")
        scrollHomeTo("home_import_card")
        composeRule.onNodeWithText("Load Sample").performClick()
        waitForText("The starlight illuminated the quiet harbor.")
    }

    @Test
    fun starterCatalogBookOpensInTheReader() {
        waitForText("Harbor Tales")
        scrollHomeTo("home_catalog_section")
        // Several catalog entries have a Load button; the first one's book opens on the beacon
        // sentence.
        composeRule.onAllNodesWithText("Load").onFirst().performClick()
        waitForText("A distant beacon guided the ship home through the mist.")
    }

    @Test
    fun parallatorCreatesAParallelBook() {
        composeRule.onNodeWithText("Library").performClick()
        composeRule.onNodeWithContentDescription("Create parallel bilingual book").performClick()
        // Each field is scrolled into view before typing, because the form is taller than the
        // screen.
        fun type(label: String, text: String) =
            composeRule.onNode(hasSetTextAction() and hasText(label)).performScrollTo().performTextInput(text)
        type("Book Title", "River Notes")
        // Each line is one paragraph. The English and Ukrainian lines pair up in order, giving two
        // parallel paragraphs.
        type("English Text (Paragraphs)", "The river was wide.\nBoats drifted slowly.")
        type("Ukrainian Text (Translations)", "Річка була широка.\nЧовни повільно пливли.")
        composeRule.onNodeWithText("Create Library Book").performScrollTo().performClick()
        waitForText("Boats drifted slowly.")
        // The created book must be stored as parallel under its typed title.
        assertTrue(EngineProvider.get(context).listBooks().any { it.title == "River Notes" && it.isParallel })
    }

    @Test
    fun libraryFiltersSortsSearchesAndOpensAHit() {
        composeRule.onNodeWithText("Library").performClick()
        waitForText("Harbor Tales")
        // The bookmark leaves the book unfinished, so the Finished filter hides it.
        composeRule.onNodeWithText("Finished").performClick()
        composeRule.onAllNodesWithText("Harbor Tales").assertCountEquals(0)
        composeRule.onNodeWithText("Parallel").performClick()
        // The seeded book counts as parallel, so this filter shows it once.
        composeRule.onAllNodesWithText("Harbor Tales").assertCountEquals(1)
        composeRule.onNodeWithText("Recent").performClick()
        // The sort menu opens from "Recent"; after choosing, the chosen label stays shown.
        composeRule.onNodeWithText("Title A–Z").performClick()
        composeRule.onNodeWithText("Title A–Z").assertExists()

        composeRule.onNodeWithContentDescription("Search library").performClick()
        // With the search field open, it is the only node that accepts text.
        composeRule.onNode(hasSetTextAction()).performTextInput("sailors")
        // "sailors" occurs in one paragraph only, the first one of chapter 2.
        waitForText("Text matches (1)")
        // Opening the hit shows chapter 2, whose next paragraph the test waits for.
        composeRule.onNodeWithText("The sailors left the pier at dawn.").performClick()
        waitForText("Rain tapped softly on the window.")
    }

    @Test
    fun bookMenuConfiguresExportsAndDeletes() {
        composeRule.onNodeWithText("Library").performClick()
        waitForText("Harbor Tales")
        composeRule.onNodeWithContentDescription("Book menu").performClick()
        composeRule.onNodeWithText("Configure").performClick()
        // The Configure dialog's title field starts filled with the current title, so it is found
        // by that text.
        composeRule.onNode(hasSetTextAction() and hasText("Harbor Tales")).performTextReplacement("Harbor Stories")
        composeRule.onNodeWithText("Save").performClick()
        waitForText("Harbor Stories")

        composeRule.onNodeWithContentDescription("Book menu").performClick()
        composeRule.onNodeWithText("Export").performClick()
        val activity = shadowOf(composeRule.activity)
        // The chooser is started from a task posted to the main looper by the export's IO work.
        composeRule.waitUntil(15_000) {
            shadowOf(Looper.getMainLooper()).idle()
            activity.peekNextStartedActivity() != null
        }
        val chooser = activity.nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The shared text carries the renamed title, so the export reads the saved configuration.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Harbor Stories"))

        composeRule.onNodeWithContentDescription("Book menu").performClick()
        composeRule.onNodeWithText("Delete").performClick()
        // The confirmation dialog is open, and its "Delete" button is now the only node with that
        // text.
        composeRule.onNodeWithText("Delete Book").assertExists()
        composeRule.onNodeWithText("Delete").performClick()
        // The seeded book was the only one, so the library is empty after deleting it.
        waitForText("Your SolsaBex library is empty")
    }

    @Test
    fun aBadFileShowsImportFailed() {
        waitForText("Harbor Tales")
        scrollHomeTo("home_import_card")
        composeRule.onNodeWithText("Import").performClick()
        // Truncated JSON that cannot be parsed as an SB book.
        pickFile("broken.sb", "{ \"name\": ".toByteArray())
        waitForText("Import failed")
    }

    @Test
    fun aBookThatCannotOpenShowsANotice() {
        waitForText("Harbor Tales")
        // Home still lists the book it loaded, but the engine no longer has it, so opening it
        // fails.
        EngineProvider.get(context).deleteBook(bookId)
        composeRule.onNodeWithText("Harbor Tales").performClick()
        waitForText("Cannot open book")
    }

    /**
     * Builds a minimal EPUB in memory: mimetype, container.xml pointing to the OPF, and an OPF
     * whose spine lists the one chapter.
     */
    private fun epub(): ByteArray {
        val out = ByteArrayOutputStream()
        // use closes the zip, which writes its central directory before the bytes are read out.
        ZipOutputStream(out).use { zip ->
            fun put(name: String, text: String) {
                zip.putNextEntry(ZipEntry(name))
                zip.write(text.toByteArray())
                zip.closeEntry()
            }
            put("mimetype", "application/epub+zip")
            put("META-INF/container.xml", EPUB_CONTAINER)
            put("OEBPS/content.opf", EPUB_OPF)
            put("OEBPS/ch1.xhtml", EPUB_CH1)
        }
        return out.toByteArray()
    }

    private companion object {
        /**
         * Two chapters: "Arrival" with one paragraph and "Departure" with two. Each paragraph has
         * "en" text and a translation under "ru".
         */
        const val HARBOR_SB = """{"name":"Harbor Tales","author":"Test Author","direction":"en-uk","chapters":[
{"chapterName":"Arrival","paragraphs":[{"en":"The beacon guided the ship.","ru":"Маяк вів корабель."}]},
{"chapterName":"Departure","paragraphs":[{"en":"The sailors left the pier at dawn.","ru":"Моряки покинули причал на світанку."},
{"en":"Rain tapped softly on the window.","ru":"Дощ тихо стукав у вікно."}]}]}"""
        /**
         * One paragraph with English text only and no translation.
         */
        const val SB_PIER = """{"name":"Pier","author":"A","direction":"en-uk","chapters":[{"chapterName":"One","paragraphs":[{"en":"Gulls circled over the old pier."}]}]}"""
        /**
         * An FB2 book whose body section starts with the title paragraph "Autumn". The import test
         * waits for the orchard sentence that follows it.
         */
        const val FB2 = """<?xml version="1.0" encoding="UTF-8"?>
<FictionBook xmlns="http://www.gribuser.ru/xml/fictionbook/2.0"><description><title-info>
<author><first-name>Ann</first-name><last-name>Field</last-name></author><book-title>Orchard</book-title><lang>en</lang>
</title-info></description><body><section><title><p>Autumn</p></title>
<p>Apples ripened in the quiet orchard.</p><p>The farmer smiled.</p></section></body></FictionBook>"""
        /**
         * Two subtitle cues; the text of the first cue is what the reader is expected to show
         * first.
         */
        const val SRT = "1\n00:00:01,000 --> 00:00:03,000\nWhere are you going?\n\n2\n00:00:04,000 --> 00:00:06,000\nHome, before the rain.\n"
        const val EPUB_CONTAINER = """<?xml version="1.0"?>
<container version="1.0" xmlns="urn:oasis:names:tc:opendocument:xmlns:container"><rootfiles>
<rootfile full-path="OEBPS/content.opf" media-type="application/oebps-package+xml"/></rootfiles></container>"""
        const val EPUB_OPF = """<?xml version="1.0" encoding="UTF-8"?>
<package xmlns="http://www.idpf.org/2007/opf" version="3.0" unique-identifier="id">
<metadata xmlns:dc="http://purl.org/dc/elements/1.1/"><dc:identifier id="id">lantern</dc:identifier>
<dc:title>Lantern</dc:title><dc:creator>B. Light</dc:creator><dc:language>en</dc:language></metadata>
<manifest><item id="ch1" href="ch1.xhtml" media-type="application/xhtml+xml"/></manifest>
<spine><itemref idref="ch1"/></spine></package>"""
        const val EPUB_CH1 = """<?xml version="1.0" encoding="UTF-8"?>
<html xmlns="http://www.w3.org/1999/xhtml"><head><title>Night</title></head><body>
<h1>Night</h1><p>The lantern burned all night.</p><p>Morning came slowly.</p></body></html>"""
    }
}
