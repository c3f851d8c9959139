/*
 * Renders a reader chapter as either a horizontal pager or a vertically scrolling LazyColumn,
 * chosen by the preferences. It also holds the small callbacks that connect translation,
 * explanation, search, highlight and settings controls. Shared state lives in MutableState holders
 * passed in by the caller, and the helpers read or write those holders through the numbered
 * accessor functions. Paragraphs are identified by their own index field rather than by list
 * position. Progress is reported through onProgressChanged as that index plus a scroll offset.
 */
package com.solsabex.rs.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import uniffi.solsabex_core.FfiExplainMode
import uniffi.solsabex_core.FfiReaderChapterView
import uniffi.solsabex_core.FfiReaderParagraphView
import uniffi.solsabex_core.FfiReaderSearchResult
import uniffi.solsabex_core.FfiTranslationOutcome

/**
 * In both modes a word tap or a translate request passes the context and query to the
 * activeContext and lastTappedQuery helpers before calling the caller's callback. The pager
 * renders its own pages, while scroll mode hands each row to readerScreenParagraphItem.
 */
@Composable
internal fun ReaderScreen_3iCBOOo_lambda_101(
    preferences: ReaderPreferences,
    chapter: FfiReaderChapterView,
    jumpParagraphIndex: UInt?,
    activeTtsParagraphIndex: UInt?,
    onWordTap: (word: String, context: String) -> Unit,
    onTranslateParagraph: (FfiReaderParagraphView) -> Unit,
    onStartTtsFrom: (UInt) -> Unit,
    onProgressChanged: (UInt, Int) -> Unit,
    loadMediaBytes: (String) -> ByteArray?,
    showParallel: MutableState<Boolean>,
    activeContext: MutableState<String>,
    lastTappedQuery: MutableState<String>,
    longPressedPara: MutableState<FfiReaderParagraphView?>,
    innerPadding: PaddingValues,
) {
    // Both modes fill the screen inside the given innerPadding, and scroll mode adds further
    // padding on top of it.
    val contentModifier = Modifier
        .fillMaxSize()
        .padding(innerPadding)

    if (preferences.isPageMode()) {
        // The start paragraph is the jump target, then the bookmark, then 0u. Page mode always
        // reports a scroll offset of 0 with its progress.
        ReaderHorizontalPager(
            paragraphs = chapter.paragraphs,
            initialParagraphIndex = (jumpParagraphIndex ?: chapter.bookmark?.paragraphIndex ?: 0u),
            preferences = preferences,
            showParallel = ReaderScreen_3iCBOOo_lambda_10(showParallel),
            activeTtsParagraphIndex = activeTtsParagraphIndex,
            onWordTap = { word, ctx ->
                ReaderScreen_3iCBOOo_lambda_29(activeContext, ctx)
                ReaderScreen_3iCBOOo_lambda_32(lastTappedQuery, word)
                onWordTap(word, ctx)
            },
            onLongPress = { para ->
                ReaderScreen_3iCBOOo_lambda_35(longPressedPara, para)
            },
            onTranslate = { para ->
                // The paragraph text serves as both the context and the query.
                ReaderScreen_3iCBOOo_lambda_29(activeContext, para.original)
                ReaderScreen_3iCBOOo_lambda_32(lastTappedQuery, para.original)
                onTranslateParagraph(para)
            },
            onStartFrom = { para ->
                onStartTtsFrom(para.index)
            },
            onProgress = { firstIdx ->
                onProgressChanged(firstIdx, 0)
            },
            loadMediaBytes = loadMediaBytes,
            modifier = contentModifier,
        )
    } else {

    // ── Scroll mode: vertically-scrolling LazyColumn
    val listState = rememberLazyListState()
    // Keyed on chapter path and jump target, so it runs again when either changes. With neither a
    // jump nor a bookmark it returns without scrolling, and the list keeps its remembered
    // position.
    LaunchedEffect(chapter.chapterPath, jumpParagraphIndex) {
        val target = jumpParagraphIndex ?: chapter.bookmark?.paragraphIndex ?: return@LaunchedEffect
        // Paragraph index values need not match list positions. For example, paragraphs with
        // indices 40, 41 and 42 map target 41 to position 1. A target that is not in the chapter
        // gives -1, and nothing scrolls.
        val position = chapter.paragraphs.indexOfFirst { it.index == target }
        if (position >= 0) {
            listState.scrollToItem(position)
        }
    }
    // snapshotFlow emits whenever the first visible item or its pixel offset changes. getOrNull
    // drops positions past the end of the list, and the reported value is the paragraph's own
    // index, not the list position.
    LaunchedEffect(listState) {
        snapshotFlow { listState.firstVisibleItemIndex to listState.firstVisibleItemScrollOffset }
            .collect { (position, offset) ->
                chapter.paragraphs.getOrNull(position)?.let { onProgressChanged(it.index, offset) }
            }
    }
    LazyColumn(
        modifier = contentModifier.padding(horizontal = 8.dp, vertical = 10.dp),
        state = listState,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Keys are the paragraph index values, so they must be unique within a chapter, because
        // LazyColumn rejects duplicate keys.
        items(
            key = { index: Int ->
                val para = chapter.paragraphs[index]
                para.index.toInt()
            },
            count = chapter.paragraphs.size,
        ) { index: Int ->
            readerScreenParagraphItem(
                paragraphs = chapter.paragraphs,
                index = index,
                preferences = preferences,
                activeTtsParagraphIndex = activeTtsParagraphIndex,
                onWordTap = onWordTap,
                onTranslateParagraph = onTranslateParagraph,
                onStartTtsFrom = onStartTtsFrom,
                loadMediaBytes = loadMediaBytes,
                showParallel = showParallel,
                activeContext = activeContext,
                lastTappedQuery = lastTappedQuery,
                longPressedPara = longPressedPara,
            )
        }
    }
    }
}

internal fun ReaderScreen_3iCBOOo_lambda_103_lambda_102(
    translationOutcome: FfiTranslationOutcome?,
    onSwitchProvider: (word: String, context: String?, singleWord: Boolean, providerId: String?) -> Unit,
    translationIsSingleWord: Boolean,
    lastTappedQuery: MutableState<String>,
    activeContext: MutableState<String>,
    providerId: String?,
) {
    // The outcome's source text is used first. The last tapped query is used only when there is no
    // outcome or it has no source text. A null or blank query requests no provider switch.
    val query = translationOutcome?.sourceText
        ?: ReaderScreen_3iCBOOo_lambda_31(lastTappedQuery)
    if (!query.isNullOrBlank()) {
        onSwitchProvider(
            query,
            ReaderScreen_3iCBOOo_lambda_28(activeContext),
            translationIsSingleWord,
            providerId,
        )
    }
}

internal fun ReaderScreen_3iCBOOo_lambda_106_lambda_105(
    translationOutcome: FfiTranslationOutcome?,
    onExplainInContext: (selection: String?, context: String, mode: FfiExplainMode) -> Unit,
    activeContext: MutableState<String>,
    mode: FfiExplainMode,
) {
    // Nothing is requested when there is no current outcome. Otherwise its source text becomes the
    // selection, and the active context supplies the surrounding text.
    translationOutcome?.let {
        onExplainInContext(
            it.sourceText,
            ReaderScreen_3iCBOOo_lambda_28(activeContext),
            mode,
        )
    }
}

internal fun ReaderScreen_3iCBOOo_lambda_108_lambda_107(
    onSwitchProvider: (word: String, context: String?, singleWord: Boolean, providerId: String?) -> Unit,
    sentence: String,
) {
    // A sentence request carries no context and no provider id, and is marked as not a single
    // word.
    onSwitchProvider(sentence, null, false, null)
}

internal fun ReaderScreen_3iCBOOo_lambda_110_lambda_109(showParallel: MutableState<Boolean>, it: Boolean) {
    // Forwards the toggled value unchanged to the showParallel helper.
    ReaderScreen_3iCBOOo_lambda_11(showParallel, it)
}

internal fun ReaderScreen_3iCBOOo_lambda_112_lambda_111(showSettingsSheet: MutableState<Boolean>) {
    // Always passes false for the settings-sheet flag.
    ReaderScreen_3iCBOOo_lambda_17(showSettingsSheet, false)
}

internal fun ReaderScreen_3iCBOOo_lambda_114_lambda_113(
    scope: CoroutineScope,
    onSearchInBook: suspend (query: String) -> List<FfiReaderSearchResult>,
    searchResults: MutableState<List<FfiReaderSearchResult>>,
    q: String,
) {
    // The search runs in the caller's scope, and results are written only after the suspend call
    // returns. Overlapping searches each write when they finish, so the last one to finish wins.
    scope.launch {
        searchResults.value = onSearchInBook(q)
    }
}

internal fun ReaderScreen_3iCBOOo_lambda_116_lambda_115(
    onSelectChapter: (chapterPath: String, paragraphIndex: UInt?) -> Unit,
    showSearchSheet: MutableState<Boolean>,
    chPath: String,
    paraIdx: UInt?,
) {
    // The search-sheet flag is cleared before onSelectChapter runs, and paraIdx is passed through
    // even when it is null.
    ReaderScreen_3iCBOOo_lambda_20(showSearchSheet, false)
    onSelectChapter(chPath, paraIdx)
}

internal fun ReaderScreen_3iCBOOo_lambda_118_lambda_117(showSearchSheet: MutableState<Boolean>) {
    ReaderScreen_3iCBOOo_lambda_20(showSearchSheet, false)
}

internal fun ReaderScreen_3iCBOOo_lambda_122_lambda_121(
    onSelectChapter: (chapterPath: String, paragraphIndex: UInt?) -> Unit,
    showHighlightsSheet: MutableState<Boolean>,
    chPath: String,
    paraIdx: UInt?,
) {
    // Same order as the search handler: the highlights-sheet flag is cleared first, then the
    // chosen chapter and paragraph are opened.
    ReaderScreen_3iCBOOo_lambda_23(showHighlightsSheet, false)
    onSelectChapter(chPath, paraIdx)
}

internal fun ReaderScreen_3iCBOOo_lambda_124_lambda_123(showHighlightsSheet: MutableState<Boolean>) {
    ReaderScreen_3iCBOOo_lambda_23(showHighlightsSheet, false)
}

internal fun ReaderScreen_3iCBOOo_lambda_143_lambda_126_lambda_125(longPressedPara: MutableState<FfiReaderParagraphView?>) {
    // Passes null for the long-pressed paragraph.
    ReaderScreen_3iCBOOo_lambda_35(longPressedPara, null)
}
