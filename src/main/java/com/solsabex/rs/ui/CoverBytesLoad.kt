/*
 * Loads a book's cover on the IO dispatcher and publishes it into Compose state.
 */
package com.solsabex.rs.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import uniffi.solsabex_core.FfiBookMeta

internal suspend fun loadCoverInto(
    loadCoverBytes: suspend (Long) -> ByteArray?,
    book: FfiBookMeta,
    coverBytes: MutableState<ByteArray?>,
) {
    // A null result is also stored, replacing any earlier bytes.
    coverBytes.value = withContext(Dispatchers.IO) { loadCoverBytesFor(loadCoverBytes, book) }
}
