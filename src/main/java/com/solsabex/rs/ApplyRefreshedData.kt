/*
 * Copies one freshly loaded snapshot into the matching Compose state holders, one plain assignment
 * per holder. The snapshot holds books, cards, known words, statistics, dictionary size and
 * provider latencies.
 */
package com.solsabex.rs

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import uniffi.solsabex_core.FfiBookMeta
import uniffi.solsabex_core.FfiGlobalReadingStats
import uniffi.solsabex_core.FfiKnownWord
import uniffi.solsabex_core.FfiProviderLatency
import uniffi.solsabex_core.FfiReadingStats
import uniffi.solsabex_core.FfiWordCard

/**
 * This function has no logic of its own: each value goes to the holder of the same name, so the
 * caller must gather every value before calling.
 */
internal fun applyRefreshedData(
    books: List<FfiBookMeta>,
    cards: List<FfiWordCard>,
    dueCards: List<FfiWordCard>,
    knownWords: List<FfiKnownWord>,
    globalStats: FfiGlobalReadingStats,
    bookStats: List<FfiReadingStats>,
    offlineDictCount: Long,
    providerStatuses: List<FfiProviderLatency>,
    booksState: MutableState<List<FfiBookMeta>>,
    cardsState: MutableState<List<FfiWordCard>>,
    dueCardsState: MutableState<List<FfiWordCard>>,
    knownWordsState: MutableState<List<FfiKnownWord>>,
    globalStatsState: MutableState<FfiGlobalReadingStats?>,
    bookStatsState: MutableState<List<FfiReadingStats>>,
    offlineDictCountState: MutableLongState,
    providerStatusesState: MutableState<List<FfiProviderLatency>>,
) {
    booksState.value = books
    cardsState.value = cards
    dueCardsState.value = dueCards
    knownWordsState.value = knownWords
    // The holder is nullable, but this function always stores a non-null value in it.
    globalStatsState.value = globalStats
    bookStatsState.value = bookStats
    // The count is written through longValue, the unboxed setter of MutableLongState.
    offlineDictCountState.longValue = offlineDictCount
    providerStatusesState.value = providerStatuses
}
