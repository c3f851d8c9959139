/*
 * Top-bar action buttons for a reader screen and a floating button that brings hidden bars back.
 * All state is hoisted: each button writes to a MutableState handed in by the caller rather than
 * owning it. The "Hide Bar" action and ReaderShowChromeButton share the same showChrome flag: one
 * sets it false, the other sets it true.
 */
package com.solsabex.rs.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FullscreenExit
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Psychology
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.outlined.List
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.StickyNote2
import androidx.compose.material.icons.outlined.TextFields
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import uniffi.solsabex_core.FfiWordFrequency

/**
 * The RowScope receiver means this must be called inside a Row. Buttons only set their flags to
 * true, so closing a sheet is up to whoever holds that state.
 */
@Composable
private fun RowScope.ReaderTopBarActions(
    onOpenToc: () -> Unit,
    scope: CoroutineScope,
    onLoadTopVocabulary: suspend () -> List<FfiWordFrequency>,
    onToggleTts: () -> Unit,
    showSearchSheet: MutableState<Boolean>,
    showHighlightsSheet: MutableState<Boolean>,
    showTopVocab: MutableState<Boolean>,
    topVocab: MutableState<List<FfiWordFrequency>>,
    isTtsPlaying: Boolean,
    showChrome: MutableState<Boolean>,
    showSettingsSheet: MutableState<Boolean>
) {
    IconButton(onClick = onOpenToc) { Icon(Icons.Outlined.List, "Chapters") }
    IconButton(onClick = {
        showSearchSheet.value = true
    }) { Icon(Icons.Outlined.Search, "Search") }
    IconButton(onClick = {
        showHighlightsSheet.value = true
    }) { Icon(Icons.Outlined.StickyNote2, "Highlights & Notes") }
    // The panel flag is set before loading starts, so topVocab may still hold an earlier
    // list until the load finishes. Repeated taps launch separate loads, and the last one to
    // finish wins.
    IconButton(onClick = {
        showTopVocab.value = true
        scope.launch { topVocab.value = onLoadTopVocabulary() }
    }) { Icon(Icons.Filled.Psychology, "Top Vocabulary") }
    IconButton(onClick = onToggleTts) {
        // isTtsPlaying is a plain Boolean, so the icon changes only when the caller recomposes
        // with a new value after onToggleTts.
        Icon(if (isTtsPlaying) Icons.Filled.Stop else Icons.Filled.PlayArrow, "TTS")
    }
    // Once hidden, the bar comes back only through the showChrome flag, for example via
    // ReaderShowChromeButton.
    IconButton(onClick = {
        showChrome.value = false
    }) { Icon(Icons.Filled.Visibility, "Hide Bar") }
    IconButton(onClick = {
        showSettingsSheet.value = true
    }) { Icon(Icons.Outlined.TextFields, "Display settings") }
}

/**
 * Returns the receiver unchanged, so 0.4f gives 0.4f.
 */
private fun Float.chapterRatioOf(): Float {
    return this
}

/**
 * Floating button shown only when the chrome (top/bottom bars) is hidden.
 * Tapping it shows the controls again.
 */
@Composable
private fun ReaderShowChromeButton(
    theme: ReaderThemeMode,
    showChrome: MutableState<Boolean>
) {
    // Reading .value during composition subscribes this composable to the flag, so the button
    // appears and disappears as it changes.
    val chromeVisible = showChrome.value
    if (!chromeVisible) {
        IconButton(
            onClick = {
                showChrome.value = true
            },
            modifier = Modifier
                .background(theme.surface.copy(alpha = 0.85f))
        ) {
            Icon(
                imageVector = Icons.Filled.FullscreenExit,
                contentDescription = "Show controls",
                tint = theme.textPrimary
            )
        }
    }
}
