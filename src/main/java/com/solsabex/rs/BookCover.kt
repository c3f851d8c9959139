/*
 * Fetches a book's cover bytes from the current engine, returning null if the engine call throws.
 */
package com.solsabex.rs

import androidx.compose.runtime.MutableState
import uniffi.solsabex_core.SolsaBexEngine

suspend fun loadBookCover(bookId: Long, engine: MutableState<SolsaBexEngine>): ByteArray? {
    return runCatching { engine.value.getBookCover(bookId) }.getOrNull()
}
