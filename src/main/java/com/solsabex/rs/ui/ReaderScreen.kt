/*
 * Draws the reading view for one open chapter, or a placeholder with a way back to the library
 * when no chapter is given. All book data and actions come from the caller through parameters and
 * callbacks, and this composable keeps only on-screen state: whether the bars are shown, which
 * sheet or dialog is open, the last search results and the last loaded word counts. Word taps from
 * the chapter content record the tapped word and its context before being forwarded. The
 * translation sheet's AI actions then reuse them, falling back to the outcome's query and an empty
 * context. Dialogs and sheets are composed after the Scaffold and appear over it whenever their
 * state is set.
 */
package com.solsabex.rs.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.NavigateBefore
import androidx.compose.material.icons.automirrored.filled.NavigateNext
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.FindInPage
import androidx.compose.material.icons.filled.Lightbulb
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.TextFields
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.BottomAppBar
import androidx.compose.material3.Button
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import uniffi.solsabex_core.FfiChapterConfig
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
    onSaveCard: (FfiTranslationOutcome, String) -> Unit,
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
    var searchResults by remember { mutableStateOf<List<FfiParagraphHit>>(emptyList()) }
    // Track which paragraph context is currently shown so we can pass it to ai_explain
    var activeContext by remember { mutableStateOf<String?>(null) }
    // Track the word that was last tapped for AI explain
    var lastTappedQuery by remember { mutableStateOf<String?>(null) }
    // A non-null value opens the paragraph action dialog, and editingPara opens the translation
    // editor. The edit action clears longPressedPara as it sets editingPara, so the two dialogs
    // never show together.
    var longPressedPara by remember { mutableStateOf<FfiReaderParagraphView?>(null) }
    var editingPara by remember { mutableStateOf<FfiReaderParagraphView?>(null) }
    var showTopVocab by remember { mutableStateOf(false) }
    var topVocab by remember { mutableStateOf<List<FfiWordFrequency>>(emptyList()) }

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
                        titleContentColor = theme.textColor,
                        navigationIconContentColor = theme.textColor,
                        actionIconContentColor = theme.textColor,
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
                                val idx = currentIdx
                                if (idx > 0) onSelectChapter(toc[idx - 1].path, 0u)
                            },
                            enabled = hasPrevChapter,
                        ) { Icon(Icons.AutoMirrored.Filled.NavigateBefore, "上一章", tint = theme.textColor) }
                        IconButton(
                            onClick = {
                                val idx = currentIdx + 1
                                if (idx < toc.size) onSelectChapter(toc[idx].path, 0u)
                            },
                            enabled = hasNextChapter,
                        ) { Icon(Icons.AutoMirrored.Filled.NavigateNext, "下一章", tint = theme.textColor) }
                        IconButton(onClick = { showParallel = !showParallel }) {
                            // Check shows while parallel mode is on, and Add while it is off. The
                            // toggle only changes local showParallel, which is passed on to the
                            // content and the settings sheet.
                            Icon(
                                imageVector = if (showParallel) Icons.Default.Check else Icons.Default.Add,
                                contentDescription = if (showParallel) "关闭对照" else "开启对照",
                                tint = theme.textColor,
                            )
                        }
                    },
                )
            }
        },
        floatingActionButton = {
            FloatingActionButton(
                onClick = { showChrome = !showChrome },
                containerColor = theme.textColor,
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
            onWordTap = { word, context ->
                lastTappedQuery = word
                activeContext = context
                onWordTap(word, context)
            },
            onTranslateParagraph = onTranslateParagraph,
            onStartTtsFrom = onStartTtsFrom,
            onLongPressParagraph = { longPressedPara = it },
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
        activeContext = activeContext,
        aiExplanation = aiExplanation,
        onSpeak = onSpeakText,
        onSaveCard = onSaveCard,
        onMarkKnown = onMarkKnown,
        onAiExplain = { provider ->
            translationOutcome?.let { o ->
                onSwitchProvider(provider, lastTappedQuery ?: o.query, translationIsSingleWord, activeContext ?: "")
            }
        },
        onExplainInContext = { mode ->
            translationOutcome?.let { o -> onExplainInContext(o.query, activeContext ?: "", mode) }
        },
        onSwitchProvider = { reason ->
            onSwitchProvider(reason, "", false, "")
        },
        onDismiss = onDismissTranslation,
    )

    // Parallel mode is handed to the settings sheet as local state apart from preferences, so
    // changing it there does not go through onPreferencesChange.
    if (showSettingsSheet) {
        ReaderSettingsSheet(
            preferences = preferences,
            parallelMode = showParallel,
            onPreferencesChange = onPreferencesChange,
            onParallelModeChange = { showParallel = it },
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
                    searchResults = onSearchInBook(query)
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
                        para.text.take(80).let { if (para.text.length > 80) "$it…" else it },
                        maxLines = 3,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    Spacer(Modifier.height(12.dp))
                    HorizontalDivider()
                    // Sets activeContext to the whole paragraph before translating, so a later AI
                    // explain from the translation sheet uses this paragraph as its context.
                    TextButton(
                        onClick = { activeContext = para.text; onTranslateParagraph(para); longPressedPara = null },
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
        // index 0u reads as paragraph 1.
        AlertDialog(
            onDismissRequest = { editingPara = null },
            title = { Text("编辑译文 · 第 ${para.index + 1u} 段", style = MaterialTheme.typography.titleMedium) },
            text = {
                Column {
                    Text(
                        para.text,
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
        // the dialog stays open.
        AlertDialog(
            onDismissRequest = { showTopVocab = false },
            title = { Text("词频统计", style = MaterialTheme.typography.titleMedium) },
            text = {
                if (topVocab.isEmpty()) {
                    // This message appears whenever onLoadTopVocabulary returned an empty list,
                    // including the default loader.
                    Text("暂无足够的词汇数据。继续读书，生词会自动积累。", style = MaterialTheme.typography.bodySmall)
                } else {
                    // The list gets a fixed 320dp viewport inside the dialog and scrolls within
                    // it.
                    LazyColumn(modifier = Modifier.height(320.dp)) {
                        // rank is zero-based, so it is shown plus one. Tapping a row calls the
                        // onWordTap parameter directly with context "vocab", not the wrapper given
                        // to the content, so lastTappedQuery and activeContext keep their earlier
                        // values.
                        itemsIndexed(topVocab) { rank, wf ->
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clickable { showTopVocab = false; onWordTap(wf.word, "vocab") }
                                    .padding(vertical = 6.dp),
                                horizontalArrangement = Arrangement.SpaceBetween,
                            ) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Text(
                                        "${rank + 1}. ",
                                        style = MaterialTheme.typography.labelSmall,
                                        modifier = Modifier.width(28.dp),
                                    )
                                    Text(wf.word, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
                                }
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    // count is the frequency from FfiWordFrequency, shown as a
                                    // number followed by ×.
                                    Text("${wf.count}×", style = MaterialTheme.typography.labelSmall, color = Color.Gray)
                                    Spacer(Modifier.width(8.dp))
                                    // Marking a word known calls onMarkKnown only. The word stays
                                    // in this list and the dialog stays open.
                                    IconButton(
                                        onClick = { onMarkKnown(wf.word) },
                                        modifier = Modifier.size(32.dp),
                                    ) { Icon(Icons.Default.Check, "标记已学", modifier = Modifier.size(16.dp)) }
                                }
                            }
                            // A divider follows a row only when its count is above one. For
                            // example, a word counted once has no divider under it.
                            if (wf.count > 1u) Divider(color = Color.LightGray.copy(alpha = 0.3f))
                        }
                    }
                }
            },
            confirmButton = { TextButton(onClick = { showTopVocab = false }) { Text("关闭") } },
        )
    }
}
