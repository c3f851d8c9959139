/*
 * Keeps one SolsaBexEngine per process, opened over a database file in app storage with provider
 * configs and a local server URL taken from saved settings. get builds it lazily, and reload
 * closes it and builds a replacement, so references obtained earlier must be fetched again. New
 * engines get a small en→uk starter dictionary when that pair has no entries.
 */
package com.solsabex.rs

import android.content.Context
import java.io.File
import uniffi.solsabex_core.SolsaBexEngine

/**
 * Один процес застосунку — один [SolsaBexEngine]. Конструюємо ліниво з поточних
 * збережених налаштувань. [reload] закриває поточний engine і створює новий.
 */
object EngineProvider {

    @Volatile
    private var instance: SolsaBexEngine? = null

    fun get(context: Context): SolsaBexEngine {
        instance?.let { return it }
        return synchronized(this) {
            // The second check under the lock stops two threads that both missed the fast path
            // from each opening an engine.
            instance ?: createEngine(context.applicationContext).also { instance = it }
        }
    }

    fun reload(context: Context): SolsaBexEngine {
        return synchronized(this) {
            instance?.close()
            // Cleared before reopening, so a failed open leaves get to open a new engine rather
            // than hand out the closed one.
            instance = null
            val fresh = createEngine(context.applicationContext)
            instance = fresh
            fresh
        }
    }

    private fun createEngine(context: Context): SolsaBexEngine {
        val dbPath = File(context.filesDir, "solsabex.db").absolutePath
        val settings = SettingsStore(context).load()
        val byokConfigs = settings.buildFfiByokConfigs()
        // Whitespace is trimmed, and a blank URL is passed as null rather than as an empty string.
        val localUrl = settings.localServerUrl.trim().ifEmpty { null }
        val engine = SolsaBexEngine.openWithBaseUrl(dbPath, byokConfigs, localUrl)
        // runCatching makes seeding best-effort: an exception from counting or importing is
        // swallowed, and the engine is still returned.
        runCatching {
            // Importing only when the count is zero keeps each reload from adding the same rows
            // again.
            if (engine.countOfflineDictionaryEntries("en", "uk") == 0uL) {
                engine.importOfflineDictionaryBytes(
                    "starter_en_uk.tsv",
                    STARTER_EN_UK_TSV.toByteArray(Charsets.UTF_8),
                    "en",
                    "uk",
                )
            }
        }
        return engine
    }
}

/**
 * Мінімальний стартовий словник; імпортується, якщо для en→uk ще немає жодного
 * запису. Формат: `word\ttranslation\tIPA\tpos`.
 */
@Suppress("PrivatePropertyName")
private val STARTER_EN_UK_TSV = """
starlight	зоряне світло	ˈstɑːrlaɪt	noun
illuminated	освітило	ɪˈluːmɪneɪtɪd	verb
quiet	тихий	ˈkwaɪət	adjective
harbor	гавань	ˈhɑːrbər	noun
distant	далекий	ˈdɪstənt	adjective
beacon	маяк	ˈbiːkən	noun
guided	вів	ˈɡaɪdɪd	verb
ship	корабель	ʃɪp	noun
home	додому	hoʊm	adverb
mist	туман	mɪst	noun
sailors	моряки	ˈseɪlərz	noun
gathered	зібралися	ˈɡæðərd	verb
stone	кам'яний	stoʊn	noun
pier	причал	pɪr	noun
stories	історії	ˈstɔːriz	noun
rain	дощ	reɪn	noun
tapped	стукав	tæpt	verb
softly	тихо	ˈsɔːftli	adverb
window	вікно	ˈwɪndoʊ	noun
notebook	нотатник	ˈnoʊtbʊk	noun
unfamiliar	незнайомий	ˌʌnfəˈmɪliər	adjective
phrase	фраза	freɪz	noun
warm	теплий	wɔːrm	adjective
aroma	аромат	əˈroʊmə	noun
rabbit	кролик	ˈræbɪt	noun
watch	годинник	wɑːtʃ	noun
pocket	кишеня	ˈpɑːkɪt	noun
""".trimIndent()
