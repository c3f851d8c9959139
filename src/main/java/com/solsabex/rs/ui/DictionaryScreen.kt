/*
 * Shows the vocabulary area as four tabs: saved word cards, the spaced-repetition review queue,
 * tracked word statuses and reading statistics. DictionaryScreen holds the selected tab and the
 * add/edit sheet state, and passes the parent's lists and callbacks down to private tab
 * composables. The tabs keep no data of their own. Each action, such as delete, review, status
 * change, export, speech or save, is sent back through a callback, and the parent is expected to
 * supply new lists. The export preview dialog stays up for as long as the parent keeps a non-null
 * preview string.
 */
package com.solsabex.rs.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import uniffi.solsabex_core.FfiBookMeta
import uniffi.solsabex_core.FfiCardExportFormat
import uniffi.solsabex_core.FfiGlobalReadingStats
import uniffi.solsabex_core.FfiKnownWord
import uniffi.solsabex_core.FfiReadingStats
import uniffi.solsabex_core.FfiTranslationOutcome
import uniffi.solsabex_core.FfiWordCard
import uniffi.solsabex_core.FfiWordStatus

/**
 * Turns a second count into a short label that shows only the two largest units that apply, so
 * seconds are dropped once hours appear.
 */
fun formatReadingDuration(totalSeconds: Long): String {
    // Negative totals are clamped to zero, so they print as "0s" instead of negative parts.
    val seconds = totalSeconds.coerceAtLeast(0)
    val hours = seconds / 3600
    val minutes = (seconds % 3600) / 60
    val secs = seconds % 60
    // The first matching branch wins. For example, 3725 gives 1 hour, 2 minutes and 5 seconds,
    // which prints "1h 2m". 125 gives "2m 5s", and 42 gives "42s".
    return when {
        hours > 0 -> "${hours}h ${minutes}m"
        minutes > 0 -> "${minutes}m ${secs}s"
        else -> "${secs}s"
    }
}

@Composable
fun DictionaryScreen(
    cards: List<FfiWordCard>,
    dueCards: List<FfiWordCard>,
    knownWords: List<FfiKnownWord>,
    globalStats: FfiGlobalReadingStats?,
    bookStats: List<FfiReadingStats>,
    books: List<FfiBookMeta>,
    exportedPreview: String?,
    onDeleteCard: (Long) -> Unit,
    onReviewCard: (Long, Boolean) -> Unit,
    onSetWordStatus: (String, String, FfiWordStatus) -> Unit,
    onExportCards: (FfiCardExportFormat) -> Unit,
    onDismissExport: () -> Unit,
    onSpeakText: (String) -> Unit = {},
    onAutoTranslateWord: suspend (String) -> FfiTranslationOutcome? = { null },
    onSaveNewCard: (String, String, String?, String?) -> Unit = { _, _, _, _ -> },
    onUpdateCard: (Long, String, String?, String?) -> Unit = { _, _, _, _ -> },
    modifier: Modifier = Modifier,
) {
    // Index of the selected tab: 0 cards, 1 review, 2 known, 3 stats. Only tab 0 can change the
    // two sheet flags below.
    var tab by remember { mutableIntStateOf(0) }
    var showAddCard by remember { mutableStateOf(false) }
    // A non-null value means the sheet edits this card. If this is null and showAddCard is true,
    // the sheet creates a new card.
    var editingCard by remember { mutableStateOf<FfiWordCard?>(null) }

    Column(modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // Each label count is read from the list sizes on every recomposition, so it follows
        // whatever the parent passes in. These are the full lists, not the search-filtered cards.
        TabRow(selectedTabIndex = tab) {
            Tab(selected = tab == 0, onClick = { tab = 0 }) { Text("Cards (${cards.size})") }
            Tab(selected = tab == 1, onClick = { tab = 1 }) { Text("Review (${dueCards.size})") }
            Tab(selected = tab == 2, onClick = { tab = 2 }) { Text("Known (${knownWords.size})") }
            Tab(selected = tab == 3, onClick = { tab = 3 }) { Text("Stats") }
        }

        // The else branch catches 3 and any other index, so an unexpected value falls back to the
        // stats tab instead of showing nothing.
        when (tab) {
            0 -> CardsListTab(
                cards = cards,
                onDeleteCard = onDeleteCard,
                onExportCards = onExportCards,
                onSpeakText = onSpeakText,
                onEditCard = { editingCard = it },
                onAddCardClick = { showAddCard = true }
            )
            1 -> FlashcardReviewTab(
                dueCards = dueCards,
                onReviewCard = onReviewCard,
                onSpeakText = onSpeakText
            )
            2 -> KnownWordsTab(
                knownWords = knownWords,
                onSetWordStatus = onSetWordStatus
            )
            else -> StatsTab(
                globalStats = globalStats,
                bookStats = bookStats,
                books = books
            )
        }
    }

    // Both ways of opening share one sheet. onDismiss clears both flags together, so closing the
    // sheet never leaves a stale edit target behind for the next add.
    if (showAddCard || editingCard != null) {
        WordEditingSheet(
            existingCard = editingCard,
            onAutoTranslate = onAutoTranslateWord,
            onSpeakText = onSpeakText,
            onSave = { word, translation, transcription, contextSentence ->
                val currentCard = editingCard
                if (currentCard == null) {
                    // With no edit target, the word typed in the sheet goes to onSaveNewCard along
                    // with the translation and the optional transcription and context sentence.
                    onSaveNewCard(word, translation, transcription, contextSentence)
                } else {
                    // An edit is identified by the card's id, and only translation, transcription
                    // and context sentence are passed. The word argument from the sheet is not
                    // forwarded on this path.
                    onUpdateCard(currentCard.id, translation, transcription, contextSentence)
                }
            },
            onDelete = { id -> onDeleteCard(id) },
            onDismiss = {
                showAddCard = false
                editingCard = null
            }
        )
    }

    // The dialog shows while the parent holds a preview string. Both the Close button and an
    // outside dismiss call onDismissExport, so the parent must clear exportedPreview for the
    // dialog to go away.
    if (exportedPreview != null) {
        // The body shows only the first 1,200 characters of the export text, which keeps a large
        // export from filling the dialog.
        AlertDialog(
            onDismissRequest = onDismissExport,
            confirmButton = { TextButton(onClick = onDismissExport) { Text("Close") } },
            title = { Text("Export preview") },
            text = { Text(exportedPreview.take(1_200)) }
        )
    }
}

@Composable
private fun CardsListTab(
    cards: List<FfiWordCard>,
    onDeleteCard: (Long) -> Unit,
    onExportCards: (FfiCardExportFormat) -> Unit,
    onSpeakText: (String) -> Unit,
    onEditCard: (FfiWordCard) -> Unit,
    onAddCardClick: () -> Unit,
) {
    // The search text lives only while this tab is composed. Switching to another tab and back
    // drops it, and the query starts empty again.
    var query by remember { mutableStateOf("") }
    // The filter is recomputed only when the card list or the query changes. Matching is a
    // case-insensitive substring test on word or translation. For example, the query " Hou "
    // becomes "hou" and matches "House" and also a translation that contains "hou".
    val filteredCards = remember(cards, query) {
        val normalized = query.trim().lowercase()
        if (normalized.isEmpty()) cards
        else cards.filter {
            it.word.lowercase().contains(normalized) ||
                it.translation.lowercase().contains(normalized)
        }
    }

    Box(modifier = Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize().padding(12.dp)) {
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Each button only asks the parent for an export in that format. The result comes
                // back later as exportedPreview on DictionaryScreen.
                OutlinedButton(onClick = { onExportCards(FfiCardExportFormat.CSV) }) { Text("CSV") }
                OutlinedButton(onClick = { onExportCards(FfiCardExportFormat.ANKI_TSV) }) { Text("Anki") }
                OutlinedButton(onClick = { onExportCards(FfiCardExportFormat.TXT) }) { Text("TXT") }
                // The weighted spacer takes up the leftover row width, which pushes the count
                // badge to the right edge.
                Spacer(Modifier.weight(1f))
                Surface(
                    color = SolsaBexColors.BrandBlue,
                    shape = RoundedCornerShape(12.dp)
                ) {
                    // The badge shows the total number of cards, not the filtered count. It stays
                    // the same while a search narrows the list.
                    Text(
                        cards.size.toString(),
                        color = Color.White,
                        style = MaterialTheme.typography.labelMedium,
                        modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp)
                    )
                }
            }

            Spacer(Modifier.height(8.dp))
            // With no cards at all, the search field and list are replaced by a hint. A search
            // that matches nothing just leaves the list empty, with no message.
            if (cards.isEmpty()) {
                Column(Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("Dictionary is empty", style = MaterialTheme.typography.titleLarge)
                    Spacer(Modifier.height(8.dp))
                    Text("Tap any word while reading or press + to add a word.")
                }
            } else {
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it },
                    modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
                    placeholder = { Text("Search dictionary") },
                    singleLine = true
                )
                LazyColumn(Modifier.fillMaxSize()) {
                    // Cards are keyed by id, so each row keeps its identity as the list is
                    // filtered or updated. Lazy lists reject duplicate keys, so ids must be unique
                    // in the list. Tapping a card opens it in the edit sheet through onEditCard.
                    items(filteredCards, key = { it.id }) { card ->
                        Card(
                            modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp).clickable { onEditCard(card) }
                        ) {
                            Row(
                                Modifier.fillMaxWidth().padding(12.dp),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.SpaceBetween
                            ) {
                                Column(Modifier.weight(1f)) {
                                    Row(verticalAlignment = Alignment.CenterVertically) {
                                        Text(card.word, style = MaterialTheme.typography.titleSmall)
                                        IconButton(onClick = { onSpeakText(card.word) }) {
                                            Icon(Icons.Default.VolumeUp, contentDescription = "Play audio", modifier = Modifier.size(18.dp))
                                        }
                                    }
                                    // Transcription is optional. When it is null, the bracketed
                                    // line is left out entirely.
                                    card.transcription?.let { transcription ->
                                        Text(
                                            "[$transcription]",
                                            style = MaterialTheme.typography.labelSmall,
                                            color = MaterialTheme.colorScheme.onSurfaceVariant
                                        )
                                    }
                                    Text("Tap to edit or remove", style = MaterialTheme.typography.labelSmall)
                                    Text(card.translation, style = MaterialTheme.typography.bodyMedium)
                                }
                                // Delete acts at once through the callback, with no confirmation
                                // step on this screen.
                                AssistChip(
                                    onClick = { onDeleteCard(card.id) },
                                    label = { Text("Delete") }
                                )
                            }
                        }
                    }
                }
            }
        }

        // The button sits in the outer Box over the column, so it floats at the bottom-right
        // corner even when the dictionary is empty.
        FloatingActionButton(
            onClick = onAddCardClick,
            modifier = Modifier.align(Alignment.BottomEnd).padding(16.dp),
            containerColor = SolsaBexColors.BrandBlue,
            contentColor = Color.White
        ) {
            Icon(Icons.Default.Add, contentDescription = "Add Word")
        }
    }
}

@Composable
private fun FlashcardReviewTab(
    dueCards: List<FfiWordCard>,
    onReviewCard: (Long, Boolean) -> Unit,
    onSpeakText: (String) -> Unit,
) {
    // Only the first due card is shown. The queue moves forward only when the parent passes a list
    // with a different first card.
    val current = dueCards.firstOrNull()
    // The reveal flag is keyed to the front card's id, so it resets to hidden when a new card
    // reaches the front. If the same card stays first after a review, it stays revealed.
    var revealed by remember(current?.id) { mutableStateOf(false) }

    // An empty or all-reviewed queue shows a message and returns early, so the code below can use
    // current as non-null.
    if (current == null) {
        Column(Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
            Text("All caught up!", style = MaterialTheme.typography.titleLarge)
            Spacer(Modifier.height(8.dp))
            Text("No cards due for SRS review right now.")
        }
        return
    }

    Column(Modifier.fillMaxSize().padding(20.dp), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        // This is the size of the whole due list passed in, including the card now on screen.
        Text("${dueCards.size} due for review", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
        Spacer(Modifier.height(10.dp))
        // Tapping anywhere on the card toggles between hidden and revealed, so a second tap hides
        // the translation again.
        Card(modifier = Modifier.fillMaxWidth().clickable { revealed = !revealed }) {
            Column(Modifier.fillMaxWidth().padding(24.dp), verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(current.word, style = MaterialTheme.typography.headlineMedium)
                    IconButton(onClick = { onSpeakText(current.word) }) {
                        Icon(Icons.Default.VolumeUp, contentDescription = "Play audio", modifier = Modifier.size(20.dp))
                    }
                }
                current.transcription?.let { transcription ->
                    Text(
                        "[$transcription]",
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
                // The translation and optional context sentence appear only once revealed. The
                // word and transcription are always visible as the prompt.
                if (revealed) {
                    Text(
                        current.translation,
                        style = MaterialTheme.typography.headlineSmall,
                        color = MaterialTheme.colorScheme.primary
                    )
                    current.contextSentence?.let {
                        Text(it, style = MaterialTheme.typography.bodySmall)
                    }
                } else {
                    Text("Tap card to reveal translation", style = MaterialTheme.typography.labelMedium)
                }
            }
        }
        Spacer(Modifier.height(16.dp))
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The answer is sent as false for "Need More Practice" and true for "I Know It", with
            // the card's id. Either button works whether or not the card has been revealed.
            OutlinedButton(onClick = { onReviewCard(current.id, false) }) { Text("Need More Practice") }
            Button(onClick = { onReviewCard(current.id, true) }) { Text("I Know It") }
        }
    }
}

@Composable
private fun KnownWordsTab(
    knownWords: List<FfiKnownWord>,
    onSetWordStatus: (String, String, FfiWordStatus) -> Unit,
) {
    // With no tracked words, a message replaces the list and the function returns before building
    // the LazyColumn.
    if (knownWords.isEmpty()) {
        Column(Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
            Text("No tracked words yet", style = MaterialTheme.typography.titleLarge)
        }
        return
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // Words are keyed by source language plus normalized form, the same pair that is sent with
        // status changes. Each pair must be unique in the list for the keys to be valid.
        items(knownWords, key = { "${it.sourceLang}:${it.normalized}" }) { item ->
            Card(modifier = Modifier.fillMaxWidth()) {
                Row(
                    Modifier.fillMaxWidth().padding(10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    Column(Modifier.weight(1f)) {
                        Text(item.normalized, style = MaterialTheme.typography.bodyLarge)
                        // The enum constant name is shown as it is, for example LEARNING or KNOWN.
                        Text("Status: ${item.status.name}", style = MaterialTheme.typography.labelSmall)
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        // Both chips are always active. Picking the word's current status still
                        // calls onSetWordStatus with it.
                        AssistChip(
                            onClick = { onSetWordStatus(item.sourceLang, item.normalized, FfiWordStatus.LEARNING) },
                            label = { Text("Learning") }
                        )
                        AssistChip(
                            onClick = { onSetWordStatus(item.sourceLang, item.normalized, FfiWordStatus.KNOWN) },
                            label = { Text("Known") }
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun StatsTab(
    globalStats: FfiGlobalReadingStats?,
    bookStats: List<FfiReadingStats>,
    books: List<FfiBookMeta>,
) {
    // Maps book id to title, rebuilt only when the books list changes. If ids repeat, the later
    // entry wins.
    val bookTitles = remember(books) { books.associate { it.id to it.title } }

    LazyColumn(
        Modifier.fillMaxSize().padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // The overall card is a single list item added only when globalStats is non-null.
        // Otherwise the tab starts straight with the per-book cards.
        globalStats?.let { stats ->
            item {
                Card(Modifier.fillMaxWidth()) {
                    Column(
                        Modifier.padding(14.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text("Overall Reading Progress", style = MaterialTheme.typography.titleMedium)
                        Text("Books: ${stats.totalBooks} (Finished: ${stats.finishedBooks})")
                        // The total is converted to Long before formatting, because
                        // formatReadingDuration takes a Long second count.
                        Text("Reading Time: ${formatReadingDuration(stats.totalSeconds.toLong())}")
                        Text("Words Read: ${stats.totalWordsRead}")
                        Text("Translation Lookups: ${stats.totalTranslationClicks}")
                        Text("Vocabulary Cards: ${stats.totalWordCards} (Due: ${stats.dueReviewCards})")
                    }
                }
            }
        }

        // Per-book cards are keyed by bookId. A book with no match in books is titled "Book"
        // instead of failing.
        items(bookStats, key = { it.bookId }) { stats ->
            val title = bookTitles[stats.bookId] ?: "Book"
            Card(Modifier.fillMaxWidth()) {
                Column(
                    Modifier.padding(14.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(title, style = MaterialTheme.typography.titleMedium)
                    Text("Reading Time: ${formatReadingDuration(stats.totalSeconds.toLong())}")
                    Text("Words Read: ${stats.wordsRead}")
                    Text("Translation Lookups: ${stats.translationClicks}")
                }
            }
        }
    }
}
