/*
 * Sends the selected text to the engine for translation with the chosen provider, using the
 * chapter's source language, target language and book id. It then publishes either the outcome or
 * the error into Compose state on the main thread.
 */
package com.solsabex.rs

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import uniffi.solsabex_core.FfiReaderChapterView
import uniffi.solsabex_core.FfiTranslationOutcome
import uniffi.solsabex_core.SolsaBexEngine

suspend fun translateSelection(
    text: String,
    chapterView: FfiReaderChapterView,
    contextSentence: String,
    singleWord: Boolean,
    providerId: String,
    engine: MutableState<SolsaBexEngine>,
    translationError: MutableState<String?>,
    translationOutcome: MutableState<FfiTranslationOutcome?>,
) {
    // The engine call runs on the caller's dispatcher. Anything it throws goes to the failure
    // branch instead of escaping.
    runCatching {
        engine.value.translateTextWithProvider(
            text, chapterView.sourceLang, chapterView.targetLang,
            contextSentence, chapterView.bookId, singleWord, providerId
        )
    }.onSuccess { result ->
        withContext(Dispatchers.Main) {
            translationSuccessUpdate(result, translationError, translationOutcome)
        }
    }.onFailure { error ->
        withContext(Dispatchers.Main) {
            translationFailureUpdate(error, translationOutcome, translationError)
        }
    }
}
