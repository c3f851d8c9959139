/*
 * Asks the engine to explain the selected text within its sentence, using the chapter's language
 * pair and the given mode. The returned text goes into a single Compose state on the main thread.
 */
package com.solsabex.rs

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import uniffi.solsabex_core.FfiExplainMode
import uniffi.solsabex_core.FfiReaderChapterView
import uniffi.solsabex_core.SolsaBexEngine

suspend fun explainSelection(
    sourceText: String,
    chapterView: FfiReaderChapterView,
    contextSentence: String,
    mode: FfiExplainMode,
    engine: MutableState<SolsaBexEngine>,
    aiExplanation: MutableState<String?>,
) {
    runCatching {
        engine.value.explainInContext(
            sourceText,
            chapterView.sourceLang,
            chapterView.targetLang,
            contextSentence,
            mode,
        )
    }.onSuccess { result ->
        withContext(Dispatchers.Main) {
            aiExplanation.value = result
        }
    }.onFailure { error ->
        withContext(Dispatchers.Main) {
            // Errors share the state used for results, so the UI shows the exception message in
            // place of an explanation, or this fixed fallback when the message is null.
            aiExplanation.value = error.message ?: "Explanation unavailable"
        }
    }
}
