/*
 * Draws the reading view for one open chapter, or a placeholder with a way back to the library
 * when no chapter is given. All book data and actions come from the caller through parameters and
 * callbacks, and this composable keeps only on-screen state: whether the bars are shown, which
 * sheet or dialog is open, the last search results and the last loaded word counts. Word taps from
 * the chapter content record the tapped word and its context before being forwarded. The
 * translation sheet's provider and explain actions then reuse the context, with the outcome's
 * source text as the query (the last tapped word when there is no outcome) and an empty context
 * when none was recorded. The chapter body, its paragraph rows and the search, highlights and
 * swatch pieces are private composables further down in this file. Dialogs and sheets are composed
 * after the Scaffold and appear over it whenever their state is set.
 */
package com.solsabex.rs.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.NavigateBefore
import androidx.compose.material.icons.automirrored.filled.NavigateNext
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.FindInPage
import androidx.compose.material.icons.filled.Lightbulb
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.TextFields
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.BottomAppBar
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import kotlinx.coroutines.launch
import uniffi.solsabex_core.FfiChapterConfig
import uniffi.solsabex_core.FfiEmphasisSpan
import uniffi.solsabex_core.FfiExplainMode
import uniffi.solsabex_core.FfiParagraphHit
import uniffi.solsabex_core.FfiReaderChapterView
import uniffi.solsabex_core.FfiReaderParagraphView
import uniffi.solsabex_core.FfiTranslationOutcome
import uniffi.solsabex_core.FfiWordFrequency

/**
 * The parameters from onEditParagraphTranslation onward have defaults that do nothing or return an
 * empty list, so a caller that leaves them out gets working buttons with no effect. onSearchInBook
 * and onLoadTopVocabulary are suspend functions and are only called from coroutines launched in
 * this composable's scope.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReaderScreen(
    chapter: FfiReaderChapterView?,
    toc: List<FfiChapterConfig>,
    jumpParagraphIndex: UInt?,
    preferences: ReaderPreferences,
    translationOutcome: FfiTranslationOutcome?,
    translationError: String?,
    translationIsSingleWord: Boolean,
    isTtsPlaying: Boolean,
    activeTtsParagraphIndex: UInt?,
    onBackToLibrary: () -> Unit,
    onPreferencesChange: (ReaderPreferences) -> Unit,
    onWordTap: (String, String) -> Unit,
    onSpeakText: (String) -> Unit,
    onStartTtsFrom: (UInt) -> Unit,
    onTranslateParagraph: (FfiReaderParagraphView) -> Unit,
    onHighlightParagraph: (FfiReaderParagraphView, String) -> Unit,
    onRemoveHighlight: (Long) -> Unit,
    onSaveCard: (FfiTranslationOutcome, String?) -> Unit,
    onMarkKnown: (String) -> Unit,
    onDismissTranslation: () -> Unit,
    onToggleTts: () -> Unit,
    onOpenToc: () -> Unit,
    onSelectChapter: (String, UInt) -> Unit,
    onSearchInBook: suspend (String) -> List<FfiParagraphHit>,
    loadMediaBytes: (String) -> ByteArray?,
    onProgressChanged: (UInt, Int) -> Unit,
    onEditParagraphTranslation: (FfiReaderParagraphView, String) -> Unit = { _, _ -> },
    onLoadTopVocabulary: suspend () -> List<FfiWordFrequency> = { emptyList() },
    onSwitchProvider: (String, String, Boolean, String) -> Unit = { _, _, _, _ -> },
    aiExplanation: String? = null,
    onExplainInContext: (word: String, context: String, mode: FfiExplainMode) -> Unit = { _, _, _ -> },
    modifier: Modifier = Modifier,
) {
    // Everything after this check runs only with a non-null chapter, so the code below can read
    // chapter fields directly.
    if (chapter == null) {
        Column(
            modifier =
                modifier
                    .fillMaxSize()
                    .padding(24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text("No book open", style = MaterialTheme.typography.titleLarge)
            Spacer(Modifier.height(8.dp))
            Button(onClick = onBackToLibrary) {
                Text("返回书架")
            }
        }
        return
    }

    // The scope is tied to this composition, so a search or word-count load still running is
    // cancelled when the screen leaves composition.
    val coroutineScope = rememberCoroutineScope()
    val theme = preferences.theme
    // Keyed on bookId, so the parallel toggle resets to the chapter's isParallel flag only when a
    // different book opens. Moving between chapters of the same book keeps the user's choice and
    // ignores each chapter's own flag.
    var showParallel by remember(chapter.bookId) { mutableStateOf(chapter.isParallel) }
    // Hides both the top and bottom bars together. The floating button stays visible either way,
    // so the bars can always be brought back.
    var showChrome by remember { mutableStateOf(true) }
    var showSettingsSheet by remember { mutableStateOf(false) }
    var showSearchSheet by remember { mutableStateOf(false) }
    var showHighlightsSheet by remember { mutableStateOf(false) }
    // Results are kept after the search sheet closes and are shown again when it reopens, until a
    // new search replaces them.
    val searchResultsState = remember { mutableStateOf<List<FfiParagraphHit>>(emptyList()) }
    val searchResults by searchResultsState
    // Track which paragraph context is currently shown so we can pass it to onExplainInContext
    val activeContextState = remember { mutableStateOf<String?>(null) }
    var activeContext by activeContextState
    // Track the last tapped word, the query a provider switch takes when there is no outcome
    val lastTappedQueryState = remember { mutableStateOf<String?>(null) }
    val lastTappedQuery by lastTappedQueryState
    // A non-null value opens the paragraph action dialog, and editingPara opens the translation
    // editor. The edit action clears longPressedPara as it sets editingPara, so the two dialogs
    // never show together.
    val longPressedParaState = remember { mutableStateOf<FfiReaderParagraphView?>(null) }
    var longPressedPara by longPressedParaState
    var editingPara by remember { mutableStateOf<FfiReaderParagraphView?>(null) }
    val showTopVocabState = remember { mutableStateOf(false) }
    var showTopVocab by showTopVocabState
    val topVocabState = remember { mutableStateOf<List<FfiWordFrequency>>(emptyList()) }
    var topVocab by topVocabState

    // The result is -1 when the chapter's path is not in the table of contents. It is recomputed
    // only when the toc or the chapter path changes.
    val currentIdx = remember(toc, chapter.chapterPath) {
        toc.indexOfFirst { it.path == chapter.chapterPath }
    }
    // Example with five toc entries: at index 4, hasPrevChapter is true and hasNextChapter is
    // false, because 4 + 1 < 5 fails. At index -1 both are false.
    val hasPrevChapter = currentIdx > 0
    // The currentIdx >= 0 guard stops a chapter missing from the toc from treating toc[0] as its
    // next chapter.
    val hasNextChapter = currentIdx >= 0 && currentIdx + 1 < toc.size

    // The screen background comes from the reader theme in preferences, not from MaterialTheme, so
    // the bars and content follow the chosen reading theme.
    Scaffold(
        modifier = modifier.fillMaxSize(),
        containerColor = theme.background,
        topBar = {
            if (showChrome) {
                // Title, icons and background all take the reader theme's colors, so the bar
                // blends with the page.
                TopAppBar(
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = theme.background,
                        titleContentColor = theme.textPrimary,
                        navigationIconContentColor = theme.textPrimary,
                        actionIconContentColor = theme.textPrimary,
                    ),
                    title = {
                        Text(chapter.chapterTitle, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    },
                    navigationIcon = {
                        IconButton(onBackToLibrary) {
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回书架")
                        }
                    },
                    actions = {
                        IconButton(onOpenToc) {
                            Icon(Icons.Default.Menu, "章节")
                        }
                        IconButton(onClick = { coroutineScope.launch { topVocab = onLoadTopVocabulary(); showTopVocab = true } }) {
                            // The vocabulary button waits for onLoadTopVocabulary to finish before
                            // setting showTopVocab, so the dialog opens already filled with the
                            // loaded list.
                            Icon(Icons.Default.BarChart, "词频")
                        }
                        IconButton(onToggleTts) {
                            // The icon only mirrors isTtsPlaying as passed in. Playback state is
                            // owned by the caller and changed through onToggleTts.
                            Icon(if (isTtsPlaying) Icons.Default.Pause else Icons.Default.PlayArrow, "朗读")
                        }
                        IconButton(onClick = { showSearchSheet = true }) {
                            Icon(Icons.Default.FindInPage, "搜索")
                        }
                        IconButton(onClick = { showHighlightsSheet = true }) {
                            Icon(Icons.Default.Lightbulb, "重点")
                        }
                        IconButton(onClick = { showSettingsSheet = true }) {
                            Icon(Icons.Default.TextFields, "显示设置")
                        }
                    },
                )
            }
        },
        bottomBar = {
            if (showChrome) {
                // The previous and next buttons check the bounds again inside onClick, besides
                // being disabled, and always open the neighbouring chapter at paragraph 0.
                BottomAppBar(
                    containerColor = theme.background,
                    // 上一章
                    actions = {
                        IconButton(
                            onClick = {
                                if (currentIdx > 0) onSelectChapter(toc[currentIdx - 1].path, 0u)
                            },
                            enabled = hasPrevChapter,
                        ) { Icon(Icons.AutoMirrored.Filled.NavigateBefore, "上一章", tint = theme.textPrimary) }
                        IconButton(
                            onClick = {
                                val idx = currentIdx + 1
                                if (idx < toc.size) onSelectChapter(toc[idx].path, 0u)
                            },
                            enabled = hasNextChapter,
                        ) { Icon(Icons.AutoMirrored.Filled.NavigateNext, "下一章", tint = theme.textPrimary) }
                        IconButton(onClick = { showParallel = !showParallel }) {
                            // Check shows while parallel mode is on, and Add while it is off. The
                            // toggle only changes local showParallel, which is passed on to the
                            // content and the settings sheet.
                            Icon(
                                imageVector = if (showParallel) Icons.Default.Check else Icons.Default.Add,
                                contentDescription = if (showParallel) "关闭对照" else "开启对照",
                                tint = theme.textPrimary,
                            )
                        }
                    },
                )
            }
        },
        floatingActionButton = {
            FloatingActionButton(
                onClick = { showChrome = !showChrome },
                containerColor = theme.textPrimary,
                contentColor = theme.background,
            ) {
                // The description follows showChrome, so accessibility reads hide while the bars
                // are visible and show while they are hidden.
                Icon(Icons.Default.Menu, if (showChrome) "隐藏菜单" else "显示菜单")
            }
        },
    ) { padding ->
        ReaderScreenContent(
            preferences = preferences,
            chapter = chapter,
            jumpParagraphIndex = jumpParagraphIndex,
            activeTtsParagraphIndex = activeTtsParagraphIndex,
            showParallel = showParallel,
            onWordTap = onWordTap,
            onTranslateParagraph = onTranslateParagraph,
            onStartTtsFrom = onStartTtsFrom,
            activeContext = activeContextState,
            lastTappedQuery = lastTappedQueryState,
            longPressedPara = longPressedParaState,
            onProgressChanged = onProgressChanged,
            loadMediaBytes = loadMediaBytes,
            modifier = Modifier.padding(padding),
        )
    }

    // Translation sheet with AI switch context wired in
    TranslationSheet(
        outcome = translationOutcome,
        error = translationError,
        isSingleWord = translationIsSingleWord,
        contextSentence = activeContext,
        aiExplanation = aiExplanation,
        onSpeakText = onSpeakText,
        onSaveCard = onSaveCard,
        onMarkKnown = onMarkKnown,
        onSwitchProvider = { providerId ->
            // The outcome's source text is used first. The last tapped query is used only when
            // there is no outcome, as after an error. A null or blank query requests no switch.
            val query = translationOutcome?.sourceText ?: lastTappedQuery
            if (!query.isNullOrBlank()) {
                onSwitchProvider(query, activeContext ?: "", translationIsSingleWord, providerId)
            }
        },
        onExplainInContext = { mode ->
            translationOutcome?.let { o -> onExplainInContext(o.sourceText, activeContext ?: "", mode) }
        },
        // A sentence request carries no context and no provider id, and is marked as not a single
        // word.
        onTranslateSentence = { sentence ->
            onSwitchProvider(sentence, "", false, "")
        },
        onDismiss = onDismissTranslation,
    )

    // Parallel mode is handed to the settings sheet as local state apart from preferences, so
    // changing it there does not go through onPreferencesChange.
    if (showSettingsSheet) {
        ReaderSettingsSheet(
            preferences = preferences,
            showParallel = showParallel,
            onPreferencesChange = onPreferencesChange,
            onShowParallelChange = { showParallel = it },
            onDismiss = { showSettingsSheet = false },
        )
    }

    // Choosing a result closes the sheet before asking the caller to open that chapter and
    // paragraph.
    if (showSearchSheet) {
        ReaderSearchSheet(
            results = searchResults,
            onSearch = { query ->
                coroutineScope.launch {
                    // The list shown is whatever the most recently completed search returned. It
                    // replaces searchResults as a whole.
                    runBookSearch(query, onSearchInBook, searchResultsState)
                }
            },
            onSelect = { path, index ->
                showSearchSheet = false
                onSelectChapter(path, index)
            },
            onDismiss = { showSearchSheet = false },
        )
    }

    if (showHighlightsSheet) {
        // Only the current chapter's paragraphs are flattened, so this sheet lists emphases of the
        // open chapter alone. The list is rebuilt when the chapter's paragraph list changes.
        val allHighlights = remember(chapter.paragraphs) { chapter.paragraphs.flatMap { it.emphases } }
        // Selecting a highlight closes the sheet first and then navigates. Removal is passed
        // straight to onRemoveHighlight without closing it.
        ReaderHighlightsSheet(
            highlights = allHighlights,
            onSelect = { path, index -> showHighlightsSheet = false; onSelectChapter(path, index) },
            onRemove = onRemoveHighlight,
            onDismiss = { showHighlightsSheet = false },
        )
    }

    // 段落长按操作
    longPressedPara?.let { para ->
        AlertDialog(
            onDismissRequest = { longPressedPara = null },
            title = {
                Text(
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    text = "段落操作",
                    style = MaterialTheme.typography.titleMedium,
                )
            },
            text = {
                Column {
                    // Preview rule: a 120-character paragraph shows its first 80 characters plus
                    // "…", while one of exactly 80 shows as-is. maxLines then limits the preview
                    // to three lines.
                    Text(
                        para.original.take(80).let { if (para.original.length > 80) "$it…" else it },
                        maxLines = 3,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    Spacer(Modifier.height(12.dp))
                    HorizontalDivider()
                    // Goes through the paragraph's own translate handler, which sets activeContext and
                    // the query to the whole paragraph, so a later provider switch or AI explain from
                    // the translation sheet uses this paragraph.
                    TextButton(
                        onClick = {
                            TranslateParagraphHandler(onTranslateParagraph, activeContextState, lastTappedQueryState)(para)
                            longPressedPara = null
                        },
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Icon(Icons.Default.Lightbulb, null, modifier = Modifier.size(18.dp))
                        Spacer(Modifier.width(8.dp))
                        Text("翻译此段落")
                    }
                    // Starts reading aloud at this paragraph's index within the chapter and closes
                    // the dialog.
                    TextButton(
                        onClick = { onStartTtsFrom(para.index); longPressedPara = null },
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Icon(Icons.Default.PlayArrow, null, modifier = Modifier.size(18.dp))
                        Spacer(Modifier.width(8.dp))
                        Text("从此处朗读")
                    }
                    // Passes the paragraph to the editor dialog and closes this one, so the editor
                    // opens on the next recomposition.
                    TextButton(
                        onClick = { editingPara = para; longPressedPara = null },
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Icon(Icons.Default.Edit, null, modifier = Modifier.size(18.dp))
                        Spacer(Modifier.width(8.dp))
                        Text("编辑译文")
                    }
                    HorizontalDivider()
                    Text(
                        "高亮颜色",
                        style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier.padding(top = 8.dp, bottom = 4.dp),
                    )
                    // Each swatch sends onHighlightParagraph the same hex literal it is built with
                    // and then closes the dialog. Changing a color means editing both literals in
                    // that swatch.
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // 黄 — 常规重点
                        HighlightSwatch("#FEF3C7") {
                            onHighlightParagraph(
                                para,
                                "#FEF3C7",
                            )
                            longPressedPara = null
                        }
                        // 橙 — 重难点/结论
                        HighlightSwatch("#FED7AA") {
                            onHighlightParagraph(
                                para,
                                "#FED7AA",
                            )
                            longPressedPara = null
                        }
                        // 绿 — 好句/例证
                        HighlightSwatch("#D1FAE5") {
                            onHighlightParagraph(
                                para,
                                "#D1FAE5",
                            )
                            longPressedPara = null
                        }
                        // 蓝 — 术语/定义
                        HighlightSwatch("#DBEAFE") {
                            onHighlightParagraph(
                                para,
                                "#DBEAFE",
                            )
                            longPressedPara = null
                        }
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = { longPressedPara = null }) {
                    Text("关闭")
                }
            },
        )
    }

    // 译文编辑弹窗
    editingPara?.let { para ->
        var editText by remember(para.index) { mutableStateOf(para.translation ?: "") }
        // The text field's state is keyed on the paragraph index and starts from the existing
        // translation, or empty when there is none. The title shows the index as one-based, so
        // index 0u reads as paragraph 1. The dialog sets its own width: with the platform's
        // default dialog width, the multi-line field keeps the dialog window remeasuring under
        // Robolectric (the app's start command).
        AlertDialog(
            onDismissRequest = { editingPara = null },
            modifier = Modifier.padding(horizontal = 24.dp),
            properties = DialogProperties(usePlatformDefaultWidth = false),
            title = { Text("编辑译文 · 第 ${para.index + 1u} 段", style = MaterialTheme.typography.titleMedium) },
            text = {
                Column {
                    Text(
                        para.original,
                        maxLines = 4,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    Spacer(Modifier.height(8.dp))
                    // A multi-line field of fixed 180dp height. Saving passes the edited text
                    // exactly as typed, including an empty string.
                    OutlinedTextField(
                        value = editText,
                        onValueChange = { editText = it },
                        modifier = Modifier.fillMaxWidth().height(180.dp),
                        singleLine = false,
                        placeholder = { Text("输入修正译文…") },
                    )
                }
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        onEditParagraphTranslation(para, editText)
                        editingPara = null
                    },
                ) { Text("保存") }
            },
            dismissButton = {
                TextButton(onClick = { editingPara = null }) { Text("取消") }
            },
        )
    }

    // 词频统计弹窗
    if (showTopVocab) {
        // Shows the list loaded when the vocabulary button was pressed. It is not reloaded while
        // the dialog stays open, though a word marked known drops out of it.
        AlertDialog(
            onDismissRequest = { hideTopVocab(showTopVocabState) },
            title = { Text("词频统计", style = MaterialTheme.typography.titleMedium) },
            text = { TopVocabList(topVocabState, showTopVocabState, onWordTap, onMarkKnown) },
            confirmButton = { CloseTopVocabButton(showTopVocabState) },
        )
    }
}

/**
 * Renders the chapter as either a horizontal pager or a vertically scrolling LazyColumn, chosen by
 * the preferences. In both modes a word tap or a translate request records the context and query
 * in activeContext and lastTappedQuery before calling the caller's callback. The pager renders its
 * own pages, while scroll mode hands each row to ReaderScreenParagraphItem. Paragraphs are
 * identified by their own index field rather than by list position, and progress is reported
 * through onProgressChanged as that index plus a scroll offset.
 */
@Composable
private fun ReaderScreenContent(
    preferences: ReaderPreferences,
    chapter: FfiReaderChapterView,
    jumpParagraphIndex: UInt?,
    activeTtsParagraphIndex: UInt?,
    showParallel: Boolean,
    onWordTap: (word: String, context: String) -> Unit,
    onTranslateParagraph: (FfiReaderParagraphView) -> Unit,
    onStartTtsFrom: (UInt) -> Unit,
    activeContext: MutableState<String?>,
    lastTappedQuery: MutableState<String?>,
    longPressedPara: MutableState<FfiReaderParagraphView?>,
    onProgressChanged: (UInt, Int) -> Unit,
    loadMediaBytes: (String) -> ByteArray?,
    modifier: Modifier = Modifier,
) {
    // Both modes fill the space inside the given modifier, and scroll mode adds further padding on
    // top of it.
    val contentModifier = modifier.fillMaxSize()

    if (preferences.isPageMode) {
        // The start paragraph is the jump target, then the bookmark, then 0u. Page mode always
        // reports a scroll offset of 0 with its progress.
        ReaderHorizontalPager(
            paragraphs = chapter.paragraphs,
            initialParagraphIndex = jumpParagraphIndex ?: chapter.bookmark?.paragraphIndex ?: 0u,
            preferences = preferences,
            showParallel = showParallel,
            activeTtsParagraphIndex = activeTtsParagraphIndex,
            onWordTap = { word, ctx ->
                activeContext.value = ctx
                lastTappedQuery.value = word
                onWordTap(word, ctx ?: "")
            },
            onParagraphLongPress = LongPressHandler(longPressedPara),
            // The paragraph text serves as both the context and the query.
            onTranslateParagraph = TranslateParagraphHandler(onTranslateParagraph, activeContext, lastTappedQuery),
            onSpeakParagraph = StartTtsHandler(onStartTtsFrom),
            onPageChanged = { firstIdx ->
                onProgressChanged(firstIdx, 0)
            },
            loadMediaBytes = loadMediaBytes,
            modifier = contentModifier,
        )
    } else {
        // ── Scroll mode: vertically-scrolling LazyColumn
        // Keyed on the chapter path, so another chapter starts from the top of a fresh list
        // instead of the previous chapter's scroll position.
        val listState = remember(chapter.chapterPath) { LazyListState() }
        // Keyed on chapter path and jump target, so it runs again when either changes. With
        // neither a jump nor a bookmark it returns without scrolling, and the list keeps its
        // remembered position.
        LaunchedEffect(chapter.chapterPath, jumpParagraphIndex) {
            val target = jumpParagraphIndex ?: chapter.bookmark?.paragraphIndex ?: return@LaunchedEffect
            // Paragraph index values need not match list positions. For example, paragraphs
            // with indices 40, 41 and 42 map target 41 to position 1. A target that is not in
            // the chapter gives -1, and nothing scrolls.
            val position = chapter.paragraphs.indexOfFirst { it.index == target }
            if (position >= 0) {
                listState.scrollToItem(position)
            }
        }
        // The reported value is the paragraph's own index, not the list position.
        LaunchedEffect(listState) {
            observeScrollProgress(listState, chapter, onProgressChanged)
        }
        LazyColumn(
            modifier = contentModifier.padding(horizontal = 8.dp, vertical = 10.dp),
            state = listState,
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Keys are the paragraph index values, so they must be unique within a chapter, because
            // LazyColumn rejects duplicate keys.
            items(
                key = { index -> chapter.paragraphs[index].index.toInt() },
                count = chapter.paragraphs.size,
            ) { index: Int ->
                ReaderScreenParagraphItem(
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

/**
 * One scroll-mode row: the paragraph block wired to the shared handlers, so a word tap, a
 * translate request and a long press record their paragraph in the screen's state before the
 * caller hears of them, and the speak icon starts reading aloud from this paragraph.
 */
@Composable
private fun ReaderScreenParagraphItem(
    paragraphs: List<FfiReaderParagraphView>,
    index: Int,
    preferences: ReaderPreferences,
    activeTtsParagraphIndex: UInt?,
    onWordTap: (word: String, context: String) -> Unit,
    onTranslateParagraph: (FfiReaderParagraphView) -> Unit,
    onStartTtsFrom: (UInt) -> Unit,
    loadMediaBytes: (String) -> ByteArray?,
    showParallel: Boolean,
    activeContext: MutableState<String?>,
    lastTappedQuery: MutableState<String?>,
    longPressedPara: MutableState<FfiReaderParagraphView?>,
) {
    val para = paragraphs[index]
    ReaderParagraphBlock(
        paragraph = para,
        preferences = preferences,
        showParallel = showParallel,
        isTtsActive = activeTtsParagraphIndex == para.index,
        onWordTap = ParagraphWordTap(para, onWordTap, activeContext, lastTappedQuery),
        onParagraphLongPress = LongPressHandler(longPressedPara),
        onTranslateParagraph = TranslateParagraphHandler(onTranslateParagraph, activeContext, lastTappedQuery),
        onSpeakParagraph = StartTtsHandler(onStartTtsFrom),
        loadMediaBytes = loadMediaBytes,
    )
}

/**
 * Search in the open book. The query field keeps its text while the sheet is open; the search
 * runs when the search button or the keyboard action is pressed with a non-blank query. Each hit
 * shows its paragraph text and opens that chapter at that paragraph when tapped.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ReaderSearchSheet(
    results: List<FfiParagraphHit>,
    onSearch: (String) -> Unit,
    onSelect: (String, UInt) -> Unit,
    onDismiss: () -> Unit,
) {
    var query by remember { mutableStateOf("") }
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(
            Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text("Search in book", style = MaterialTheme.typography.titleLarge)
            OutlinedTextField(
                value = query,
                onValueChange = { query = it },
                placeholder = { Text("Word or phrase") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { if (query.isNotBlank()) onSearch(query.trim()) }),
                trailingIcon = {
                    IconButton(onClick = { if (query.isNotBlank()) onSearch(query.trim()) }) {
                        Icon(Icons.Default.Search, "Search")
                    }
                },
                modifier = Modifier.fillMaxWidth(),
            )
            LazyColumn(Modifier.fillMaxWidth().heightIn(max = 420.dp)) {
                itemsIndexed(results) { _, hit ->
                    Column(
                        Modifier
                            .fillMaxWidth()
                            .clickable { onSelect(hit.chapterPath, hit.paragraphIndex) }
                            .padding(vertical = 8.dp),
                    ) {
                        Text(hit.original, maxLines = 3, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodyMedium)
                        hit.translation?.let {
                            Text(it, maxLines = 2, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodySmall, color = Color.Gray)
                        }
                    }
                    HorizontalDivider()
                }
            }
            Spacer(Modifier.height(8.dp))
        }
    }
}

/**
 * Lists the open chapter's highlights, each with its colour, its one-based paragraph number, its
 * note if any and a remove button. Tapping a row asks the caller to jump to that paragraph.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ReaderHighlightsSheet(
    highlights: List<FfiEmphasisSpan>,
    onSelect: (String, UInt) -> Unit,
    onRemove: (Long) -> Unit,
    onDismiss: () -> Unit,
) {
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(
            Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text("Highlights (${highlights.size})", style = MaterialTheme.typography.titleLarge)
            if (highlights.isEmpty()) {
                Text("No highlights in this chapter.", style = MaterialTheme.typography.bodySmall)
            }
            LazyColumn(Modifier.fillMaxWidth().heightIn(max = 420.dp)) {
                itemsIndexed(highlights, key = { _, it -> it.id }) { _, span ->
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .clickable { onSelect(span.chapterPath, span.paragraphIndex) }
                            .padding(vertical = 6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Box(Modifier.size(16.dp).clip(CircleShape).background(parseHighlightColor(span.colorHex)))
                        Spacer(Modifier.width(8.dp))
                        Column(Modifier.weight(1f)) {
                            Text("¶ ${span.paragraphIndex + 1u}", style = MaterialTheme.typography.bodyMedium)
                            span.note?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = Color.Gray) }
                        }
                        IconButton(onClick = { onRemove(span.id) }) {
                            Icon(Icons.Default.Delete, "Remove highlight")
                        }
                    }
                }
            }
            Spacer(Modifier.height(8.dp))
        }
    }
}

/**
 * A round swatch in the given highlight colour; its content description is the hex value.
 */
@Composable
private fun HighlightSwatch(colorHex: String, onClick: () -> Unit) {
    Box(
        Modifier
            .padding(end = 8.dp)
            .size(32.dp)
            .clip(CircleShape)
            .background(parseHighlightColor(colorHex))
            .border(1.dp, Color.LightGray, CircleShape)
            .semantics { contentDescription = colorHex }
            .clickable(onClick = onClick),
    )
}

/*
 * Chapter navigation bar shown with the reader chrome: previous chapter,
 * parallel/original toggle and next chapter.
 * Draws the chapter bar only while the reader chrome is visible and a neighbouring chapter exists.
 * Chapter moves go to the caller through onSelectChapter, with the path of the adjacent
 * table-of-contents entry and null as the second argument. The parallel toggle writes to a
 * MutableState the caller owns, so the label and the caller's view recompose together.
 */
@Composable
private fun ChapterNavigationBar(
    hasPrevChapter: Boolean,
    hasNextChapter: Boolean,
    theme: ReaderThemeMode,
    showChrome: Boolean,
    onSelectChapter: (String, String?) -> Unit,
    toc: List<FfiChapterConfig>,
    currentIdx: Int,
    showParallel: MutableState<Boolean>,
) {
    // When both flags are false nothing is emitted, so a one-chapter book shows no bar even with
    // chrome visible.
    if (showChrome && (hasPrevChapter || hasNextChapter)) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(theme.surface),
        ) {
            HorizontalDivider(color = SolsaBexColors.CardBorder, thickness = 0.5.dp)
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 4.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The index arithmetic assumes hasPrevChapter is true only when currentIdx - 1 is
                // a valid toc index. For example, at currentIdx 0 of three chapters, Prev is
                // disabled and Next selects toc[1].path.
                TextButton(
                    onClick = {
                        onSelectChapter(toc[currentIdx - 1].path, null)
                    },
                    enabled = hasPrevChapter,
                ) {
                    Text(
                        "< Prev",
                        color = theme.textPrimary,
                    )
                }

                // Flipping the caller's state switches the reader between parallel and original
                // text without touching the chapter.
                TextButton(
                    onClick = { showParallel.value = !showParallel.value },
                ) {
                    // The label names the mode now showing, not the mode a tap would switch to.
                    Text(
                        if (showParallel.value) "\u21C4 Parallel" else "Original",
                        color = SolsaBexColors.BrandBlue,
                    )
                }

                // Next is composed even when disabled, so SpaceBetween keeps the toggle centred.
                TextButton(
                    onClick = {
                        onSelectChapter(toc[currentIdx + 1].path, null)
                    },
                    enabled = hasNextChapter,
                ) {
                    Text(
                        "Next >",
                        color = theme.textPrimary,
                    )
                }
            }
        }
    }
}
