/*
 * Builds the reader's top chrome in Compose: a header bar showing the chapter title, a back button
 * and an action row, with a thin chapter-progress bar beneath it. Reader UI state lives in
 * MutableState holders owned by the caller, and small top-level functions read or write each
 * holder's value so that composables and callbacks share the same state. The header composable
 * reads showChrome to decide whether to draw the bar, and hands the state holders, the coroutine
 * scope and the callbacks on to the action row. It also recomputes progress from the chapter's
 * bookmark on every recomposition. All colours come from the ReaderThemeMode passed in.
 */
package com.solsabex.rs.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import uniffi.solsabex_core.FfiExplainMode
import uniffi.solsabex_core.FfiParagraphHit
import uniffi.solsabex_core.FfiReaderChapterView
import uniffi.solsabex_core.FfiReaderParagraphView
import uniffi.solsabex_core.FfiWordFrequency

internal fun ReaderScreen_3iCBOOo_lambda_1_lambda_0(it: FfiReaderParagraphView, tapped: String?) {}

internal fun ReaderScreen_3iCBOOo_lambda_4_lambda_3(word: String, headword: String?, pinned: Boolean, selectedParagraph: String?) {}

internal fun ReaderScreen_3iCBOOo_lambda_6_lambda_5(explanation: String, paragraphKey: String?, mode: FfiExplainMode) {}

/**
 * Each getter/setter pair below goes through a holder's value, so a composable that reads through
 * the getter is recomposed after any write through the matching setter.
 */
internal fun ReaderScreen_3iCBOOo_lambda_10(showParallel: MutableState<Boolean>): Boolean = showParallel.value

private fun ReaderScreen_3iCBOOo_lambda_11(showParallel: MutableState<Boolean>, value: Boolean) {
    showParallel.value = value
}

private fun ReaderScreen_3iCBOOo_lambda_13(showChrome: MutableState<Boolean>): Boolean = showChrome.value

private fun ReaderScreen_3iCBOOo_lambda_14(showChrome: MutableState<Boolean>, value: Boolean) {
    showChrome.value = value
}

private fun ReaderScreen_3iCBOOo_lambda_16(showSettingsSheet: MutableState<Boolean>): Boolean = showSettingsSheet.value

private fun ReaderScreen_3iCBOOo_lambda_17(showSettingsSheet: MutableState<Boolean>, value: Boolean) {
    showSettingsSheet.value = value
}

private fun ReaderScreen_3iCBOOo_lambda_19(showSearchSheet: MutableState<Boolean>): Boolean = showSearchSheet.value

private fun ReaderScreen_3iCBOOo_lambda_20(showSearchSheet: MutableState<Boolean>, value: Boolean) {
    showSearchSheet.value = value
}

private fun ReaderScreen_3iCBOOo_lambda_22(showHighlightsSheet: MutableState<Boolean>): Boolean = showHighlightsSheet.value

private fun ReaderScreen_3iCBOOo_lambda_23(showHighlightsSheet: MutableState<Boolean>, value: Boolean) {
    showHighlightsSheet.value = value
}

private fun ReaderScreen_3iCBOOo_lambda_25(searchResults: MutableState<List<FfiParagraphHit>>): List<FfiParagraphHit> =
    searchResults.value

internal fun ReaderScreen_3iCBOOo_lambda_26(searchResults: MutableState<List<FfiParagraphHit>>, value: List<FfiParagraphHit>) {
    searchResults.value = value
}

private fun ReaderScreen_3iCBOOo_lambda_28(activeContext: MutableState<String?>): String? = activeContext.value

internal fun ReaderScreen_3iCBOOo_lambda_29(activeContext: MutableState<String?>, value: String?) {
    activeContext.value = value
}

private fun ReaderScreen_3iCBOOo_lambda_31(lastTappedQuery: MutableState<String?>): String? = lastTappedQuery.value

internal fun ReaderScreen_3iCBOOo_lambda_32(lastTappedQuery: MutableState<String?>, value: String?) {
    lastTappedQuery.value = value
}

private fun ReaderScreen_3iCBOOo_lambda_34(longPressedPara: MutableState<FfiReaderParagraphView?>): FfiReaderParagraphView? =
    longPressedPara.value

internal fun ReaderScreen_3iCBOOo_lambda_35(longPressedPara: MutableState<FfiReaderParagraphView?>, value: FfiReaderParagraphView?) {
    longPressedPara.value = value
}

private fun ReaderScreen_3iCBOOo_lambda_37(editingPara: MutableState<FfiReaderParagraphView?>): FfiReaderParagraphView? =
    editingPara.value

private fun ReaderScreen_3iCBOOo_lambda_38(editingPara: MutableState<FfiReaderParagraphView?>, value: FfiReaderParagraphView?) {
    editingPara.value = value
}

private fun ReaderScreen_3iCBOOo_lambda_40(showTopVocab: MutableState<Boolean>): Boolean = showTopVocab.value

internal fun ReaderScreen_3iCBOOo_lambda_41(showTopVocab: MutableState<Boolean>, value: Boolean) {
    showTopVocab.value = value
}

internal fun ReaderScreen_3iCBOOo_lambda_43(topVocab: MutableState<List<FfiWordFrequency>>): List<FfiWordFrequency> =
    topVocab.value

internal fun ReaderScreen_3iCBOOo_lambda_44(topVocab: MutableState<List<FfiWordFrequency>>, value: List<FfiWordFrequency>) {
    topVocab.value = value
}

/**
 * The caller owns every MutableState passed here, so writes made from the action row are seen by
 * the caller and by any other composable reading the same holders.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ReaderScreen_3iCBOOo_lambda_64(
    theme: ReaderThemeMode,
    chapter: FfiReaderChapterView,
    showChrome: MutableState<Boolean>,
    onBackToLibrary: () -> Unit,
    onOpenToc: () -> Unit,
    scope: CoroutineScope,
    onLoadTopVocabulary: suspend () -> List<FfiWordFrequency>,
    onToggleTts: () -> Unit,
    showSearchSheet: MutableState<Boolean>,
    showHighlightsSheet: MutableState<Boolean>,
    showTopVocab: MutableState<Boolean>,
    topVocab: MutableState<List<FfiWordFrequency>>,
    isTtsPlaying: Boolean,
    showSettingsSheet: MutableState<Boolean>
) {
    Column {
        // Only the app bar depends on showChrome; the progress bar below is drawn whether the
        // chrome is shown or hidden.
        if (ReaderScreen_3iCBOOo_lambda_13(showChrome)) {
            // Besides the state holders and callbacks, the actions slot passes its RowScope
            // receiver (this) on, so the action row can lay its buttons out inside the bar's row.
            TopAppBar(
                title = { ReaderScreen_3iCBOOo_lambda_64_lambda_63_lambda_47(chapter) },
                navigationIcon = { ReaderScreen_3iCBOOo_lambda_64_lambda_63_lambda_48(onBackToLibrary) },
                actions = {
                    ReaderScreen_3iCBOOo_lambda_64_lambda_63_lambda_60(
                        onOpenToc,
                        scope,
                        onLoadTopVocabulary,
                        onToggleTts,
                        showSearchSheet,
                        showHighlightsSheet,
                        showTopVocab,
                        topVocab,
                        isTtsPlaying,
                        showChrome,
                        showSettingsSheet,
                        this
                    )
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = theme.surface,
                    navigationIconContentColor = theme.textPrimary,
                    titleContentColor = theme.textPrimary,
                    actionIconContentColor = theme.textPrimary
                )
            )
        }
        // Chapter progress: the bookmarked paragraph (or the first one) relative to the paragraph count.
        val progress = (if (chapter.paragraphs.isEmpty()) {
            // With no paragraphs there is nothing to divide by, so progress is fixed at 0 rather
            // than computed from a zero count.
            0f
        } else {
            // A missing bookmark or index counts as index 0. With a bookmark at index 4 of 10
            // paragraphs, progress is (4 + 1) / 10 = 0.5. With no bookmark it is 1 / 10 = 0.1, and
            // an index past the end is clamped to 1.
            val cur = chapter.bookmark?.paragraphIndex?.toFloat() ?: 0f
            (cur + 1f) / chapter.paragraphs.size
        }).coerceIn(0f, 1f)
        // The progress lambda is remembered with progress as its key, so a new lambda is created
        // only when the computed value changes.
        LinearProgressIndicator(
            progress = remember(progress) { { ReaderScreen_3iCBOOo_lambda_64_lambda_63_lambda_62_lambda_61(progress) } },
            modifier = Modifier
                .fillMaxWidth()
                .height(2.dp),
            color = SolsaBexColors.BrandBlue,
            trackColor = theme.surface
        )
    }
}

/**
 * The title is limited to one line and cut with an ellipsis, so a long chapter title cannot push
 * the action icons out of the bar.
 */
@Composable
internal fun ReaderScreen_3iCBOOo_lambda_64_lambda_63_lambda_47(chapterView: FfiReaderChapterView) {
    Text(chapterView.chapterTitle, maxLines = 1, overflow = TextOverflow.Ellipsis)
}

/**
 * The button shows a plain arrow glyph as its text and calls onBackToLibrary directly when tapped.
 */
@Composable
internal fun ReaderScreen_3iCBOOo_lambda_64_lambda_63_lambda_48(onBackToLibrary: () -> Unit) {
    IconButton(onClick = onBackToLibrary) { Text("←") }
}
