/*
 * Persists ReaderPreferences in a private SharedPreferences file, with one key per field. save
 * writes every field exactly as given. load reads the fields back, replaces unknown enum names
 * with defaults, and clamps numeric values into fixed ranges. An out-of-range saved value
 * therefore takes effect only in clamped form on the next load.
 */
package com.solsabex.rs.ui

import android.content.Context

internal object ReaderPreferencesStore {

    private const val PREFS_NAME = "solsabex_reader_prefs"
    private const val KEY_THEME = "theme"
    private const val KEY_FONT = "font"
    private const val KEY_FONT_SIZE = "font_size"
    private const val KEY_LINE_HEIGHT = "line_height"
    private const val KEY_PAGE_MODE = "page_mode"
    private const val KEY_TTS_RATE = "tts_rate"
    private const val KEY_BIONIC = "bionic_reading"

    /**
     * valueOf throws on a name that is no longer in the enum, and runCatching turns that into the
     * default. For example, a stored font size of 40 loads as 30, and 10 loads as 13; line height
     * is kept within 1.2–1.9 and speech rate within 0.6–1.8.
     */
    fun load(context: Context): ReaderPreferences {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        return ReaderPreferences(
            theme = runCatching { ReaderThemeMode.valueOf(prefs.getString(KEY_THEME, ReaderThemeMode.SEPIA.name)!!) }
                .getOrDefault(ReaderThemeMode.SEPIA),
            fontFamily = runCatching { ReaderFontFamily.valueOf(prefs.getString(KEY_FONT, ReaderFontFamily.SERIF.name)!!) }
                .getOrDefault(ReaderFontFamily.SERIF),
            fontSizeSp = prefs.getFloat(KEY_FONT_SIZE, 18f).coerceIn(13f, 30f),
            lineHeightMultiplier = prefs.getFloat(KEY_LINE_HEIGHT, 1.45f).coerceIn(1.2f, 1.9f),
            isPageMode = prefs.getBoolean(KEY_PAGE_MODE, false),
            ttsSpeechRate = prefs.getFloat(KEY_TTS_RATE, 1f).coerceIn(0.6f, 1.8f),
            bionicReading = prefs.getBoolean(KEY_BIONIC, false)
        )
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background;
     * nothing is clamped here, so the caller's values are stored unchanged.
     */
    fun save(context: Context, value: ReaderPreferences) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_THEME, value.theme.name)
            .putString(KEY_FONT, value.fontFamily.name)
            .putFloat(KEY_FONT_SIZE, value.fontSizeSp)
            .putFloat(KEY_LINE_HEIGHT, value.lineHeightMultiplier)
            .putBoolean(KEY_PAGE_MODE, value.isPageMode)
            .putFloat(KEY_TTS_RATE, value.ttsSpeechRate)
            .putBoolean(KEY_BIONIC, value.bionicReading)
            .apply()
    }
}
