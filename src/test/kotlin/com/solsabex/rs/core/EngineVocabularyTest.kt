/*
 * Tests the engine's vocabulary features against a fresh data folder for each test. These cover
 * word statuses in chapters and frequency lists, word cards and their review schedule, the card
 * export formats, offline dictionary import and lookup, and translation providers failing and
 * succeeding. Each test opens its own engine over the temporary root, pointed at a local URL where
 * nothing listens, so network providers fail unless a test reopens the engine against a running
 * local server. The last test closes and replaces the engine itself, so the @After close acts on
 * that replacement.
 */
package com.solsabex.rs.core

import java.io.File
import java.net.ServerSocket
import java.net.Socket
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import uniffi.solsabex_core.FfiByokConfig
import uniffi.solsabex_core.FfiCardExportFormat
import uniffi.solsabex_core.FfiException
import uniffi.solsabex_core.FfiExplainMode
import uniffi.solsabex_core.FfiWordStatus
import uniffi.solsabex_core.SolsaBexEngine

/** Issue 4: words, cards, the offline dictionary and translation, through SolsaBexEngine. */
class EngineVocabularyTest {
    /**
     * Gives each test an empty root, so statuses, cards and dictionaries never carry over between
     * tests.
     */
    @get:Rule val tmp = TemporaryFolder()
    /**
     * Assigned before each test and reassigned inside the provider-server test, which is why it is
     * a lateinit var.
     */
    private lateinit var engine: SolsaBexEngine

    /** A local port nothing listens on, so every network provider fails at once. */
    private val closedUrl = "http://127.0.0.1:" + ServerSocket(0).use { it.localPort }

    /**
     * Runs before every test, so each test starts from an engine with no books, cards or
     * dictionaries.
     */
    @Before fun open() {
        engine = openEngine(tmp.root, closedUrl)
    }

    /**
     * Closes whichever engine is current at the end, including one reopened partway through a
     * test.
     */
    @After fun close() = engine.close()

    /**
     * Imports SB_BOOK as "sample.sb", English to Ukrainian; tests use only the returned book's id.
     */
    private fun importSb() = engine.importBookBytes("sample.sb", SB_BOOK, "en", "uk")

    @Test fun wordStatusesShowInChaptersAndTopUnknownWords() {
        val book = importSb()
        // The padded, capitalised and comma-trailed input is stored under "harbor", as the lookups
        // below show.
        engine.markWordStatus(" Harbor, ", "en", FfiWordStatus.KNOWN)
        engine.markWordStatus("quiet", "en", FfiWordStatus.LEARNING)
        val words = engine.openChapter(book.id, null).paragraphs[0].words.associate { it.normalized to it.status }
        // An unmarked word such as "the" reports NEW.
        assertEquals(listOf(FfiWordStatus.KNOWN, FfiWordStatus.LEARNING, FfiWordStatus.NEW), listOf(words["harbor"], words["quiet"], words["the"]))
        assertEquals(setOf("harbor", "quiet"), engine.listWordStatuses("en").map { it.normalized }.toSet())
        val top = engine.topUnknownWords(book.id, 50u)
        assertEquals("the" to 5u, top[0].normalized to top[0].occurrences)
        // KNOWN words are left out of the unknown list, while LEARNING words stay in it with their
        // status.
        assertFalse(top.any { it.normalized == "harbor" })
        assertEquals(FfiWordStatus.LEARNING, top.first { it.normalized == "quiet" }.status)
        assertEquals(2, engine.topUnknownWords(book.id, 2u).size)
        // Marking a word NEW removes its stored status instead of keeping a NEW entry, so only
        // "quiet" is listed afterwards.
        engine.markWordStatus("harbor", "en", FfiWordStatus.NEW)
        assertEquals(listOf("quiet"), engine.listWordStatuses("en").map { it.normalized })
    }

    @Test fun cardsAreDueAtOnceAndReviewsReschedule() {
        val book = importSb()
        val harbor = engine.saveWordCard("Harbor", "гавань", "ˈhɑːrbər", "The quiet harbor.", "en", "uk", book.id)
        val beacon = engine.saveWordCard("beacon", "маяк", null, null, "en", "uk", null)
        val now = System.currentTimeMillis()
        // A new card is due at once, so its next review time is not later than now.
        assertTrue(harbor.nextReviewEpochMs <= now)
        // Saving a card also marks its word LEARNING, which gives two statuses here.
        assertEquals(listOf(FfiWordStatus.LEARNING, FfiWordStatus.LEARNING), engine.listWordStatuses("en").map { it.status })
        // Plain listing puts the newer card first, while the due list puts the older harbor card
        // first.
        assertEquals(listOf(beacon.id, harbor.id), engine.listWordCards(null, 10u).map { it.id })
        assertEquals(listOf(harbor.id, beacon.id), engine.listDueReviewCards("en", 10u).map { it.id })
        val remembered = engine.recordCardReview(harbor.id, true)
        assertEquals(1u to 1u, remembered.reviewCount to remembered.correctCount)
        // A remembered review pushes the next review at least 23 hours out.
        assertTrue(remembered.nextReviewEpochMs >= now + 23 * 3600_000L)
        val forgotten = engine.recordCardReview(beacon.id, false)
        assertEquals(1u to 0u, forgotten.reviewCount to forgotten.correctCount)
        // A forgotten review comes back after about ten minutes, and the 9 to 11 minute window
        // allows for clock drift.
        assertTrue(forgotten.nextReviewEpochMs in now + 9 * 60_000L..now + 11 * 60_000L)
        // Both cards have just been rescheduled into the future, so nothing is due.
        assertTrue(engine.listDueReviewCards(null, 10u).isEmpty())
        assertEquals("вогонь", engine.updateWordCard(beacon.id, "вогонь", "ˈbiːkən", null).translation)
        engine.deleteWordCard(beacon.id)
        assertEquals(listOf(harbor.id), engine.listWordCards("en", 10u).map { it.id })
        // The deleted card no longer counts in the global stats.
        assertEquals(1u, engine.getGlobalReadingStats().totalWordCards)
        // Deleting or reviewing a card that is already gone raises NotFound.
        assertThrows(FfiException.NotFound::class.java) { engine.deleteWordCard(beacon.id) }
        assertThrows(FfiException.NotFound::class.java) { engine.recordCardReview(beacon.id, true) }
    }

    @Test fun exportsCardsAsCsvAnkiAndText() {
        engine.saveWordCard("say", "сказати \"так\", будь ласка", null, null, "en", "uk", null)
        engine.saveWordCard("harbor", "гавань\tпорт", "ˈhɑːrbər", null, "en", "uk", null)
        val csv = engine.exportWordCards(null, FfiCardExportFormat.CSV).lines()
        assertEquals("word,translation,transcription,context,source_lang,target_lang", csv[0])
        // Every CSV field is quoted, embedded quotes are doubled, and missing transcription and
        // context become empty quoted fields.
        assertEquals("\"say\",\"сказати \"\"так\"\", будь ласка\",\"\",\"\",\"en\",\"uk\"", csv[1])
        val anki = engine.exportWordCards(null, FfiCardExportFormat.ANKI_TSV).lines()
        // The tab inside the translation becomes a space, which keeps the two-column TSV shape,
        // and the transcription is added in brackets.
        assertEquals("harbor\tгавань порт [ˈhɑːrbər]", anki[1])
        assertEquals("harbor [ˈhɑːrbər] — гавань порт", engine.exportWordCards("en", FfiCardExportFormat.TXT).lines()[1])
    }

    @Test fun importsDictionariesAndTranslatesOffline() {
        val tsv = "harbor\tгавань\tˈhɑːrbər\tnoun\nmist\tмла\nquiet\tтихий\tˈkwaɪət\tadjective"
        // Rows with two columns and rows with four both count, so three entries are imported.
        assertEquals(3u, engine.importOfflineDictionaryBytes("starter_en_uk.tsv", tsv.toByteArray(), "en", "uk"))
        val csv = "word,translation,transcription,pos\nbeacon,\"маяк, вогонь\",ˈbiːkən,noun\n"
        // The header row is skipped and the quoted comma stays inside the translation.
        assertEquals(1u, engine.importOfflineDictionaryBytes("dict.csv", csv.toByteArray(), "en", "uk"))
        val json = """[{"word": "Mist", "translation": "туман", "pos": "noun"}]"""
        assertEquals(1u, engine.importOfflineDictionaryBytes("dict.json", json.toByteArray(), "en", "uk"))
        // Five rows went in but there are four entries, because JSON "Mist" matched the TSV "mist"
        // and replaced it.
        assertEquals(4uL, engine.countOfflineDictionaryEntries("en", "uk"))
        assertEquals(0uL, engine.countOfflineDictionaryEntries("de", null))
        // Plain prose, bytes that are not valid UTF-8, and a JSON array of numbers are each
        // rejected as InvalidFormat.
        for (bad in listOf("just some words".toByteArray(), byteArrayOf(-1, -2, 0, 7), "[1, 2]".toByteArray())) {
            assertThrows(FfiException.InvalidFormat::class.java) { engine.importOfflineDictionaryBytes("dict.tsv", bad, "en", "uk") }
        }
        val book = importSb()
        // Every network provider fails against the closed URL, so the offline dictionary answers.
        val first = engine.translateText("Beacon", "en", "uk", "A distant beacon.", book.id, true)
        assertEquals(listOf("offline_dict", "маяк, вогонь", "ˈbiːkən", false), listOf(first.providerId, first.primaryTranslation, first.transcription, first.fromCache))
        // The comma-separated translation is split into separate variants under the entry's part
        // of speech.
        assertEquals("noun" to listOf("маяк", "вогонь"), first.variants.single().let { it.partOfSpeech to it.translations })
        assertTrue(engine.translateText("Beacon", "en", "uk", null, book.id, true).fromCache)
        assertEquals("туман", engine.translateTextWithProvider("mist", "en", "uk", null, null, true, "offline_dict").primaryTranslation)
        // Only the two calls given the book id count as clicks; the provider-specific call passed
        // no book.
        assertEquals(2u, engine.getReadingStats(book.id).translationClicks)
    }

    @Test fun failingProvidersAreTranslationUnavailable() {
        // Against the closed URL, every network provider fails.
        assertThrows(FfiException.TranslationUnavailable::class.java) { engine.translateText("good world", "en", "uk", null, null, false) }
        assertThrows(FfiException.TranslationUnavailable::class.java) {
            engine.translateTextWithProvider("good", "en", "uk", null, null, true, "deepl_byok")
        }
        assertThrows(FfiException.TranslationUnavailable::class.java) {
            engine.explainInContext("good", "en", "uk", null, FfiExplainMode.EXPLANATION)
        }
        val status = engine.providerStatus()
        assertEquals(listOf("offline_dict", "google_direct", "lingva_direct", "mymemory_direct", "reverso_direct"), status.map { it.providerId })
        // The offline provider records no failure, and each direct provider records one; no BYOK
        // provider is listed because no keys were given.
        assertEquals(listOf(0u, 1u, 1u, 1u, 1u), status.map { it.failureCount })
    }

    @Test fun everyProviderAnswersThroughTheStandInServer() {
        // Binds port 0 to get a free port, then releases it for the Python server.
        val port = ServerSocket(0).use { it.localPort }
        val server = ProcessBuilder("python3", "stubs/provider_server.py", "--port", "$port")
            .directory(File(System.getProperty("user.dir"))).redirectErrorStream(true).start()
        try {
            val deadline = System.currentTimeMillis() + 15_000
            // Polls every 100 ms until a connection succeeds, and fails if 15 seconds pass or the
            // process exits.
            while (runCatching { Socket("127.0.0.1", port).close() }.isFailure) {
                check(System.currentTimeMillis() < deadline && server.isAlive) { "stand-in server did not start" }
                Thread.sleep(100)
            }
            // Closes the old engine before another is opened on the same root.
            engine.close()
            val keys = listOf("deepl", "openai", "claude", "openrouter").map { FfiByokConfig(it, "test-key", null) }
            engine = openEngine(tmp.root, "http://127.0.0.1:$port", keys)
            val ids = engine.providerStatus().map { it.providerId }
            // The four keys add four BYOK providers to the five default ones.
            assertEquals(9, ids.size)
            // Skips the first entry, offline_dict, which holds nothing for "good world" in this
            // test.
            for (id in ids.drop(1)) {
                val out = engine.translateTextWithProvider("good world", "en", "uk", null, null, false, id)
                assertEquals(id to "добрий світ", out.providerId to out.primaryTranslation)
            }
            // With keys configured, automatic translation is answered by deepl_byok.
            assertEquals("deepl_byok", engine.translateText("good night", "en", "uk", null, null, false).providerId)
            assertTrue(engine.explainInContext("house", "en", "uk", "The house is big.", FfiExplainMode.SYNONYMS).contains("house"))
        } finally {
            // Stops the server process even when an assertion has failed.
            server.destroy()
        }
    }
}
