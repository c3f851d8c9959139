/*
 * Runs the book search on the IO dispatcher and replaces the results state with the returned hits.
 */
package com.solsabex.rs.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import uniffi.solsabex_core.FfiParagraphHit

/** Off-main-thread book search → results state. */
internal suspend fun runBookSearch(
    q: String,
    onSearchInBook: suspend (String) -> List<FfiParagraphHit>,
    searchResults: MutableState<List<FfiParagraphHit>>,
) {
    // The state is assigned only after the search returns; if it throws or is cancelled, the
    // earlier results stay.
    searchResults.value = withContext(Dispatchers.IO) { onSearchInBook(q) }
}
