/*
 * Splits the reader's paragraphs into pages by estimated text size and shows them in a swipeable
 * horizontal pager, with each page scrolling vertically. paginateParagraphs turns the font size,
 * line height and parallel-band setting into a per-page budget and fills pages in order.
 * findPageForParagraph maps the requested paragraph to the pager's start page. Every page change
 * reports the index of that page's first paragraph, and a footer shows the page number and the
 * percentage read.
 */
package com.solsabex.rs.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.roundToInt
import uniffi.solsabex_core.FfiReaderParagraphView

/**
 * Horizontal-pager (page-turn) reading mode. Splits the loaded paragraphs into
 * discrete "pages" by approximate rendered length — a size budget derived from the font size,
 * line height and whether the parallel-translation band is shown — then flips between them
 * with a swipe. Tapping a word reports it together with its paragraph's original text.
 */
@Composable
fun ReaderHorizontalPager(
    paragraphs: List<FfiReaderParagraphView>,
    initialParagraphIndex: UInt,
    preferences: ReaderPreferences,
    showParallel: Boolean,
    activeTtsParagraphIndex: UInt? = null,
    onWordTap: (word: String, context: String?) -> Unit,
    onParagraphLongPress: (FfiReaderParagraphView) -> Unit,
    onTranslateParagraph: (FfiReaderParagraphView) -> Unit = {},
    onSpeakParagraph: (FfiReaderParagraphView) -> Unit = {},
    onPageChanged: (paragraphIndex: UInt) -> Unit,
    loadMediaBytes: (String) -> ByteArray? = { null },
    modifier: Modifier = Modifier,
) {
    // Paginate: budget (in "character-equivalents") shrinks as font size and line height grow,
    // and is smaller when the parallel band is shown (each paragraph takes more vertical room).
    val pages = remember(
        paragraphs,
        preferences.fontSizeSp,
        preferences.lineHeightMultiplier,
        showParallel,
    ) {
        // This runs again only when one of the four keys changes, so a font or spacing change
        // rebuilds every page from scratch.
        paginateParagraphs(paragraphs, preferences.fontSizeSp, preferences.lineHeightMultiplier, showParallel)
    }
    // An empty paragraph list yields no pages, so nothing renders and onPageChanged is never
    // called; below this point pages always holds at least one non-empty page.
    if (pages.isEmpty()) return
    val startPage = remember(pages, initialParagraphIndex) {
        // A paragraph index that no page contains falls back to page 0.
        findPageForParagraph(pages, initialParagraphIndex)
    }
    // rememberPagerState reads initialPage only when the state is first created, so a later change
    // to startPage does not move the pager on its own.
    val pagerState = rememberPagerState(initialPage = startPage, pageCount = { pages.size })
    // Report the first paragraph of the current page whenever the page changes.
    LaunchedEffect(pagerState.currentPage, pages) {
        // getOrNull covers a currentPage left beyond the end after pages shrink on re-pagination;
        // in that case 0u is reported.
        val first = pages.getOrNull(pagerState.currentPage)?.firstOrNull()?.index ?: 0u
        onPageChanged(first)
    }

    Column(modifier.fillMaxSize()) {
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.weight(1f).fillMaxWidth(),
        ) { pageIndex ->
            val pageParas = pages[pageIndex]
            // The budget is only an estimate of rendered size, so a page can be taller than the
            // screen and scrolls instead of being clipped.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 18.dp, vertical = 12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                pageParas.forEach { para ->
                    ReaderParagraphBlock(
                        paragraph = para,
                        preferences = preferences,
                        showParallel = showParallel,
                        isTtsActive = activeTtsParagraphIndex == para.index,
                        onWordTap = { word -> onWordTap(word, para.original) },
                        onParagraphLongPress = onParagraphLongPress,
                        onTranslateParagraph = onTranslateParagraph,
                        onSpeakParagraph = onSpeakParagraph,
                        loadMediaBytes = loadMediaBytes,
                    )
                }
            }
        }
        // Page indicator footer.
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                "Page ${pagerState.currentPage + 1} / ${pages.size}",
                color = preferences.theme.textSecondary,
                fontSize = 12.sp,
            )
            // Page 3 of 8 gives 3/8 × 100 = 37.5, which rounds to 38%; the last page always shows
            // 100%.
            val progress = ((pagerState.currentPage + 1).toFloat() / pages.size) * 100f
            Text("${progress.roundToInt()}%", color = preferences.theme.textSecondary, fontSize = 12.sp)
        }
    }
}

/** Paginate paragraphs into page-sized groups by approximate rendered size. */
fun paginateParagraphs(
    paragraphs: List<FfiReaderParagraphView>,
    fontSizeSp: Float,
    lineHeightMultiplier: Float,
    showParallel: Boolean,
): List<List<FfiReaderParagraphView>> {
    if (paragraphs.isEmpty()) return emptyList()
    // Baseline: 18 sp ≈ 1050 chars per page at default type. Bigger font or line height →
    // fewer chars per page; translation on → 650 instead of 1050.
    val fontScale = 18f / fontSizeSp.coerceAtLeast(12f)
    // A multiplier of 1.45 gives 1.0, and the clamp at 1.1 caps this factor near 1.318.
    val lineScale = 1.45f / lineHeightMultiplier.coerceAtLeast(1.1f)
    val base = if (showParallel) 650 else 1050
    // At 24 sp, a 1.45 multiplier and no parallel band: 1050 × 0.75 = 787.5, which rounds to 788.
    // The largest unclamped value, 1050 × 1.5 × 1.318 ≈ 2076, is cut to 1800.
    val budget = (base * (fontScale * lineScale)).roundToInt().coerceIn(280, 1800)
    val pages = mutableListOf<MutableList<FfiReaderParagraphView>>()
    var current = mutableListOf<FfiReaderParagraphView>()
    var used = 0
    for (p in paragraphs) {
        // Each paragraph costs a flat 60 on top of its text. Translation length counts only while
        // the band is shown, and a null translation counts as 0.
        val size = p.original.length + (if (showParallel) (p.translation?.length ?: 0) else 0) + 60
        // With a budget of 788 and paragraph sizes 500 then 400, the total 900 exceeds the budget,
        // so the 400 starts a new page. A single paragraph over budget still gets a page to
        // itself, because current is never closed while empty.
        if (current.isNotEmpty() && used + size > budget) {
            pages += current
            current = mutableListOf()
            used = 0
        }
        current += p
        used += size
    }
    // Flushes the last partly filled page, which the loop never adds.
    if (current.isNotEmpty()) pages += current
    return pages
}

/**
 * Returns the first page holding a paragraph whose index equals paragraphIndex, or 0 when no page
 * does.
 */
fun findPageForParagraph(
    pages: List<List<FfiReaderParagraphView>>,
    paragraphIndex: UInt,
): Int = pages.indexOfFirst { page -> page.any { it.index == paragraphIndex } }
    .takeIf { it >= 0 } ?: 0
