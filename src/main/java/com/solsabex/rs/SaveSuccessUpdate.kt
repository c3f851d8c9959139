/*
 * Applies a successful card save to the reader on the caller's thread. It shows the reopened
 * chapter, closes the translation outcome and confirms the save with a notice. saveCardAndOpen
 * calls it inside Dispatchers.Main.
 */
package com.solsabex.rs

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import uniffi.solsabex_core.FfiReaderChapterView
import uniffi.solsabex_core.FfiTranslationOutcome

/**
 * Updates UI after a successful save: sets the reopened chapter view, clears the outcome,
 * and shows a confirmation notice.
 */
internal fun saveSuccessUpdate(
    view: FfiReaderChapterView,
    outcome: FfiTranslationOutcome,
    activeChapter: MutableState<FfiReaderChapterView?>,
    translationOutcome: MutableState<FfiTranslationOutcome?>,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
) {
    activeChapter.value = view
    // Clearing the outcome after the view is set means the translation result is dismissed once
    // the saved card is visible.
    translationOutcome.value = null
    // The raw string keeps the quotation marks literal, so a sourceText of cat gives: Saved "cat"
    // to Dictionary.
    showNotice(scope, snackbarHostState, """Saved "${outcome.sourceText}" to Dictionary""")
}
