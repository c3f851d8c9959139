/*
 * Renders the library home screen: a top bar with a toggleable title/author search field, filter
 * chips and a sort menu, a scrolling list of book rows, and below them any full-text matches
 * returned by the injected search callback. All books, stats and actions arrive as parameters and
 * callbacks, so the screen itself only keeps UI state in remembered variables such as the query,
 * filter, sort order and which book a dialog is open for. Setting bookToConfigure, bookToDelete or
 * showParallator makes the matching dialog or sheet compose after the Scaffold, and resetting it
 * hides that dialog again. When the book list is empty, an import prompt takes the place of the
 * whole list.
 */
package com.solsabex.rs.ui

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.MenuBook
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Translate
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import uniffi.solsabex_core.FfiBookMeta
import uniffi.solsabex_core.FfiGlobalSearchHit
import uniffi.solsabex_core.FfiReadingStats

/**
 * Book actions take the book id as a Long. onOpenSearchHit receives a hit's book id, chapter path
 * and paragraph index. onUpdateBookSettings receives the id, title, source language, target
 * language and parallel flag. The optional callbacks default to no-ops, so callers may leave them
 * out.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LibraryScreen(
    books: List<FfiBookMeta>,
    bookStats: List<FfiReadingStats>,
    loadCoverBytes: suspend (Long) -> ByteArray?,
    onGlobalSearch: suspend (String) -> List<FfiGlobalSearchHit>,
    onOpenSearchHit: (Long, String, UInt) -> Unit,
    onImportClick: () -> Unit,
    onLoadSampleBook: () -> Unit,
    onOpenBook: (Long) -> Unit,
    onDeleteBook: (Long) -> Unit,
    onUpdateBookSettings: (Long, String, String, String, Boolean) -> Unit = { _, _, _, _, _ -> },
    onExportBookSb: (Long) -> Unit = {},
    defaultSourceLang: String = "en",
    defaultTargetLang: String = "uk",
    onCreateParallelBook: (String, ByteArray, String, String) -> Unit = { _, _, _, _ -> },
    modifier: Modifier = Modifier
) {
    // One query drives both the local title/author filter and the full-text search effect. It is
    // emptied when search is closed, so the list goes back to unfiltered.
    var searchQuery by remember { mutableStateOf("") }
    var isSearchActive by remember { mutableStateOf(false) }
    var showParallator by remember { mutableStateOf(false) }
    var filter by remember { mutableStateOf(LibraryFilter.ALL) }
    var sortOrder by remember { mutableStateOf(LibrarySort.RECENT) }
    var showSortMenu by remember { mutableStateOf(false) }
    // A non-null book opens the delete confirmation for that book and null hides it.
    // bookToConfigure works the same way for the settings dialog.
    // The holders themselves go to each row's menu, which writes the chosen book into them.
    val bookToDeleteState = remember { mutableStateOf<FfiBookMeta?>(null) }
    val bookToConfigureState = remember { mutableStateOf<FfiBookMeta?>(null) }
    var bookToDelete by bookToDeleteState
    var bookToConfigure by bookToConfigureState
    var globalHits by remember { mutableStateOf<List<FfiGlobalSearchHit>>(emptyList()) }
    // Indexes stats by book id so filtering and each row can look a book up by key instead of
    // scanning the list. It is rebuilt only when bookStats changes, and associateBy keeps the last
    // entry when two share an id.
    val statsMap = remember(bookStats) { bookStats.associateBy { it.bookId } }

    // Full-text search across the whole library
    LaunchedEffect(searchQuery, isSearchActive) {
        // The effect restarts whenever the query or search toggle changes, cancelling any search
        // still running, so only the latest keystroke's search delivers hits. A query under two
        // non-space characters clears the hits instead: "a " trims to "a", length 1. The untrimmed
        // query is what gets passed to onGlobalSearch.
        globalHits = if (isSearchActive && searchQuery.trim().length >= 2) {
            // The search callback runs on the IO dispatcher, and the result is assigned to
            // globalHits back in the effect's context once withContext returns.
            withContext(Dispatchers.IO) { onGlobalSearch(searchQuery) }
        } else emptyList()
    }

    val filteredBooks = remember(searchQuery, books, filter, sortOrder, statsMap) {
        // Matching is a case-insensitive substring test on title or author. For example, "  Tol "
        // becomes "tol" and matches an author "Tolstoy", while an empty trimmed query matches
        // every book.
        val q = searchQuery.trim().lowercase()
        val base = books.filter { book ->
            val matchesQuery = q.isEmpty() ||
                    book.title.lowercase().contains(q) ||
                    book.author.lowercase().contains(q)
            val matchesFilter = when (filter) {
                LibraryFilter.ALL -> true
                // A book with no stats entry counts as unread, because null != true. FINISHED
                // needs an explicit true, so such a book appears under UNREAD only.
                LibraryFilter.UNREAD -> statsMap[book.id]?.finished != true
                LibraryFilter.FINISHED -> statsMap[book.id]?.finished == true
                LibraryFilter.PARALLEL -> book.isParallel
            }
            matchesQuery && matchesFilter
        }
        when (sortOrder) {
            // RECENT keeps the caller's order of books unchanged, so any recency ordering has to
            // come from the supplied list.
            LibrarySort.RECENT -> base
            // Title and author sorts compare lowercased strings in ascending order. sortedBy is
            // stable, so books with equal keys keep their incoming order.
            LibrarySort.TITLE -> base.sortedBy { it.title.lowercase() }
            LibrarySort.AUTHOR -> base.sortedBy { it.author.lowercase() }
            // Descending by totalWords, so the longest books come first.
            LibrarySort.WORDS -> base.sortedByDescending { it.totalWords }
        }
    }

    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            TopAppBar(
                title = {
                    if (isSearchActive) {
                        // While search is active the field replaces the title. Each keystroke
                        // updates searchQuery, which recomputes filteredBooks and restarts the
                        // full-text effect.
                        OutlinedTextField(
                            value = searchQuery,
                            onValueChange = { searchQuery = it },
                            modifier = Modifier.fillMaxWidth(),
                            placeholder = { Text("Search title or author…") },
                            singleLine = true
                        )
                    } else {
                        Text("SolsaBex Library", fontWeight = FontWeight.SemiBold)
                    }
                },
                actions = {
                    IconButton(onClick = { showParallator = true }) {
                        Icon(Icons.Default.Translate, contentDescription = "Create parallel bilingual book")
                    }
                    IconButton(onClick = {
                        isSearchActive = !isSearchActive
                        if (!isSearchActive) searchQuery = ""
                    }) {
                        // One button both opens and closes search and shows Close while search is
                        // active. Its onClick empties the query on close, so no stale filter stays
                        // on the list.
                        Icon(
                            imageVector = if (isSearchActive) Icons.Default.Close else Icons.Default.Search,
                            contentDescription = "Search library"
                        )
                    }
                }
            )
        },
        floatingActionButton = {
            FloatingActionButton(
                onClick = onImportClick
            ) {
                Icon(Icons.Default.Add, "Import book", tint = Color.White)
            }
        }
    ) { innerPadding ->
        if (books.isEmpty()) {
            // This prompt shows whenever books is empty, whatever the search or filter state. The
            // two buttons lead to import or to the sample book.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
                    .padding(24.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.MenuBook,
                    contentDescription = null,
                    modifier = Modifier.size(64.dp),
                    tint = MaterialTheme.colorScheme.primary
                )
                Spacer(Modifier.height(16.dp))
                Text(
                    "Your SolsaBex library is empty",
                    style = MaterialTheme.typography.titleLarge
                )
                Spacer(Modifier.height(8.dp))
                Text(
                    "Import FB2, FB2.ZIP, EPUB, TXT, SB, or SB2 books — or try our built-in parallel sample.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium
                )
                Spacer(Modifier.height(20.dp))
                Button(onClick = onImportClick) {
                    Text("Import Book")
                }
                Spacer(Modifier.height(10.dp))
                OutlinedButton(onClick = onLoadSampleBook) {
                    Text("Load Master Sample Book")
                }
            }
            // Returns only from the Scaffold content lambda, which skips the chips and list. The
            // dialogs composed after the Scaffold are still reached.
            return@Scaffold
        }

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
        ) {
            // Filter chips + sort selector
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp, vertical = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // There is one chip per LibraryFilter entry, in declaration order. Tapping a chip
                // makes it the only selected filter.
                LibraryFilter.entries.forEach { opt ->
                    FilterChip(
                        selected = filter == opt,
                        onClick = { filter = opt },
                        label = { Text(opt.label) }
                    )
                }
                // The weighted spacer takes the leftover width, which pushes the sort button to
                // the end of the row.
                Spacer(Modifier.weight(1f))
                // The Box gives the DropdownMenu its anchor, so the menu opens at the sort button.
                Box {
                    TextButton(onClick = { showSortMenu = true }) {
                        Text(sortOrder.label, color = SolsaBexColors.BrandBlue)
                    }
                    DropdownMenu(
                        expanded = showSortMenu,
                        onDismissRequest = { showSortMenu = false }
                    ) {
                        // Picking an option applies that sort and closes the menu in one click.
                        LibrarySort.entries.forEach { opt ->
                            DropdownMenuItem(
                                text = { Text(opt.label) },
                                onClick = {
                                    sortOrder = opt
                                    showSortMenu = false
                                }
                            )
                        }
                    }
                }
            }

            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 12.dp, vertical = 4.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Continue reading hero
                if (!isSearchActive && filter == LibraryFilter.ALL && books.isNotEmpty()) {
                    // The hero card only shows with search inactive and the ALL filter. It takes
                    // the first entry of the raw books list, not of filteredBooks, so it ignores
                    // the chosen sort. Tapping the card or the Resume button opens the same book.
                    val latest = books.first()
                    // A string key cannot collide with the Long ids used as keys for the book rows
                    // below.
                    item(key = "continue_reading_hero") {
                        Card(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { onOpenBook(latest.id) },
                            colors = CardDefaults.cardColors(
                                containerColor = MaterialTheme.colorScheme.primaryContainer
                            )
                        ) {
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(14.dp),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Column(modifier = Modifier.weight(1f)) {
                                    Text(
                                        "CONTINUE READING",
                                        color = MaterialTheme.colorScheme.onPrimaryContainer,
                                        fontWeight = FontWeight.Bold,
                                        style = MaterialTheme.typography.labelSmall
                                    )
                                    Spacer(Modifier.height(2.dp))
                                    Text(
                                        latest.title,
                                        style = MaterialTheme.typography.titleMedium,
                                        maxLines = 1,
                                        overflow = TextOverflow.Ellipsis
                                    )
                                }
                                Button(
                                    onClick = { onOpenBook(latest.id) }
                                ) {
                                    Text("▶ RESUME")
                                }
                            }
                        }
                    }
                }

                // Book ids are the item keys, and LazyColumn rejects duplicate keys, so ids must
                // be unique within filteredBooks. A row's configure and delete actions only record
                // the book here; the dialogs themselves are composed after the Scaffold.
                items(filteredBooks, key = { it.id }) { book ->
                    LibraryBookItem(
                        book = book,
                        bookStats = statsMap,
                        loadCoverBytes = loadCoverBytes,
                        onOpenBook = onOpenBook,
                        onExportBookSb = onExportBookSb,
                        bookToConfigure = bookToConfigureState,
                        bookToDelete = bookToDeleteState
                    )
                }

                // In-book text matches
                if (globalHits.isNotEmpty()) {
                    // Text matches come after the book rows in the same scrolling list, and they
                    // appear only when the last search returned hits.
                    item(key = "global_hits_header") {
                        Text(
                            text = "Text matches (${globalHits.size})",
                            style = MaterialTheme.typography.titleSmall,
                            modifier = Modifier.padding(top = 8.dp, bottom = 4.dp)
                        )
                    }
                    // The key joins book id, chapter path and paragraph index, giving for example
                    // "hit_7_ch2_15". Two hits that share all three values would produce the same
                    // key.
                    items(globalHits, key = {
                        "hit_${it.bookId}_${it.chapterPath}_${it.paragraphIndex}"
                    }) { hit ->
                        GlobalSearchHitItem(hit = hit, onOpenSearchHit = onOpenSearchHit)
                    }
                }
            }
        }
    }

    // The dialog reports its edits without an id; book.id is captured here from the selected book
    // before calling onUpdateBookSettings. The dialog closes through onDismiss, which sets
    // bookToConfigure back to null.
    bookToConfigure?.let { book ->
        BookSettingsDialog(
            book = book,
            onDismiss = { bookToConfigure = null },
            onSave = { title, src, trg, parallel -> onUpdateBookSettings(book.id, title, src, trg, parallel) },
            onExportSb = { onExportBookSb(book.id) },
        )
    }

    // onDeleteBook is called only from the confirm button, and bookToDelete is then cleared so the
    // dialog closes. Cancel or dismissing outside the dialog only clears the selection.
    bookToDelete?.let { book ->
        AlertDialog(
            onDismissRequest = { bookToDelete = null },
            confirmButton = {
                TextButton(onClick = {
                    onDeleteBook(book.id)
                    bookToDelete = null
                }) { Text("Delete", color = Color.Red) }
            },
            dismissButton = {
                TextButton(onClick = { bookToDelete = null }) { Text("Cancel") }
            },
            title = { Text("Delete Book") },
            text = { Text("Remove \"${book.title}\" and its bookmarks/highlights from your library?") }
        )
    }

    // The sheet gets onCreateParallelBook unchanged along with the default language pair. Its
    // dismissal resets showParallator, which removes the sheet.
    if (showParallator) {
        ParallatorSheet(
            defaultTargetLang = defaultTargetLang,
            defaultSourceLang = defaultSourceLang,
            onCreateBook = onCreateParallelBook,
            onDismiss = { showParallator = false },
        )
    }
}

/**
 * One library row: the cover (or a book emoji while none is loaded), title, author, language pair,
 * size and a reading-progress bar. A tap on the row opens the book. The ⋮ button opens the book's
 * menu, whose Configure and Delete entries write the book into the screen's dialog holders and
 * whose Export entry calls onExportBookSb.
 */
@Composable
private fun LibraryBookItem(
    book: FfiBookMeta,
    bookStats: Map<Long, FfiReadingStats>,
    loadCoverBytes: suspend (Long) -> ByteArray?,
    onOpenBook: (Long) -> Unit,
    onExportBookSb: (Long) -> Unit,
    bookToConfigure: MutableState<FfiBookMeta?>,
    bookToDelete: MutableState<FfiBookMeta?>,
) {
    val menuExpanded = remember { mutableStateOf(false) }
    val coverBytes = remember(book.id) { mutableStateOf<ByteArray?>(null) }
    LaunchedEffect(book.id) { loadCoverInto(loadCoverBytes, book, coverBytes) }
    // A finished book shows a full bar; otherwise the share of its words read, 0 without stats.
    val stat = bookStats[book.id]
    val progress = when {
        stat == null -> 0f
        stat.finished -> 1f
        book.totalWords > 0u -> (stat.wordsRead.toFloat() / book.totalWords.toFloat()).coerceIn(0f, 1f)
        else -> 0f
    }

    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = remember(onOpenBook, book) { OpenBookAction(onOpenBook, book) })
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .size(width = 48.dp, height = 68.dp)
                    .clip(RoundedCornerShape(6.dp))
                    .background(SolsaBexColors.BrandBlue),
                contentAlignment = Alignment.Center
            ) {
                val bytes = coverBytes.value
                // Bytes that do not decode as an image fall back to the same emoji as no bytes.
                val bitmap = remember(bytes) { bytes?.let { BitmapFactory.decodeByteArray(it, 0, it.size) } }
                if (bitmap != null) {
                    Image(
                        bitmap = bitmap.asImageBitmap(),
                        contentDescription = null,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.fillMaxSize()
                    )
                } else {
                    Text("📖", style = MaterialTheme.typography.titleLarge)
                }
            }
            Spacer(Modifier.width(12.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    book.title,
                    style = MaterialTheme.typography.titleMedium,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
                Text(
                    book.author,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                Text(
                    "${book.sourceLang.uppercase()} → ${book.targetLang.uppercase()} · ${book.totalChapters} ch · " +
                        "${book.totalWords} words" + if (book.isParallel) " · parallel" else "",
                    style = MaterialTheme.typography.labelSmall,
                    color = SolsaBexColors.GrayText
                )
                Spacer(Modifier.height(6.dp))
                LinearProgressIndicator(
                    progress = ProgressSupplier(progress),
                    modifier = Modifier.fillMaxWidth()
                )
            }
            // The Box anchors the dropdown at the menu button.
            Box {
                IconButton(onClick = remember(menuExpanded) { OpenMenuAction(menuExpanded) }) {
                    Icon(Icons.Default.MoreVert, contentDescription = "Book menu")
                }
                DropdownMenu(
                    expanded = menuExpanded.value,
                    onDismissRequest = remember(menuExpanded) { CloseMenuAction(menuExpanded) }
                ) {
                    BookMenuContent(
                        menuExpanded = menuExpanded,
                        book = book,
                        onExportBookSb = onExportBookSb,
                        bookToConfigure = bookToConfigure,
                        bookToDelete = bookToDelete,
                    )
                }
            }
        }
    }
}

/**
 * One full-text match from the global search: the book title, the matching paragraph and its
 * translation when there is one. A tap opens the book at the hit's chapter and paragraph.
 */
@Composable
private fun GlobalSearchHitItem(
    hit: FfiGlobalSearchHit,
    onOpenSearchHit: (Long, String, UInt) -> Unit,
) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onOpenSearchHit(hit.bookId, hit.chapterPath, hit.paragraphIndex) }
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            Text(
                hit.bookTitle,
                style = MaterialTheme.typography.labelMedium,
                color = SolsaBexColors.BrandBlue,
                fontWeight = FontWeight.SemiBold
            )
            Spacer(Modifier.height(2.dp))
            Text(
                hit.original,
                style = MaterialTheme.typography.bodyMedium,
                maxLines = 3,
                overflow = TextOverflow.Ellipsis
            )
            hit.translation?.let {
                Text(
                    it,
                    style = MaterialTheme.typography.bodySmall,
                    color = SolsaBexColors.GrayText,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}

/**
 * Edits a book's title, language pair and parallel flag, seeded from the book. Save reports the
 * trimmed values through onSave and closes the dialog; a blank title disables it. Export hands the
 * book to onExportSb and leaves the dialog open.
 */
@Composable
private fun BookSettingsDialog(
    book: FfiBookMeta,
    onDismiss: () -> Unit,
    onSave: (String, String, String, Boolean) -> Unit,
    onExportSb: () -> Unit,
) {
    var title by remember(book.id) { mutableStateOf(book.title) }
    var sourceLang by remember(book.id) { mutableStateOf(book.sourceLang) }
    var targetLang by remember(book.id) { mutableStateOf(book.targetLang) }
    var parallel by remember(book.id) { mutableStateOf(book.isParallel) }

    // The dialog sets its own width: with the platform's default dialog width, the text fields
    // keep the dialog window remeasuring under Robolectric (the app's start command).
    AlertDialog(
        onDismissRequest = onDismiss,
        modifier = Modifier.padding(horizontal = 24.dp),
        properties = DialogProperties(usePlatformDefaultWidth = false),
        title = { Text("Book Settings") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    value = title,
                    onValueChange = { title = it },
                    label = { Text("Title") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(
                        value = sourceLang,
                        onValueChange = { sourceLang = it },
                        label = { Text("Source") },
                        singleLine = true,
                        modifier = Modifier.weight(1f)
                    )
                    OutlinedTextField(
                        value = targetLang,
                        onValueChange = { targetLang = it },
                        label = { Text("Target") },
                        singleLine = true,
                        modifier = Modifier.weight(1f)
                    )
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Parallel text", modifier = Modifier.weight(1f))
                    Switch(checked = parallel, onCheckedChange = { parallel = it })
                }
                TextButton(onClick = onExportSb) { Text("Export .sb JSON") }
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    onSave(title.trim(), sourceLang.trim(), targetLang.trim(), parallel)
                    onDismiss()
                },
                enabled = title.isNotBlank()
            ) { Text("Save") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancel") }
        }
    )
}
