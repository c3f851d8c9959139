/*
 * Builds small Compose pieces of the reader screen that act only on state owned by the caller: an
 * editor for a paragraph's translation draft, buttons that commit or cancel that edit, and a
 * bounded list of the book's most frequent unknown words. None of them holds state of its own.
 * Each writes into MutableState objects passed in, so everything reading the same state recomposes
 * when the draft, the edited paragraph or the vocabulary flag changes. ReaderScreen's top-vocabulary
 * dialog is built from the list, its rows and the close button.
 */
package com.solsabex.rs.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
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
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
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
import uniffi.solsabex_core.FfiReaderParagraphView
import uniffi.solsabex_core.FfiWordFrequency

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
