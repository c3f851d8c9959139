/*
 * These tests drive the native engine directly, without the app. Each test opens a fresh database
 * in its own temporary folder and closes it afterwards. Book bytes are built in place, either as
 * the shared SB JSON or zips made by the zip helper. They are imported with importBookBytes, and
 * the results are checked through the table of contents, chapter views, media, progress,
 * highlights, search and TTS queues. Failures are checked by the FfiException subclass the engine
 * throws.
 */
package com.solsabex.rs.core

import java.util.Base64
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import uniffi.solsabex_core.FfiBookFormat
import uniffi.solsabex_core.FfiException
import uniffi.solsabex_core.FfiNarratorMode
import uniffi.solsabex_core.FfiReaderTheme
import uniffi.solsabex_core.SolsaBexEngine

/** Issue 3: the library, import formats and reading, through SolsaBexEngine on the real core. */
class EngineLibraryTest {
    /**
     * Gives every test a new root, so openEngine creates a new database each time.
     */
    @get:Rule val tmp = TemporaryFolder()
    private lateinit var engine: SolsaBexEngine

    @Before fun open() {
        engine = openEngine(tmp.root)
    }

    /**
     * Closes whatever engine is current. One test reopens it, and then the reopened instance is
     * the one closed.
     */
    @After fun close() = engine.close()

    /**
     * "de" and "fr" are passed, yet the assertions expect the book's own "en-uk" direction in the
     * metadata.
     */
    private fun importSb(name: String = "sample.sb") = engine.importBookBytes(name, SB_BOOK, "de", "fr")

    /**
     * The tests treat these bytes as opaque and only compare them. Appending a 9 gives a second
     * image that can be told apart from the cover.
     */
    private val png = byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 1, 2, 3)

    @Test fun importsSbAndOpensChapterWithWords() {
        val meta = importSb()
        assertEquals(FfiBookFormat.SB, meta.format)
        assertEquals(listOf("The Harbor", "Sample", "en", "uk"), listOf(meta.title, meta.author, meta.sourceLang, meta.targetLang))
        assertEquals(2u, meta.totalChapters)
        // The counts are 6 + 6 words in Arrival and 6 + 3 in Night, for 21.
        assertEquals(21u, meta.totalWords)
        assertTrue(meta.isParallel)
        val toc = engine.listToc(meta.id)
        assertEquals(listOf("Arrival", "Night"), toc.map { it.title })
        val view = engine.openChapter(meta.id, null)
        assertEquals(toc[0].path, view.chapterPath)
        assertEquals(listOf(0u, 1u), view.paragraphs.map { it.index })
        assertEquals("Зоряне світло освітило тиху гавань.", view.paragraphs[0].translation)
        val cafe = view.paragraphs[1].words[0]
        // "é" takes two bytes in UTF-8, so "Café" spans bytes 0 to 5. The normalized form is
        // lowercased.
        assertEquals(listOf(0u, 5u, "Café", "café"), listOf(cafe.startByte, cafe.endByte, cafe.surface, cafe.normalized))
        assertEquals("harbor", view.paragraphs[0].words.last().normalized)
        assertEquals(toc[1].path, engine.openChapter(meta.id, toc[1].path).chapterPath)
    }

    @Test fun importsEpubInSpineOrderWithImagesAndCover() {
        // The manifest lists c2 first, but the spine orders c1 before c2, and the table of
        // contents must follow the spine. The cover is found through properties="cover-image".
        val opf = """<?xml version="1.0"?><package xmlns="http://www.idpf.org/2007/opf" xmlns:dc="http://purl.org/dc/elements/1.1/">
            <metadata><dc:title>Sea Tales</dc:title><dc:creator>Ann Writer</dc:creator><dc:language>en-GB</dc:language></metadata>
            <manifest><item id="c2" href="text/ch2.xhtml" media-type="application/xhtml+xml"/>
            <item id="c1" href="text/ch1.xhtml" media-type="application/xhtml+xml"/>
            <item id="cov" href="images/cover.png" media-type="image/png" properties="cover-image"/>
            <item id="pic" href="images/pic%20one.png" media-type="image/png"/></manifest>
            <spine><itemref idref="c1"/><itemref idref="c2"/></spine></package>"""
        // The inline <b>, the &amp; entity and the percent-encoded image src test text flattening
        // and href resolution against the entry "pic one.png".
        val ch1 = """<html><head><title>t</title><style>p{}</style></head><body><h1>First Tide</h1>
            <p>The sea was <b>calm</b> &amp; blue.</p><img src="../images/pic%20one.png" alt=""/></body></html>"""
        val epub = zip(
            "mimetype" to "application/epub+zip".toByteArray(),
            "META-INF/container.xml" to """<container><rootfiles><rootfile full-path="OEBPS/content.opf"/></rootfiles></container>""".toByteArray(),
            "OEBPS/content.opf" to opf.toByteArray(),
            "OEBPS/text/ch1.xhtml" to ch1.toByteArray(),
            "OEBPS/text/ch2.xhtml" to "<html><body><h2>Second Tide</h2><p>Waves returned.</p></body></html>".toByteArray(),
            "OEBPS/images/cover.png" to png,
            "OEBPS/images/pic one.png" to png + byteArrayOf(9),
        )
        val meta = engine.importBookBytes("sea.epub", epub, "de", "uk")
        // The source language comes from dc:language "en-GB", cut to "en", not from the "de"
        // passed in.
        assertEquals(listOf(FfiBookFormat.EPUB, "Sea Tales", "Ann Writer", "en"), listOf(meta.format, meta.title, meta.author, meta.sourceLang))
        assertEquals(listOf("First Tide", "Second Tide"), engine.listToc(meta.id).map { it.title })
        val paras = engine.openChapter(meta.id, null).paragraphs
        assertTrue(paras[0].isHeading)
        assertEquals("The sea was calm & blue.", paras[1].original)
        // Paragraph 2 is the image. Its bytes, png plus 9, show the ref resolved to the picture
        // and not to the cover.
        val media = engine.getBookMedia(meta.id, paras[2].imageRef!!)!!
        assertEquals("image/png", media.mimeType)
        assertArrayEquals(png + byteArrayOf(9), media.bytes)
        assertArrayEquals(png, engine.getBookCover(meta.id))
        // An unknown ref returns null rather than throwing.
        assertNull(engine.getBookMedia(meta.id, "missing.png"))
    }

    @Test fun importsFb2AndFb2ZipWithSectionsBinariesAndCover() {
        // The text is encoded in windows-1251, as its XML declaration says, so the importer must
        // honor the declared charset.
        val fb2 = """<?xml version="1.0" encoding="windows-1251"?>
            <FictionBook xmlns="http://www.gribuser.ru/xml/fictionbook/2.0" xmlns:l="http://www.w3.org/1999/xlink">
            <description><title-info><author><first-name>Іван</first-name><last-name>Франко</last-name></author>
            <book-title>Казки</book-title><lang>uk</lang><coverpage><image l:href="#cover.jpg"/></coverpage></title-info></description>
            <body><title><p>Казки</p></title>
            <section><title><p>Розділ перший</p></title><p>Жив собі лис.</p><image l:href="#cover.jpg"/></section>
            <section><title><p>Розділ другий</p></title><p>Лис Микита.</p></section></body>
            <binary id="cover.jpg" content-type="image/jpeg">${Base64.getEncoder().encodeToString(png)}</binary></FictionBook>
        """.trimIndent().toByteArray(charset("windows-1251"))
        val meta = engine.importBookBytes("kazky.fb2", fb2, "en", "en")
        assertEquals(listOf(FfiBookFormat.FB2, "Казки", "Іван Франко", "uk"), listOf(meta.format, meta.title, meta.author, meta.sourceLang))
        assertEquals(listOf("Розділ перший", "Розділ другий"), engine.listToc(meta.id).map { it.title })
        val paras = engine.openChapter(meta.id, null).paragraphs
        // The body title and the section title become paragraphs, and the image becomes a
        // paragraph with empty original text. The table of contents lists only the sections.
        assertEquals(listOf("Казки", "Розділ перший", "Жив собі лис.", ""), paras.map { it.original })
        assertEquals("image/jpeg", engine.getBookMedia(meta.id, paras[3].imageRef!!)!!.mimeType)
        assertArrayEquals(png, engine.getBookCover(meta.id))
        // A zip holding one .fb2 file is also recognized as FB2.
        val zipped = engine.importBookBytes("kazky.fb2.zip", zip("kazky.fb2" to fb2), "en", "en")
        assertEquals(FfiBookFormat.FB2, zipped.format)
        assertEquals(2u, zipped.totalChapters)
    }

    @Test fun sniffsTxtSrtAndSb2() {
        // Every input is named book.txt, so the format comes from the content. For TXT, lines
        // within a paragraph join with a space and a blank line starts a new paragraph.
        val txt = engine.importBookBytes("book.txt", "Line one\ncontinues.\n\nSecond paragraph.".toByteArray(), "en", "uk")
        assertEquals(FfiBookFormat.TXT, txt.format)
        assertEquals(listOf("Line one continues.", "Second paragraph."), engine.openChapter(txt.id, null).paragraphs.map { it.original })
        val srt = "1\n00:00:01,000 --> 00:00:02,000\nHello <i>there</i>\n\n2\n00:00:03,000 --> 00:00:04,000\nGeneral Kenobi\n"
        // The same file name with SRT content gives SRT. Cue numbers, timings and the <i> tag are
        // dropped.
        val sub = engine.importBookBytes("book.txt", srt.toByteArray(), "en", "uk")
        assertEquals(FfiBookFormat.SRT, sub.format)
        assertEquals(listOf("Hello there", "General Kenobi"), engine.openChapter(sub.id, null).paragraphs.map { it.original })
        val sb = """{"name": "Pictures", "direction": "en-uk", "cover": "img/a.png",
            "chapters": [{"chapterName": "One", "paragraphs": [{"en": "Look."}, {"image": "img/a.png"}]}]}"""
        // A name with no extension still gives SB2 from a zip holding book.sb. The "cover" key
        // points at the same image entry.
        val sb2 = engine.importBookBytes("pics", zip("book.sb" to sb.toByteArray(), "img/a.png" to png), "en", "uk")
        assertEquals(FfiBookFormat.SB2, sb2.format)
        val image = engine.openChapter(sb2.id, null).paragraphs[1].imageRef!!
        assertArrayEquals(png, engine.getBookMedia(sb2.id, image)!!.bytes)
        assertArrayEquals(png, engine.getBookCover(sb2.id))
    }

    @Test fun exportedSbJsonImportsAgain() {
        val meta = importSb()
        // The round trip must keep metadata, chapter titles and every original/translation pair in
        // order.
        val copy = engine.importBookBytes("copy.sb", engine.exportBookSbJson(meta.id).toByteArray(), "de", "fr")
        assertEquals(listOf(meta.title, meta.author, meta.sourceLang, meta.targetLang), listOf(copy.title, copy.author, copy.sourceLang, copy.targetLang))
        for ((a, b) in engine.listToc(meta.id).zip(engine.listToc(copy.id))) {
            assertEquals(a.title, b.title)
            val pa = engine.openChapter(meta.id, a.path).paragraphs
            val pb = engine.openChapter(copy.id, b.path).paragraphs
            assertEquals(pa.map { it.original to it.translation }, pb.map { it.original to it.translation })
        }
    }

    @Test fun listsByRecencyUpdatesAndDeletesBooks() {
        val first = importSb("a.sb")
        val second = importSb("b.sb")
        // Listed newest first: the second import comes before the first.
        assertEquals(listOf(second.id, first.id), engine.listBooks().map { it.id })
        // Saving progress on the older book moves it to the front.
        engine.saveProgress(first.id, engine.listToc(first.id)[0].path, 0u, 0, 5uL, 0u, false)
        assertEquals(listOf(first.id, second.id), engine.listBooks().map { it.id })
        val updated = engine.updateBookSettings(first.id, "Renamed", "es", "pl", false)
        assertEquals(listOf("Renamed", "es", "pl", false), listOf(updated.title, updated.sourceLang, updated.targetLang, updated.isParallel))
        assertEquals("es", engine.openChapter(first.id, null).sourceLang)
        engine.addHighlight(first.id, engine.listToc(first.id)[0].path, 0u, 0u, 3u, "#FEF3C7", null)
        engine.deleteBook(first.id)
        assertEquals(listOf(second.id), engine.listBooks().map { it.id })
        assertThrows(FfiException.NotFound::class.java) { engine.openChapter(first.id, null) }
        // The highlight added above goes with the book; listing the deleted book's highlights
        // throws NotFound.
        assertThrows(FfiException.NotFound::class.java) { engine.listAllHighlights(first.id) }
        assertThrows(FfiException.NotFound::class.java) { engine.deleteBook(first.id) }
    }

    @Test fun savesProgressAndStatsThatSurviveReopening() {
        val book = importSb()
        val (ch1, ch2) = engine.listToc(book.id).map { it.path }
        // The arguments are paragraph, scroll offset, seconds, words and finished. Seconds add up
        // (30 + 15 + 5 = 50) and words add up (10 + 0 + 0 = 10). finished stays true after the
        // later call passes false.
        engine.saveProgress(book.id, ch2, 1u, -5, 30uL, 10u, false)
        engine.saveProgress(book.id, ch2, 1u, 7, 15uL, 0u, true)
        val stats = engine.saveProgress(book.id, ch2, 1u, 7, 5uL, 0u, false)
        assertEquals(listOf<Any>(50uL, 10u, true), listOf(stats.totalSeconds, stats.wordsRead, stats.finished))
        val resumed = engine.openChapter(book.id, null)
        assertEquals(ch2, resumed.chapterPath)
        assertEquals(1u to 7, resumed.bookmark!!.paragraphIndex to resumed.bookmark!!.scrollOffsetPx)
        // Bookmarks are kept per chapter, so ch1 has none.
        assertNull(engine.openChapter(book.id, ch1).bookmark)
        val global = engine.getGlobalReadingStats()
        assertEquals(listOf<Any>(1u, 1u, 50uL, 10u), listOf(global.totalBooks, global.finishedBooks, global.totalSeconds, global.totalWordsRead))
        assertEquals(listOf(book.id), engine.listAllReadingStats().map { it.bookId })
        engine.close()
        // The new engine opens the same database file, so the stats saved before closing must
        // still be there.
        engine = openEngine(tmp.root)
        assertEquals(50uL, engine.getReadingStats(book.id).totalSeconds)
        assertEquals(0uL, engine.getReadingStats(importSb().id).totalSeconds)
    }

    @Test fun highlightsAndParagraphTranslations() {
        val book = importSb()
        val path = engine.listToc(book.id)[0].path
        // The end is in bytes. The sentence is 34 characters but 35 UTF-8 bytes because of "é".
        val end = "Café owners met the harbor master.".toByteArray().size.toUInt()
        val id = engine.addHighlight(book.id, path, 1u, 0u, end, "#FED7AA", "note")
        assertEquals(listOf(id), engine.openChapter(book.id, path).paragraphs[1].emphases.map { it.id })
        assertEquals(listOf(end), engine.listAllHighlights(book.id).map { it.endByte })
        // An end one byte past the paragraph is rejected as InvalidInput, and an unknown chapter
        // path gives NotFound.
        assertThrows(FfiException.InvalidInput::class.java) { engine.addHighlight(book.id, path, 1u, 0u, end + 1u, "#FED7AA", null) }
        assertThrows(FfiException.NotFound::class.java) { engine.addHighlight(book.id, "nope", 0u, 0u, 1u, "#FED7AA", null) }
        engine.removeHighlight(id)
        assertTrue(engine.listAllHighlights(book.id).isEmpty())
        assertThrows(FfiException.NotFound::class.java) { engine.removeHighlight(id) }
        engine.updateParagraphTranslation(book.id, path, 0u, "Мій переклад")
        assertEquals("Мій переклад", engine.openChapter(book.id, path).paragraphs[0].translation)
        // A blank edit falls back to the book's own translation.
        engine.updateParagraphTranslation(book.id, path, 0u, "  ")
        assertEquals("Зоряне світло освітило тиху гавань.", engine.openChapter(book.id, path).paragraphs[0].translation)
    }

    @Test fun searchesOneBookAndTheLibrary() {
        val book = importSb()
        // The query is trimmed and matched without case. "harbor" occurs in Arrival's paragraphs 0
        // and 1 and in Night's paragraph 1, giving [0, 1, 1].
        val hits = engine.searchInBook(book.id, "  HARBOR ", 25u)
        assertEquals(listOf(0u, 1u, 1u), hits.map { it.paragraphIndex })
        assertEquals(engine.listToc(book.id).map { it.path }, hits.map { it.chapterPath }.distinct())
        // The limit caps the result at two hits.
        assertEquals(2, engine.searchInBook(book.id, "harbor", 2u).size)
        // Translations are searched too: "гавань" appears only in paragraph 0's translation.
        assertEquals(listOf(0u), engine.searchInBook(book.id, "гавань", 25u).map { it.paragraphIndex })
        val all = engine.searchAllBooks("Rain", 25u)
        assertEquals(listOf("The Harbor"), all.map { it.bookTitle })
        // A blank query returns no hits rather than matching everything.
        assertTrue(engine.searchAllBooks("  ", 25u).isEmpty())
    }

    @Test fun ttsQueueFollowsNarratorModeAndSavedSettings() {
        val book = importSb()
        val (ch1, ch2) = engine.listToc(book.id).map { it.path }
        // Paragraph 1 is queued twice: first the original in "en", then the translation in "uk".
        val both = engine.buildTtsQueueWithMode(book.id, ch1, 1u, FfiNarratorMode.SOURCE_AND_TRANSLATION)
        assertEquals(listOf(1u to "en", 1u to "uk"), both.map { it.paragraphIndex to it.language })
        val defaults = engine.getReaderSettings()
        assertEquals(listOf(FfiReaderTheme.SEPIA, FfiNarratorMode.SOURCE, "en", "uk"),
            listOf(defaults.theme, defaults.narratorMode, defaults.defaultSourceLang, defaults.defaultTargetLang))
        val saved = defaults.copy(narratorMode = FfiNarratorMode.TRANSLATION, fontSizeSp = 21f)
        engine.saveReaderSettings(saved)
        assertEquals(saved, engine.getReaderSettings())
        // In TRANSLATION mode, starting at paragraph 0 queues both Arrival paragraphs in "uk".
        assertEquals(listOf("uk", "uk"), engine.buildTtsQueue(book.id, ch1, 0u).map { it.language })
        // Night's paragraphs have no translations, so the queue holds their original texts.
        assertEquals(listOf("Rain tapped softly on the window.", "The harbor slept."), engine.buildTtsQueue(book.id, ch2, 0u).map { it.text })
    }

    @Test fun unknownIdsAndBadFilesFail() {
        assertThrows(FfiException.NotFound::class.java) { engine.openChapter(999L, null) }
        assertThrows(FfiException.NotFound::class.java) { engine.listToc(999L) }
        assertThrows(FfiException.NotFound::class.java) { engine.openChapter(importSb().id, "no/such/chapter") }
        // Random bytes, a zip with no book in it, broken JSON and whitespace must all fail as
        // InvalidFormat.
        for (bad in listOf(byteArrayOf(0, 1, 2, 3), zip("readme.md" to "hi".toByteArray()), "{ not json".toByteArray(), "   ".toByteArray())) {
            assertThrows(FfiException.InvalidFormat::class.java) { engine.importBookBytes("book.txt", bad, "en", "uk") }
        }
    }
}
