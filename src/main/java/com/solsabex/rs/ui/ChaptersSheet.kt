/*
 * Shows a modal bottom sheet in which the reader either searches for and picks a chapter or views
 * book-level reading statistics, switched by a local toggle. ChaptersSheet derives the word total,
 * the active chapter's position and a completion percentage from the chapter list. It then renders
 * either the filtered chapter rows or BookStatisticsCard, with a footer bar in both views that
 * shows reading time and progress. Chapter choice, dismissal and the vocabulary screen go back out
 * through callbacks, so the only state the sheet keeps is the search query and the view flag.
 * StatLine lays out one label/value row for the statistics card, and ChapterItem one chapter row.
 */
package com.solsabex.rs.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import uniffi.solsabex_core.FfiChapterConfig
import uniffi.solsabex_core.FfiReadingStats

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChaptersSheet(
    bookTitle: String,
    chapters: List<FfiChapterConfig>,
    activeChapterPath: String,
    bookStats: FfiReadingStats?,
    onSelectChapter: (String) -> Unit,
    onOpenVocabularyStats: () -> Unit,
    onDismiss: () -> Unit,
) {
    var query by remember { mutableStateOf("") }
    var showBookStats by remember { mutableStateOf(false) }
    // The sum is taken as Long so that many large chapter counts cannot overflow Int. It is then
    // clamped to at least 1, so an empty book or one whose counts are all zero reports 1 total
    // word on the statistics card.
    val totalBookWords = remember(chapters) {
        chapters.sumOf { it.wordsCount.toLong() }.coerceAtLeast(1L)
    }
    // When no chapter matches the active path, indexOfFirst returns -1, which is clamped to 0, so
    // the first chapter counts as the current one for progress.
    val activeIdx = remember(chapters, activeChapterPath) {
        chapters.indexOfFirst { it.path == activeChapterPath }.coerceAtLeast(0)
    }
    // Progress counts chapter positions, not words read: active index 2 of 8 chapters gives (3 /
    // 8) * 100 = 37.5, truncated to 37. The empty check avoids dividing by zero. A non-empty book
    // always shows at least 100 / size percent.
    val completionPct = remember(chapters, activeIdx) {
        if (chapters.isEmpty()) 0 else (((activeIdx + 1).toFloat() / chapters.size) * 100f).toInt()
    }
    // The match is a case-insensitive substring search on titles using the trimmed query, and a
    // blank query returns the original list. It is recomputed only when the chapters or the query
    // change.
    val filtered = remember(chapters, query) {
        val q = query.trim().lowercase()
        if (q.isEmpty()) chapters else chapters.filter { it.title.lowercase().contains(q) }
    }

    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(
            Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f)) {
                    Text("Chapters (${chapters.size})", style = MaterialTheme.typography.titleLarge)
                    Text(
                        bookTitle,
                        style = MaterialTheme.typography.bodySmall,
                        color = SolsaBexColors.GrayText,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                // The label names the view the button switches to, not the one currently shown.
                TextButton(onClick = { showBookStats = !showBookStats }) {
                    Text(if (showBookStats) "Chapters" else "Statistics")
                }
            }

            if (showBookStats) {
                // The card's button dismisses the sheet before asking for the vocabulary screen,
                // so the sheet is already closing when the next view is requested.
                BookStatisticsCard(
                    totalWords = totalBookWords,
                    chaptersCount = chapters.size,
                    completionPct = completionPct,
                    bookStats = bookStats,
                    onOpenVocabularyStats = {
                        onDismiss()
                        onOpenVocabularyStats()
                    },
                )
            } else {
                // The query is held in ChaptersSheet's remembered state, so a filter typed here is
                // still applied after switching to statistics and back.
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it },
                    placeholder = { Text("Search chapters") },
                    singleLine = true,
                    leadingIcon = { Icon(Icons.Default.Search, null) },
                    modifier = Modifier.fillMaxWidth(),
                )

                LazyColumn(
                    Modifier.fillMaxWidth().heightIn(max = 360.dp),
                ) {
                    // Rows are keyed by path, so each row keeps its identity as the filter
                    // changes; paths must be unique, because LazyColumn rejects duplicate keys.
                    // ChapterItem receives the filtered list and an index into it, so while a
                    // search is active the index is not the chapter's position in the whole book.
                    itemsIndexed(filtered, key = { _, it -> it.path }) { index, chapter ->
                        ChapterItem(
                            chapters = filtered,
                            index = index,
                            chapter = chapter,
                            isReadable = hasExtractedContent(chapter.wordsCount),
                            activeChapterPath = activeChapterPath,
                            onSelectChapter = onSelectChapter,
                        )
                    }
                }
            }

            // The footer toggles the same flag as the header button and appears in both views, so
            // it always shows reading time and the position-based percentage.
            Surface(
                modifier = Modifier.fillMaxWidth(),
                onClick = { showBookStats = !showBookStats },
                color = SolsaBexColors.LightBackground,
                shape = RoundedCornerShape(8.dp),
                border = BorderStroke(0.8.dp, SolsaBexColors.CardBorder),
            ) {
                Row(
                    Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 10.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Icon(
                            Icons.Default.BarChart,
                            contentDescription = "Book Statistics",
                            tint = SolsaBexColors.BrandBlue,
                        )
                        // When no stats are present, the duration falls back to zero seconds.
                        Text(
                            formatReadingDuration((bookStats?.totalSeconds ?: 0UL).toLong()),
                            color = SolsaBexColors.BrandBlue,
                            fontWeight = FontWeight.Medium,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                    Text(
                        "$completionPct%",
                        color = SolsaBexColors.BrandBlue,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
            Spacer(Modifier.height(8.dp))
        }
    }
}

/**
 * The card only displays values. When bookStats is null, words read, lookups and reading time all
 * show zero, while total words and progress come from ChaptersSheet's chapter-derived values.
 */
@Composable
private fun BookStatisticsCard(
    totalWords: Long,
    chaptersCount: Int,
    completionPct: Int,
    bookStats: FfiReadingStats?,
    onOpenVocabularyStats: () -> Unit,
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(10.dp),
        border = BorderStroke(0.5.dp, SolsaBexColors.CardBorder),
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text("Book Statistics", style = MaterialTheme.typography.titleMedium)
            StatLine("Total words", totalWords.toString())
            StatLine("Chapters", chaptersCount.toString())
            StatLine("Progress", "$completionPct%")
            // The unsigned zero literals match the unsigned types of the stats fields, so the
            // elvis expressions type-check.
            StatLine("Words read", (bookStats?.wordsRead ?: 0u).toString())
            StatLine("Translation lookups", (bookStats?.translationClicks ?: 0u).toString())
            StatLine("Reading time", formatReadingDuration((bookStats?.totalSeconds ?: 0UL).toLong()))
            Spacer(Modifier.height(4.dp))
            OutlinedButton(onClick = onOpenVocabularyStats, modifier = Modifier.fillMaxWidth()) {
                Text("Vocabulary Stats")
            }
        }
    }
}

/**
 * SpaceBetween pushes the gray label to the left edge and the bold value to the right edge of the
 * full-width row.
 */
@Composable
private fun StatLine(label: String, value: String) {
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        Text(label, color = SolsaBexColors.GrayText, style = MaterialTheme.typography.bodyMedium)
        Text(value, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium)
    }
}

/**
 * A chapter has readable text when the engine counted any words in it; an empty chapter (for
 * example a cover page made only of an image) is shown dimmed but can still be opened.
 */
private fun hasExtractedContent(wordsCount: UInt): Boolean = wordsCount > 0u

/**
 * One chapter row: its number in the shown list, title and word count. The active chapter is
 * drawn in the brand colour and bold. A divider separates rows, except after the last one.
 */
@Composable
private fun ChapterItem(
    chapters: List<FfiChapterConfig>,
    index: Int,
    chapter: FfiChapterConfig,
    isReadable: Boolean,
    activeChapterPath: String,
    onSelectChapter: (String) -> Unit,
) {
    val isActive = chapter.path == activeChapterPath
    Row(
        Modifier
            .fillMaxWidth()
            .clickable { onSelectChapter(chapter.path) }
            .padding(vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            "${index + 1}",
            color = SolsaBexColors.GrayText,
            style = MaterialTheme.typography.labelMedium,
        )
        Text(
            chapter.title,
            modifier = Modifier.weight(1f),
            color = when {
                isActive -> SolsaBexColors.BrandBlue
                isReadable -> SolsaBexColors.DarkText
                else -> SolsaBexColors.GrayText
            },
            fontWeight = if (isActive) FontWeight.SemiBold else FontWeight.Normal,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        Text(
            "${chapter.wordsCount} words",
            color = SolsaBexColors.GrayText,
            style = MaterialTheme.typography.labelSmall,
        )
    }
    if (index < chapters.lastIndex) {
        HorizontalDivider(thickness = 0.5.dp, color = SolsaBexColors.CardBorder)
    }
}
