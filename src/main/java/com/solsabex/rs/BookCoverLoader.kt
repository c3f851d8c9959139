/*
 * Fetches a book's cover bytes from the current engine and returns null instead of throwing when
 * the engine call fails.
 */
package com.solsabex.rs

import androidx.compose.runtime.MutableState
import uniffi.solsabex_core.SolsaBexEngine

private class BookCoverLoader(
    private val activity: MainActivity,
    private val engine: MutableState<SolsaBexEngine>,
) {
    suspend operator fun invoke(bookId: Long): ByteArray? =
        runCatching { engine.value.getBookCover(bookId) }.getOrNull()
}
