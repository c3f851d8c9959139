/*
 * Supplies the app-wide Material 3 theme: a single fixed light colour scheme, built mostly from
 * SolsaBexColors with no dark variant, wrapped around any composable content.
 */
package com.solsabex.rs.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Roles not listed here keep the defaults of lightColorScheme.
 */
private val SolsaBexLightScheme = lightColorScheme(
    primary = SolsaBexColors.BrandBlue,
    onPrimary = Color.White,
    primaryContainer = Color(0xFFDCEEFF),
    onPrimaryContainer = Color(0xFF0B3B6B),
    secondary = SolsaBexColors.BrandBlueDark,
    onSecondary = Color.White,
    background = SolsaBexColors.LightBackground,
    onBackground = SolsaBexColors.DarkText,
    surface = SolsaBexColors.CardWhite,
    onSurface = SolsaBexColors.DarkText,
    surfaceVariant = Color(0xFFF0F3F7),
    onSurfaceVariant = SolsaBexColors.GrayText,
    outline = SolsaBexColors.CardBorder
)

@Composable
internal fun SolsaBexAppTheme(content: @Composable () -> Unit) {
    // Only the colour scheme is overridden; typography and shapes stay at the MaterialTheme
    // defaults.
    MaterialTheme(
        colorScheme = SolsaBexLightScheme,
        content = content
    )
}
