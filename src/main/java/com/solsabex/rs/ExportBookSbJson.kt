/*
 * Asks the engine for a book serialized as JSON and, on success, opens the system share chooser
 * with that text on the main thread. The returned Result carries any export error.
 */
package com.solsabex.rs

import android.content.Intent
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import uniffi.solsabex_core.SolsaBexEngine

suspend fun MainActivity.exportBookSbJson(bookId: Long, engine: MutableState<SolsaBexEngine>) =
    runCatching { engine.value.exportBookSbJson(bookId) }.onSuccess { json ->
        withContext(Dispatchers.Main) {
            val send = Intent(Intent.ACTION_SEND).apply {
                type = "application/json"
                // The JSON travels inline as extra text, not as a file or URI.
                putExtra(Intent.EXTRA_TEXT, json)
            }
            startActivity(Intent.createChooser(send, "Export .sb book"))
        }
    }
