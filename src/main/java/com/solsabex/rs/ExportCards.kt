/*
 * Exports word cards in the chosen format; on success the text becomes the preview and is passed
 * to shareText, on failure a notice is shown.
 */
package com.solsabex.rs

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import uniffi.solsabex_core.FfiCardExportFormat
import uniffi.solsabex_core.SolsaBexEngine

suspend fun MainActivity.exportCards(
    format: FfiCardExportFormat,
    engine: MutableState<SolsaBexEngine>,
    exportedPreview: MutableState<String?>,
    showNotice: (String) -> Unit,
) {
    // The engine call runs on the caller's dispatcher, not Main.
    val result = runCatching {
        engine.value.exportWordCards(null, format)
    }
    // UI updates happen on the main thread
    result.onSuccess { exported ->
        withContext(Dispatchers.Main) {
            exportedPreview.value = exported
            shareText("Export SolsaBex Vocabulary", exported)
        }
    }.onFailure { error ->
        withContext(Dispatchers.Main) {
            // A missing message renders as null in the notice.
            showNotice("Export failed: ${error.message}")
        }
    }
}
