/*
 * Reader colour themes: each constant bundles a display label with the background, surface, text,
 * highlight and accent colours that the reader draws with.
 */
package com.solsabex.rs.ui

import androidx.compose.ui.graphics.Color

/**
 * ReaderPreferencesStore saves a theme by its constant name, so renaming a constant makes saved
 * choices fall back to SEPIA.
 */
enum class ReaderThemeMode(
    val label: String,
    val background: Color,
    val surface: Color,
    val textPrimary: Color,
    val textSecondary: Color,
    val learningWord: Color,
    val accent: Color
) {
    LIGHT(
        label = "Light",
        background = Color(0xFFFAFAFA),
        surface = Color(0xFFFFFFFF),
        textPrimary = Color(0xFF1C1B1F),
        textSecondary = Color(0xFF5A5A60),
        learningWord = Color(0xFFD84315),
        accent = Color(0xFF1565C0)
    ),
    /**
     * SEPIA is the default in ReaderPreferences and the fallback when a stored theme name is
     * unknown.
     */
    SEPIA(
        label = "Sepia",
        background = Color(0xFFF4ECD8),
        surface = Color(0xFFEDE1C5),
        textPrimary = Color(0xFF3E2F1C),
        textSecondary = Color(0xFF6B5740),
        learningWord = Color(0xFFB7410E),
        accent = Color(0xFF8D5524)
    ),
    DARK(
        label = "Dark",
        background = Color(0xFF1A1C1E),
        surface = Color(0xFF25282C),
        textPrimary = Color(0xFFE2E2E6),
        textSecondary = Color(0xFFA0A4AA),
        learningWord = Color(0xFFFFB74D),
        accent = Color(0xFF82B1FF)
    ),
    /**
     * AMOLED reuses DARK's learningWord value; all its other colours differ.
     */
    AMOLED(
        label = "AMOLED",
        background = Color(0xFF000000),
        surface = Color(0xFF121212),
        textPrimary = Color(0xFFDCDCDC),
        textSecondary = Color(0xFF8C8C8C),
        learningWord = Color(0xFFFFB74D),
        accent = Color(0xFF64B5F6)
    )
}
