/*
 * Helpers for the core tests build inputs in memory and open the real engine. openEngine always
 * opens solsabex.db inside the given directory, so each test gets its own database from its own
 * temporary folder. The SB JSON and zip builder produce the bytes that importBookBytes takes.
 */
package com.solsabex.rs.core

import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import uniffi.solsabex_core.FfiByokConfig
import uniffi.solsabex_core.SolsaBexEngine

/** Opens the real native engine over a database in [dir]. */
internal fun openEngine(dir: File, baseUrl: String? = null, byok: List<FfiByokConfig> = emptyList()) =
    SolsaBexEngine.openWithBaseUrl(File(dir, "solsabex.db").absolutePath, byok, baseUrl)

/** A two-chapter SB book, as the app builds it (paragraph keys "en"/"ru"). */
internal val SB_BOOK = """
    {"name": "The Harbor", "author": "Sample", "direction": "en-uk", "chapters": [
      {"chapterName": "Arrival", "paragraphs": [
        {"en": "The starlight illuminated the quiet harbor.", "ru": "Зоряне світло освітило тиху гавань."},
        {"en": "Café owners met the harbor master.", "ru": "Власники кав'ярні зустріли начальника гавані."}]},
      {"chapterName": "Night", "paragraphs": [
        {"en": "Rain tapped softly on the window."},
        {"en": "The harbor slept."}]}]}
""".trimIndent().toByteArray()

/**
 * Entries are written in argument order. The stream is closed before toByteArray, so the archive's
 * central directory is included.
 */
internal fun zip(vararg entries: Pair<String, ByteArray>): ByteArray {
    val out = ByteArrayOutputStream()
    ZipOutputStream(out).use { z ->
        entries.forEach { (name, bytes) ->
            z.putNextEntry(ZipEntry(name))
            z.write(bytes)
            z.closeEntry()
        }
    }
    return out.toByteArray()
}
