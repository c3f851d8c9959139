/*
 * Top-bar action buttons for a reader screen and a floating button that brings hidden bars back.
 * All state is hoisted: each button writes to a MutableState handed in by the caller rather than
 * owning it. The "Hide Bar" action and ReaderShowChromeButton share the same showChrome flag: one
 * sets it false, the other sets it true.
 */
package com.solsabex.rs.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.FullscreenExit
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Psychology
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.outlined.List
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.StickyNote2
import androidx.compose.material.icons.outlined.TextFields
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import uniffi.solsabex_core.FfiReaderParagraphView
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

/*
 * Composables for the action menu of a long-pressed paragraph, where every action first sets the
 * shared longPressedPara state to null and then passes the paragraph to a callback or another
 * state. Translate also copies the paragraph's original text into activeContext before calling
 * onTranslateParagraph. The TTS action passes the paragraph index, Edit stores the paragraph in
 * editingPara, and each highlight button passes a hex colour. DismissButton only clears
 * longPressedPara, and EditingTitle labels the edit view with a one-based paragraph number. The
 * MutableState holders come from the caller and are shared by these functions.
 */
// The composable bodies for the paragraph action buttons, the highlight colour labels, the
// dismiss button and the editing title.
@Composable
fun ParagraphControls(
    para: FfiReaderParagraphView,
    onTranslateParagraph: (FfiReaderParagraphView) -> Unit,
    onStartTtsFrom: (UInt) -> Unit,
    longPressedPara: MutableState<FfiReaderParagraphView?>,
    activeContext: MutableState<String?>,
    editingPara: MutableState<FfiReaderParagraphView?>,
    onHighlightParagraph: (FfiReaderParagraphView, String) -> Unit,
) {
    // The actions are stacked vertically with 8dp gaps and aligned to the start edge, and each
    // full-width button fills the column.
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Run Translate: translate only this paragraph.
        Button(
            onClick = {
                longPressedPara.value = null
                activeContext.value = para.original
                onTranslateParagraph(para)
            },
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text("Run Translate")
        }

        // Start TTS from this paragraph.
        OutlinedButton(
            onClick = {
                longPressedPara.value = null
                onStartTtsFrom(para.index)
            },
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text("Start TTS from this paragraph")
        }

        // Edit this paragraph.
        OutlinedButton(
            onClick = {
                longPressedPara.value = null
                editingPara.value = para
            },
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text("Edit paragraph text")
        }

        // Highlight colour picker row.
        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Each pair holds the hex colour string sent to onHighlightParagraph and the label
            // shown on its button, so a new colour needs only another pair here.
            val colors = listOf("#FFE082" to "Yellow", "#A5D6A7" to "Green", "#90CAF9" to "Blue")
            // Destructuring each Pair gives one button per entry, laid out in list order.
            colors.forEach { (hex, label) ->
                OutlinedButton(
                    onClick = {
                        longPressedPara.value = null
                        onHighlightParagraph(para, hex)
                    },
                ) {
                    Text(label)
                }
            }
        }
    }
}

/**
 * Closes the menu without acting on the paragraph and changes no other state.
 */
@Composable
fun DismissButton(
    longPressedPara: MutableState<FfiReaderParagraphView?>,
) {
    // Dismiss.
    TextButton(
        onClick = { longPressedPara.value = null },
    ) { Text("Dismiss") }
}

@Composable
fun EditingTitle(para: FfiReaderParagraphView) {
    // para.index is a UInt, so the offset uses the unsigned literal 1u, and index 0 is shown as
    // "Paragraph #1".
    Text("Parallator — Paragraph #${para.index + 1u}")
}

/*
 * Builds small Compose pieces of the reader screen that act only on state owned by the caller: an
 * editor for a paragraph's translation draft, buttons that commit or cancel that edit, and a
 * bounded list of the book's most frequent unknown words. None of them holds state of its own.
 * Each writes into MutableState objects passed in, so everything reading the same state recomposes
 * when the draft, the edited paragraph or the vocabulary flag changes. ReaderScreen's top-vocabulary
 * dialog is built from the list, its rows and the close button.
 */
/**
 * Shows the paragraph's source text in small type above a field bound to draft. Every keystroke
 * writes straight into the shared state, so ParagraphTranslateButton later reads exactly what was
 * typed.
 */
@Composable
private fun ParagraphDraftEditor(para: FfiReaderParagraphView, draft: MutableState<String>) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            para.original,
            style = MaterialTheme.typography.bodySmall,
        )
        // minLines = 3 keeps the field at least three lines tall even when the draft is empty.
        OutlinedTextField(
            value = draft.value,
            onValueChange = { draft.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Your translation") },
            minLines = 3,
        )
    }
}

/**
 * Clears editingPara before calling onEditParagraphTranslation, so the edit state is already reset
 * when the callback runs. Whitespace-only text also counts as blank: for example "  \n" goes on as
 * null, while " hi " goes on with its spaces intact.
 */
@Composable
private fun ParagraphTranslateButton(
    para: FfiReaderParagraphView,
    draft: MutableState<String>,
    editingPara: MutableState<FfiReaderParagraphView?>,
    onEditParagraphTranslation: (FfiReaderParagraphView, String?) -> Unit,
) {
    // A blank draft is passed on as null.
    Button(onClick = {
        editingPara.value = null
        onEditParagraphTranslation(para, draft.value.takeIf { it.isNotBlank() })
    }) { Text("Translate") }
}

/**
 * Drops the edit without touching draft, so typed text stays in that state object.
 */
@Composable
private fun CancelEditButton(editingPara: MutableState<FfiReaderParagraphView?>) {
    TextButton(onClick = { editingPara.value = null }) { Text("Cancel") }
}

/**
 * Only lowers the showTopVocab flag and leaves the topVocab list as it is.
 */
@Composable
internal fun CloseTopVocabButton(showTopVocab: MutableState<Boolean>) {
    TextButton(onClick = { showTopVocab.value = false }) { Text("Close") }
}

@Composable
internal fun TopVocabList(
    topVocab: MutableState<List<FfiWordFrequency>>,
    showTopVocab: MutableState<Boolean>,
    onWordTap: (String, String) -> Unit,
    onMarkKnown: (String) -> Unit,
) {
    // Reading topVocab.value here subscribes this composable to the list. Assigning a new list
    // redraws it, including a switch to the empty message.
    val list = topVocab.value
    if (list.isEmpty()) {
        Text("No unknown words left in this book.")
    } else {
        // The fixed 320 dp height bounds the list, which then scrolls inside that space instead of
        // growing with the number of words.
        LazyColumn(
            modifier = Modifier.height(320.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // Rows are keyed by the normalized word, so keys must be unique across the list. The
            // key keeps each row tied to its word when entries are removed or reordered. Each row
            // also receives both shared states and both callbacks.
            items(list, key = { it.normalized }) { freq ->
                VocabRow(freq, topVocab, showTopVocab, onWordTap, onMarkKnown)
            }
        }
    }
}

/**
 * Has the same effect as the Close button's click. Because it is a plain function, it can be
 * called outside composition.
 */
internal fun hideTopVocab(showTopVocab: MutableState<Boolean>) {
    showTopVocab.value = false
}

/**
 * One row of the top-vocabulary list: rank, word and count. Tapping the row closes the list and
 * translates the word (TopVocabWordTap); the check button marks the word known and drops it from
 * the list while the dialog stays open (RemoveKnownWord).
 */
@Composable
private fun VocabRow(
    freq: FfiWordFrequency,
    topVocab: MutableState<List<FfiWordFrequency>>,
    showTopVocab: MutableState<Boolean>,
    onWordTap: (String, String) -> Unit,
    onMarkKnown: (String) -> Unit,
) {
    // rank is zero-based, so it is shown plus one.
    val rank = topVocab.value.indexOf(freq)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = TopVocabWordTap(onWordTap, freq, showTopVocab))
            .padding(vertical = 6.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                "${rank + 1}. ",
                style = MaterialTheme.typography.labelSmall,
                modifier = Modifier.width(28.dp),
            )
            Text(freq.normalized, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // occurrences is the frequency from FfiWordFrequency, shown as a
            // number followed by ×.
            Text("${freq.occurrences}×", style = MaterialTheme.typography.labelSmall, color = Color.Gray)
            Spacer(Modifier.width(8.dp))
            IconButton(
                onClick = RemoveKnownWord(onMarkKnown, freq, topVocab),
                modifier = Modifier.size(32.dp),
            ) { Icon(Icons.Default.Check, "标记已学", modifier = Modifier.size(16.dp)) }
        }
    }
}
