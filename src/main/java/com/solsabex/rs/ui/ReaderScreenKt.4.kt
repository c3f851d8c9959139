/*
 * Builds small Compose pieces of the reader screen that act only on state owned by the caller: an
 * editor for a paragraph's translation draft, buttons that commit or cancel that edit, and a
 * bounded list of the book's most frequent unknown words. None of them holds state of its own.
 * Each writes into MutableState objects passed in, so everything reading the same state recomposes
 * when the draft, the edited paragraph or the vocabulary flag changes. Two further composables
 * forward a long argument list unchanged to ReaderScreen.
 */
package com.solsabex.rs.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import uniffi.solsabex_core.FfiReaderChapterView
import uniffi.solsabex_core.FfiReaderParagraphView
import uniffi.solsabex_core.FfiTranslationOutcome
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
private fun CloseTopVocabButton(showTopVocab: MutableState<Boolean>) {
    TextButton(onClick = { showTopVocab.value = false }) { Text("Close") }
}

@Composable
private fun TopVocabList(
    topVocab: MutableState<List<FfiWordFrequency>>,
    showTopVocab: MutableState<Boolean>,
    onWordTap: (String, String?) -> Unit,
    onMarkKnown: (FfiWordFrequency) -> Unit,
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
private fun hideTopVocab(showTopVocab: MutableState<Boolean>) {
    showTopVocab.value = false
}

/**
 * Passes every argument positionally to ReaderScreen in declared order, so any change to
 * ReaderScreen's parameter list must be mirrored here.
 */
@Composable
private fun ReaderScreenRestartA(
    view: FfiReaderChapterView,
    paragraphs: List<FfiReaderParagraphView>,
    uniqueCount: UInt,
    preferences: ReaderPreferences,
    translationOutcome: FfiTranslationOutcome?,
    message: String?,
    busy: Boolean,
    modelReady: Boolean,
    initialProgress: UInt,
    onDownloadModel: () -> Unit,
    onComprehensionCheck: (String?) -> Unit,
    onPreferGoogleTranslate: (String, Boolean) -> Unit,
    onClearModelPreference: (String) -> Unit,
    onSaveTranslateFailureDecision: (String) -> Unit,
    onGenerateParagraphImages: (String?) -> Unit,
    onWordTap: (String, String?) -> Unit,
    onTranslateAll: (Boolean) -> Unit,
    onEditParagraphTranslation: (FfiReaderParagraphView, String?) -> Unit,
    onMarkKnown: (FfiWordFrequency) -> Unit,
    onPreviousChapter: () -> Unit,
    onNextChapter: () -> Unit,
    onDismissMessage: () -> Unit,
    onTranslateParagraph: (FfiReaderParagraphView, Boolean) -> Unit,
    onExplainParagraph: (FfiReaderParagraphView, String) -> Unit,
    onSpeakParagraph: (FfiReaderParagraphView) -> Unit,
    onSetLanguagePair: (String, String) -> Unit,
    onSaveProgress: (UInt, UInt) -> Unit,
    onOpenSettings: (ReaderPreferences) -> Unit,
    onAskQuestion: (String, String, String, (String) -> Unit) -> Unit,
    initialDraft: String,
    onGenerateImage: (String, String, (String?) -> Unit) -> Unit,
    modifier: Modifier,
) = ReaderScreen(
    view, paragraphs, uniqueCount, preferences, translationOutcome, message, busy, modelReady, initialProgress,
    onDownloadModel, onComprehensionCheck, onPreferGoogleTranslate, onClearModelPreference,
    onSaveTranslateFailureDecision, onGenerateParagraphImages, onWordTap, onTranslateAll,
    onEditParagraphTranslation, onMarkKnown, onPreviousChapter, onNextChapter, onDismissMessage,
    onTranslateParagraph, onExplainParagraph, onSpeakParagraph, onSetLanguagePair, onSaveProgress,
    onOpenSettings, onAskQuestion, initialDraft, onGenerateImage, modifier,
)

/**
 * Forwards the same arguments in the same order as ReaderScreenRestartA, so it too must follow any
 * change to ReaderScreen's parameters.
 */
@Composable
private fun ReaderScreenRestartB(
    view: FfiReaderChapterView,
    paragraphs: List<FfiReaderParagraphView>,
    uniqueCount: UInt,
    preferences: ReaderPreferences,
    translationOutcome: FfiTranslationOutcome?,
    message: String?,
    busy: Boolean,
    modelReady: Boolean,
    initialProgress: UInt,
    onDownloadModel: () -> Unit,
    onComprehensionCheck: (String?) -> Unit,
    onPreferGoogleTranslate: (String, Boolean) -> Unit,
    onClearModelPreference: (String) -> Unit,
    onSaveTranslateFailureDecision: (String) -> Unit,
    onGenerateParagraphImages: (String?) -> Unit,
    onWordTap: (String, String?) -> Unit,
    onTranslateAll: (Boolean) -> Unit,
    onEditParagraphTranslation: (FfiReaderParagraphView, String?) -> Unit,
    onMarkKnown: (FfiWordFrequency) -> Unit,
    onPreviousChapter: () -> Unit,
    onNextChapter: () -> Unit,
    onDismissMessage: () -> Unit,
    onTranslateParagraph: (FfiReaderParagraphView, Boolean) -> Unit,
    onExplainParagraph: (FfiReaderParagraphView, String) -> Unit,
    onSpeakParagraph: (FfiReaderParagraphView) -> Unit,
    onSetLanguagePair: (String, String) -> Unit,
    onSaveProgress: (UInt, UInt) -> Unit,
    onOpenSettings: (ReaderPreferences) -> Unit,
    onAskQuestion: (String, String, String, (String) -> Unit) -> Unit,
    initialDraft: String,
    onGenerateImage: (String, String, (String?) -> Unit) -> Unit,
    modifier: Modifier,
) = ReaderScreen(
    view, paragraphs, uniqueCount, preferences, translationOutcome, message, busy, modelReady, initialProgress,
    onDownloadModel, onComprehensionCheck, onPreferGoogleTranslate, onClearModelPreference,
    onSaveTranslateFailureDecision, onGenerateParagraphImages, onWordTap, onTranslateAll,
    onEditParagraphTranslation, onMarkKnown, onPreviousChapter, onNextChapter, onDismissMessage,
    onTranslateParagraph, onExplainParagraph, onSpeakParagraph, onSetLanguagePair, onSaveProgress,
    onOpenSettings, onAskQuestion, initialDraft, onGenerateImage, modifier,
)
