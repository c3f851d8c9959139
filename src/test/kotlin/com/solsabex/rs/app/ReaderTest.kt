/*
 * The Reader jobs through MainActivity with the real native core: reading in scroll and page mode
 * with the bookmark restored, chapter navigation, display settings, word and paragraph
 * translation, explain, cards and known words, highlights, translation edits, search, top unknown
 * words and read-aloud, plus the failure notices and the query a translator switch takes. Each
 * test imports one three-chapter SB2 book (a long chapter, a short one and an image-only one) into
 * a fresh engine and opens it from Home.
 * Words come from the offline dictionary the engine seeds; paragraphs, sentences and explanations
 * from the stubs/ stand-in server, which each test starts and names in the settings.
 */
package com.solsabex.rs.app

import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.util.Base64
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.filter
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso
import com.solsabex.rs.AppSettings
import com.solsabex.rs.EngineProvider
import com.solsabex.rs.MainActivity
import com.solsabex.rs.SettingsStore
import com.solsabex.rs.ui.ReaderFontFamily
import com.solsabex.rs.ui.ReaderPreferencesStore
import com.solsabex.rs.ui.ReaderThemeMode
import java.io.ByteArrayOutputStream
import java.net.ServerSocket
import java.net.Socket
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
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowTextToSpeech
import uniffi.solsabex_core.FfiWordStatus

/**
 * Each test starts with the book already in the engine. bookId is filled in by the rule's
 * before(), which runs before the activity launches, and the tests use it to query the engine
 * directly.
 */
@RunWith(RobolectricTestRunner::class)
class ReaderTest {
    private var bookId = 0L
    /**
     * Destroyed in after(). The test that checks an unanswered paragraph translation also destroys
     * it midway.
     */
    private lateinit var stub: Process
    private val composeRule = createAndroidComposeRule<MainActivity>()

    /**
     * Starts the stand-in server, saves settings that point the engine at it (with an OpenAI key for
     * its LLM), reopens the engine over this test's fresh filesDir and imports the book, all before
     * the activity starts.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        // The order matters. The server must accept connections before its URL is saved, and the
        // settings must be saved before the engine reloads. The book is imported into that
        // reloaded engine, so bookId belongs to the engine the activity will see.
        override fun before() {
            // The free port is only borrowed here: the socket is closed at once and the port
            // number is passed to the server.
            val port = ServerSocket(0).use { it.localPort }
            // stderr is merged into stdout and all of it is discarded, so the test never has to
            // read the server's output.
            stub = ProcessBuilder("python3", "stubs/provider_server.py", "--port", "$port").redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
            // Polls every 50 ms until a TCP connect succeeds.
            while (runCatching { Socket("127.0.0.1", port).close() }.isFailure) Thread.sleep(50)
            SettingsStore(context).save(AppSettings(localServerUrl = "http://127.0.0.1:$port", openaiKey = "stub-key"))
            EngineProvider.reload(context)
            // The book's own direction is "en-uk", which matches the languages passed here.
            bookId = EngineProvider.get(context).importBookBytes("harbor.sb2", bookBytes(), "en", "uk").id
        }

        // It runs as the outer rule, so it runs after the compose rule has torn the activity down.
        override fun after() {
            stub.destroy()
        }
    }).around(composeRule)

    /**
     * Both are getters rather than stored values. Each use asks again, so tests always reach the
     * engine that before() reloaded.
     */
    private val context get() = ApplicationProvider.getApplicationContext<Context>()
    private val engine get() = EngineProvider.get(context)

    /**
     * Matches on substrings, so waitFor("Page ") also accepts a counter such as "Page 2 / 5".
     */
    private fun waitFor(text: String) = eventually {
        composeRule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    private fun waitForDescription(description: String) = eventually {
        composeRule.onAllNodesWithContentDescription(description).fetchSemanticsNodes().isNotEmpty()
    }

    /*
     * Clicks go through the semantics action rather than a touch: sheets and dialogs may lay a
     * button out below Robolectric's small screen, and a touch leaves a ripple it never lays out.
     */
    private fun tap(description: String) = composeRule.onNodeWithContentDescription(description).performSemanticsAction(SemanticsActions.OnClick)

    /**
     * onNodeWithText fails when more than one node carries the text. Where a label can repeat, the
     * tests use onAllNodes…onFirst instead.
     */
    private fun press(text: String) = composeRule.onNodeWithText(text).performSemanticsAction(SemanticsActions.OnClick)

    /** Opens the book from Home's Continue Reading, as a user does. */
    private fun openBook(firstText: String = P0) {
        // Home's list is scrolled to the top so the Continue Reading entry is composed before it
        // is pressed. The wait then checks that the reader opened at firstText, which is the
        // bookmarked paragraph when one was saved.
        waitFor(TITLE)
        verticalList().performScrollToIndex(0)
        press(TITLE)
        waitFor(firstText)
    }

    /**
     * Finds whichever vertical lazy list the screen shows first: Home's list before a book is
     * opened, the paragraph list inside the reader.
     */
    private fun verticalList() = composeRule.onAllNodes(
        hasScrollToIndexAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange),
    ).onFirst()

    private fun paragraph(text: String): SemanticsNodeInteraction = composeRule.onNodeWithText(text)

    /**
     * Taps the paragraph's word link with this index. Robolectric lays text out without glyph
     * bounds, so the link is clicked through its semantics action rather than a touch.
     */
    private fun tapWord(text: String, wordIndex: Int) =
        paragraph(text).onChildren().filter(SemanticsMatcher.keyNotDefined(SemanticsProperties.ContentDescription))[wordIndex]
            .performSemanticsAction(SemanticsActions.OnClick)

    /** Waits for work that ends on the main looper (engine calls, TTS callbacks) to show its effect. */
    private fun eventually(condition: () -> Boolean) = composeRule.waitUntil(15_000) {
        // Runs pending main-looper work before every check, so callbacks posted by the engine or
        // TTS can change the UI that the condition reads.
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }

    /** Long-presses through the semantics action: a touch leaves a ripple Robolectric never lays out. */
    private fun longPress(text: String) = paragraph(text).performSemanticsAction(SemanticsActions.OnLongClick)

    /**
     * Always the most recently created TextToSpeech. Its shadow records every text passed to it in
     * order.
     */
    private fun tts() = Shadow.extract<ShadowTextToSpeech>(ShadowTextToSpeech.getLastTextToSpeechInstance())

    @Test
    fun readsInScrollAndPageModeAndReopensAtTheSavedPosition() {
        openBook()
        // P0 is paragraph 0 and filler(i) is paragraph i, so this brings filler(10) into view.
        verticalList().performScrollToIndex(10)
        waitFor(filler(10))
        tap("返回书架")
        // openChapter with a null path opens the last read chapter, so its bookmark shows what
        // leaving the reader saved.
        eventually { engine.openChapter(bookId, null).bookmark?.paragraphIndex == 10u }
        press("Home")
        openBook(filler(10))
        // P0 is not composed, so the reader restored paragraph 10 instead of starting at the top.
        assertTrue(composeRule.onAllNodesWithText(P0).fetchSemanticsNodes().isEmpty())

        tap("显示设置")
        // The first toggle in the settings sheet switches to page mode.
        composeRule.onAllNodes(isToggleable())[0].performSemanticsAction(SemanticsActions.OnClick)
        waitFor("Page ")
        // The page counter must not read page 1, because filler(10) lies past the first page.
        assertTrue(composeRule.onAllNodesWithText("Page 1 /", substring = true).fetchSemanticsNodes().isEmpty())
        waitFor(filler(10))
    }

    @Test
    fun navigatesChaptersAndTheTableOfContentsWithImages() {
        openBook()
        tap("下一章")
        waitFor(RAIN)
        tap("上一章")
        waitFor(P0)
        tap("章节")
        // The count is the book's three chapters: Harbor, Rain and Picture.
        waitFor("Chapters (3)")
        // The filter text narrows the list so that "Picture" is the only match for press().
        composeRule.onNode(hasSetTextAction()).performTextInput("pict")
        press("Picture")
        waitForDescription("Book illustration")
        tap("章节")
        press("Statistics")
        waitFor("Book Statistics")
    }

    @Test
    fun settingsChangeThemeFontBionicSpeechRateAndBrightnessAndAreSaved() {
        openBook()
        tap("显示设置")
        waitFor("Reader Settings")
        press("Dark")
        press("Mono")
        // The third toggle turns on bionic reading, which the saved preferences confirm below.
        composeRule.onAllNodes(isToggleable())[2].performSemanticsAction(SemanticsActions.OnClick)
        val sliders = composeRule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
        // Slider 0 sets screen brightness and slider 3 sets speech rate. The window attribute and
        // ReaderPreferencesStore are checked below.
        sliders[0].performSemanticsAction(SemanticsActions.SetProgress) { it(0.3f) }
        sliders[3].performSemanticsAction(SemanticsActions.SetProgress) { it(1.5f) }
        // Lets the change handlers finish so the store holds the new values before it is loaded.
        composeRule.waitForIdle()
        val saved = ReaderPreferencesStore.load(context)
        assertEquals(ReaderThemeMode.DARK, saved.theme)
        assertEquals(ReaderFontFamily.MONO, saved.fontFamily)
        assertTrue(saved.bionicReading)
        assertEquals(1.5f, saved.ttsSpeechRate, 0.01f)
        assertEquals(0.3f, composeRule.activity.window.attributes.screenBrightness, 0.01f)
    }

    @Test
    fun tappingAWordShowsItsTranslationToCopyAndSpeak() {
        openBook()
        tapWord(P0, HARBOR)
        waitFor("Provider: offline_dict")
        waitFor("[ˈhɑːrbər]")
        tap("Copy")
        val clipboard = context.getSystemService(ClipboardManager::class.java)!!
        // The copied text joins the word and its offline translation with " — ".
        assertEquals("harbor — гавань", clipboard.primaryClip!!.getItemAt(0).text.toString())
        tap("Speak")
        assertEquals("harbor", tts().lastSpokenText)
    }

    @Test
    fun translatesAParagraphTheSentenceAndSwitchesProvider() {
        openBook()
        // The first "Translate paragraph" button belongs to P0.
        composeRule.onAllNodesWithContentDescription("Translate paragraph").onFirst().performSemanticsAction(SemanticsActions.OnClick)
        waitFor("Provider: openai_byok")
        Espresso.pressBack()
        tapWord(P0, HOME)
        waitFor("Provider: offline_dict")
        // Each provider button asks again for the same word, and the provider label reports which
        // one answered.
        press("Google")
        waitFor("Provider: google_direct")
        press("Translate sentence in context")
        waitFor("Provider: openai_byok")
    }

    @Test
    fun aParagraphTranslatedFromItsMenuIsTheTextAnotherTranslatorGets() {
        openBook()
        tapWord(P0, BEACON)
        waitFor("Provider: offline_dict")
        Espresso.pressBack()
        // With the server gone, the paragraph request fails and "Translation unavailable" appears.
        // Switching to Offline then gets the dictionary's "no entry" reply for the same paragraph
        // text.
        stub.destroy() // no translator answers the paragraph
        longPress(filler(1))
        press("翻译此段落")
        waitFor("Translation unavailable")
        press("Offline")
        waitFor("offline_dict: no entry")
    }

    @Test
    fun explainsAWordInContext() {
        openBook()
        tapWord(P0, SHIP)
        waitFor("Provider: offline_dict")
        press("Grammar")
        waitFor("Grammar of \"ship\"")
    }

    @Test
    fun savesACardAndMarksAWordKnown() {
        openBook()
        tapWord(P0, BEACON)
        waitFor("маяк")
        // "Save Card" can appear on more than one node, so the first one is used.
        composeRule.onAllNodesWithText("Save Card").onFirst().performSemanticsAction(SemanticsActions.OnClick)
        waitFor("Saved \"beacon\" to Dictionary")
        assertTrue(engine.listWordCards("en", 10u).any { it.word == "beacon" })
        tapWord(P0, SHIP)
        waitFor("Mark Known")
        press("Mark Known")
        eventually {
            engine.listWordStatuses("en").any { it.normalized == "ship" && it.status == FfiWordStatus.KNOWN }
        }
    }

    @Test
    fun highlightsAreAddedListedJumpedToAndRemoved() {
        openBook()
        longPress(P0)
        waitFor("段落操作")
        tap("#FEF3C7")
        eventually { engine.listAllHighlights(bookId).isNotEmpty() }
        // Offsets are in UTF-8 bytes. P0 is ASCII and 39 bytes long, so a highlight over the whole
        // paragraph ends at byte 39.
        assertEquals(P0.toByteArray().size.toUInt(), engine.listAllHighlights(bookId).single().endByte)
        tap("重点")
        waitFor("Highlights (1)")
        press("¶ 1")
        tap("重点")
        tap("Remove highlight")
        waitFor("Highlights (0)")
    }

    @Test
    fun editsAParagraphTranslation() {
        openBook()
        longPress(P0)
        press("编辑译文")
        composeRule.onNode(hasSetTextAction())
            .performSemanticsAction(SemanticsActions.SetText) { it(AnnotatedString("Маяк привів корабель додому.")) }
        press("保存")
        waitFor("Маяк привів корабель додому.")
    }

    @Test
    fun aTranslationEditThatCannotBeSavedShowsItsError() {
        openBook()
        // Deleting the book under the open reader makes the save fail, and the failure shows as an
        // error notice.
        engine.deleteBook(bookId)
        longPress(P0)
        press("编辑译文")
        composeRule.onNode(hasSetTextAction()).performSemanticsAction(SemanticsActions.SetText) { it(AnnotatedString("Маяк")) }
        press("保存")
        waitFor("Translation edit failed: ")
    }

    @Test
    fun searchesTheBookAndOpensAHit() {
        openBook()
        tap("搜索")
        composeRule.onNode(hasSetTextAction()).performTextInput("window")
        composeRule.onNode(hasSetTextAction()).performImeAction()
        waitFor(RAIN)
        press(RAIN)
        // P0 leaves the composition once the reader has jumped to the Rain chapter that holds the
        // hit.
        eventually { composeRule.onAllNodesWithText(P0).fetchSemanticsNodes().isEmpty() }
        paragraph(RAIN).assertExists()
    }

    @Test
    fun topUnknownWordsTranslateAndMarkKnown() {
        openBook()
        tap("词频")
        waitFor("词频统计")
        // The engine's own top two unknown words. The first row's button must mark the first one
        // known, and pressing the second opens its translation.
        val (first, second) = engine.topUnknownWords(bookId, 2u).map { it.normalized }
        composeRule.onAllNodesWithContentDescription("标记已学").onFirst().performSemanticsAction(SemanticsActions.OnClick)
        eventually { engine.listWordStatuses("en").any { it.normalized == first && it.status == FfiWordStatus.KNOWN } }
        press(second)
        waitFor("Translators")
    }

    @Test
    fun readsAloudFromAParagraphAndFromTheShownOne() {
        openBook()
        // Index 1 is filler(1)'s button. Reading continues to the end of the chapter, so 30 texts
        // are spoken: filler(1) through filler(30).
        composeRule.onAllNodesWithContentDescription("Speak paragraph")[1].performSemanticsAction(SemanticsActions.OnClick)
        eventually { tts().spokenTextList.size == 30 }
        assertEquals(listOf(filler(1), filler(30)), listOf(tts().spokenTextList.first(), tts().spokenTextList.last()))
        tap("朗读")
        // The toolbar button starts from the shown paragraph P0. That adds 31 texts, P0 plus 30
        // fillers, for 61 in total, and P0 is at index 30.
        eventually { tts().spokenTextList.size == 30 + 31 && tts().spokenTextList[30] == P0 }
    }

    @Test
    fun aHighlightThatCannotBeSavedShowsHighlightError() {
        openBook()
        // Once the book is deleted, saving the highlight cannot succeed.
        engine.deleteBook(bookId)
        longPress(P0)
        tap("#FED7AA")
        waitFor("Highlight error")
    }

    @Test
    fun readAloudOnAMissingBookShowsTtsFailed() {
        openBook()
        engine.deleteBook(bookId)
        // The book is deleted before the read-aloud queue is built.
        tap("朗读")
        waitFor("TTS failed")
    }

    @Test
    fun readAloudOnAChapterWithoutTextShowsNothingToRead() {
        openBook()
        tap("章节")
        press("Picture")
        waitForDescription("Book illustration")
        // The Picture chapter holds only an image paragraph, so there is no text to queue.
        tap("朗读")
        waitFor("Nothing to read in this chapter")
    }

    private companion object {
        const val TITLE = "Harbor Log"
        const val P0 = "The harbor beacon guided the ship home."
        /**
         * These are word indexes among P0's link children. In "The harbor beacon guided the ship
         * home.", 0 is "The", 1 "harbor", 2 "beacon", 5 "ship" and 6 "home".
         */
        const val HARBOR = 1
        const val BEACON = 2
        const val SHIP = 5
        const val HOME = 6
        const val RAIN = "Rain tapped softly on the window."
        fun filler(i: Int) = "Sailors gathered on the stone pier, evening $i."

        /** An SB2 book: the SB JSON plus the one picture its third chapter shows. */
        fun bookBytes(): ByteArray {
            // Only P0 has a "ru" translation. The 30 fillers have "en" text alone, which gives the
            // first chapter 31 paragraphs.
            val paragraphs = (listOf("""{"en":"$P0","ru":"Маяк гавані вів корабель додому."}""") +
                (1..30).map { """{"en":"${filler(it)}"}""" }).joinToString(",")
            val json = """{"name":"$TITLE","author":"Test","direction":"en-uk","chapters":[
                {"chapterName":"Harbor","paragraphs":[$paragraphs]},
                {"chapterName":"Rain","paragraphs":[{"en":"$RAIN"}]},
                {"chapterName":"Picture","paragraphs":[{"image":"pic.png"}]}]}"""
            val out = ByteArrayOutputStream()
            // use() closes the ZipOutputStream before toByteArray, so the archive is complete.
            ZipOutputStream(out).use { zip ->
                zip.putNextEntry(ZipEntry("book.sb")); zip.write(json.toByteArray()); zip.closeEntry()
                // The picture's file name matches the "image" value of the third chapter's
                // paragraph.
                zip.putNextEntry(ZipEntry("pic.png")); zip.write(Base64.decode(PNG, Base64.DEFAULT)); zip.closeEntry()
            }
            return out.toByteArray()
        }

        /**
         * Base64 of the pic.png entry's bytes, decoded by bookBytes.
         */
        const val PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="
    }
}
