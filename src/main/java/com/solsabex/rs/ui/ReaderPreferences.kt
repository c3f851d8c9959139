/*
 * Immutable snapshot of the reader's display and speech settings; its defaults match the fallbacks
 * ReaderPreferencesStore.load uses for missing keys.
 */
package com.solsabex.rs.ui

data class ReaderPreferences(
    val theme: ReaderThemeMode = ReaderThemeMode.SEPIA,
    val fontFamily: ReaderFontFamily = ReaderFontFamily.SERIF,
    val fontSizeSp: Float = 18f,
    val lineHeightMultiplier: Float = 1.45f,
    val isPageMode: Boolean = false,
    val ttsSpeechRate: Float = 1f,
    val bionicReading: Boolean = false
)
