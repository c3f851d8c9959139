/*
 * Reader typefaces, each pairing a display label with the Compose font family used to draw text.
 */
package com.solsabex.rs.ui

import androidx.compose.ui.text.font.FontFamily

enum class ReaderFontFamily(val label: String, val composeFont: FontFamily) {
    SERIF("Serif", FontFamily.Serif),
    SANS("Sans", FontFamily.SansSerif),
    MONO("Mono", FontFamily.Monospace)
}
