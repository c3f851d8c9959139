package com.solsabex.rs.ui

import androidx.compose.runtime.MutableState
import uniffi.solsabex_core.FfiGlobalSearchHit

/** Runs the global search for the trimmed text of the library search field. */
internal suspend fun runGlobalSearch(
    onGlobalSearch: suspend (String) -> List<FfiGlobalSearchHit>,
    searchQuery: MutableState<String>,
): List<FfiGlobalSearchHit> = onGlobalSearch(searchQuery.value.trim())
