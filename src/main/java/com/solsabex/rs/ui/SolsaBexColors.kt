/*
 * Shared brand colour constants; SolsaBexTheme feeds them into the Material light colour scheme.
 */
package com.solsabex.rs.ui

import androidx.compose.ui.graphics.Color

internal object SolsaBexColors {
    val BrandBlue = Color(0xFF3897F1)
    val BrandBlueDark = Color(0xFF1E78D6)
    /**
     * Holds the same value as the background of ReaderThemeMode.LIGHT.
     */
    val LightBackground = Color(0xFFFAFAFA)
    val CardWhite = Color(0xFFFFFFFF)
    val CardBorder = Color(0xFFE3E7EC)
    val GrayText = Color(0xFF818C97)
    val DarkText = Color(0xFF1F2329)
    val BadgeOverlay = Color(0xCC1C2430)

    /**
     * The two ends of the brand gradient (cover placeholders, the home title).
     */
    val BrandStart = BrandBlue
    val BrandEnd = BrandBlueDark
}
