/*
 * Renders a modal bottom sheet of reader controls that keeps no reading preferences of its own.
 * Every switch, tile, chip and slider builds a modified copy of the passed-in ReaderPreferences
 * and sends it to onPreferencesChange, so a control only moves once the caller stores that copy
 * and recomposes the sheet with it. The parallel-translation flag follows the same hoisted pattern
 * through its own callback. Brightness is the exception: it lives in remembered local state and is
 * written straight to the hosting Activity's window attributes, outside the preferences object.
 */
package com.solsabex.rs.ui

import android.app.Activity
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

/**
 * Reader settings sheet:
 *  - Screen brightness (with an "auto" reset)
 *  - Page-flip mode (horizontal)
 *  - Parallel (inline) translation toggle
 *  - Bionic reading — bolds word prefixes
 *  - Theme presets
 *  - Font family + size + line spacing
 *  - TTS speech speed
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun ReaderSettingsSheet(
    preferences: ReaderPreferences,
    showParallel: Boolean,
    onPreferencesChange: (ReaderPreferences) -> Unit,
    onShowParallelChange: (Boolean) -> Unit,
    onDismiss: () -> Unit
) {
    val context = LocalContext.current
    // When the composition's context is not itself an Activity, activity is null; brightness
    // changes then update only the local state and no window is touched.
    val activity = context as? Activity
    // -1f = follow system brightness; otherwise the per-window override.
    val brightness = remember {
        // Read only on first composition, so reopening the sheet shows whatever the window already
        // carries; -1f is the fallback when no window is reachable.
        mutableFloatStateOf(activity?.window?.attributes?.screenBrightness ?: -1f)
    }

    // Updates the remembered state first so the slider recomposes, then changes screenBrightness
    // on the window's attributes object and assigns it back, because assigning window.attributes
    // is what makes the window apply the new value.
    fun applyBrightness(value: Float) {
        brightness.floatValue = value
        activity?.window?.let { window ->
            val attrs = window.attributes
            attrs.screenBrightness = value
            window.attributes = attrs
        }
    }

    // Swiping the sheet down or tapping the scrim calls onDismiss; the caller is expected to stop
    // composing the sheet in response.
    ModalBottomSheet(onDismissRequest = onDismiss) {
        // Scrolls vertically because the full list of controls can be taller than the sheet.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text("Reader Settings", style = MaterialTheme.typography.titleLarge)

            // --- Brightness ---
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("Brightness", style = MaterialTheme.typography.labelLarge)
                // Passes -1f, which the window treats as following the system level; the slider
                // then parks at its 0.5 midpoint.
                TextButton(onClick = { applyBrightness(-1f) }) { Text("Auto") }
            }
            // Auto mode (a negative value) is shown at 0.5 without writing anything; a stored
            // value is clamped only for display, so a window value of 0.02 shows as 0.05.
            val brightnessValue = if (brightness.floatValue < 0f) 0.5f else brightness.floatValue.coerceIn(0.05f, 1f)
            // Every drag value is clamped to 0.05..1 before being applied, so the slider never
            // writes zero or a negative value; only the Auto button sets -1f.
            Slider(
                value = brightnessValue,
                onValueChange = { applyBrightness(it.coerceIn(0.05f, 1f)) },
                valueRange = 0.05f..1f
            )

            // --- Page-flip mode ---
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("Page-flip mode (Horizontal)")
                // The switch holds no state of its own and flips only after the caller feeds back
                // preferences with isPageMode changed.
                Switch(
                    checked = preferences.isPageMode,
                    onCheckedChange = { onPreferencesChange(preferences.copy(isPageMode = it)) }
                )
            }

            // --- Parallel translation ---
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("Show parallel translation")
                // Kept outside ReaderPreferences and passed straight through to its own callback.
                Switch(checked = showParallel, onCheckedChange = onShowParallelChange)
            }

            // --- Bionic reading ---
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("Bionic Reading (bold prefixes)")
                Switch(
                    checked = preferences.bionicReading,
                    onCheckedChange = { onPreferencesChange(preferences.copy(bionicReading = it)) }
                )
            }

            // --- Theme presets ---
            Text("Theme", style = MaterialTheme.typography.labelLarge)
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // One equal-weight tile per ReaderThemeMode entry, in declaration order; the tiles
                // share one row, so each added entry narrows all of them.
                ReaderThemeMode.entries.forEach { mode ->
                    val selected = preferences.theme == mode
                    // Each tile is painted in its theme's own background and text colours as a
                    // preview. The selected tile gets a 2 dp brand-blue border, the others a 1 dp
                    // card border.
                    Surface(
                        onClick = { onPreferencesChange(preferences.copy(theme = mode)) },
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(8.dp),
                        color = mode.background,
                        border = BorderStroke(
                            width = if (selected) 2.dp else 1.dp,
                            color = if (selected) SolsaBexColors.BrandBlue else SolsaBexColors.CardBorder
                        )
                    ) {
                        Text(
                            text = mode.label,
                            color = mode.textPrimary,
                            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                            style = MaterialTheme.typography.labelMedium,
                            textAlign = TextAlign.Center,
                            modifier = Modifier.padding(vertical = 10.dp, horizontal = 4.dp)
                        )
                    }
                }
            }

            // --- Font family ---
            Text("Font", style = MaterialTheme.typography.labelLarge)
            // Unlike the theme row, chips wrap onto further lines when they do not fit the width.
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                ReaderFontFamily.entries.forEach { family ->
                    FilterChip(
                        selected = preferences.fontFamily == family,
                        onClick = { onPreferencesChange(preferences.copy(fontFamily = family)) },
                        label = { Text(family.label) }
                    )
                }
            }

            // --- Font size ---
            Text("Font size: ${preferences.fontSizeSp.roundToInt()} sp")
            // The slider has no steps, so sizes are fractional and each drag frame sends a new
            // copy; the label rounds, so 16.6 shows as "17 sp".
            Slider(
                value = preferences.fontSizeSp,
                onValueChange = { onPreferencesChange(preferences.copy(fontSizeSp = it)) },
                valueRange = 13f..30f
            )

            // --- Line spacing ---
            Text("Line spacing: ${"%.2f".format(preferences.lineHeightMultiplier)}x")
            // The label shows two decimals, so 1.456 reads "1.46x". Kotlin's String.format uses
            // the default locale, so the separator may be a comma.
            Slider(
                value = preferences.lineHeightMultiplier,
                onValueChange = { onPreferencesChange(preferences.copy(lineHeightMultiplier = it)) },
                valueRange = 1.2f..1.9f
            )

            // --- TTS speed ---
            Text("TTS speech speed: ${"%.2f".format(preferences.ttsSpeechRate)}x")
            // Speech rate runs from 0.6x to 1.8x and is labelled with the same two-decimal format.
            Slider(
                value = preferences.ttsSpeechRate,
                onValueChange = { onPreferencesChange(preferences.copy(ttsSpeechRate = it)) },
                valueRange = 0.6f..1.8f
            )

            // Leaves room below the last slider so it does not sit flush against the bottom of the
            // sheet.
            Spacer(Modifier.height(12.dp))
        }
    }
}
