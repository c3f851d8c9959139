/*
 * Builds the home screen as one stateless composable that gets all its data and callbacks from the
 * caller, plus a private helper that builds a fixed starter catalog. Book metadata and per-book
 * reading stats are joined by book id, and each carousel card loads its own cover through a
 * suspend callback. The screen is one vertical lazy list of sections: continue-reading carousel,
 * import card, starter catalog, vocabulary card, external library links and a full-library button.
 * Taps are passed to the callbacks, except library links, which start a view intent directly. The
 * only local state is each card's loaded cover.
 */
package com.solsabex.rs.ui

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.LibraryBooks
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Public
import androidx.compose.material.icons.filled.School
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.util.Locale
import uniffi.solsabex_core.FfiBookMeta
import uniffi.solsabex_core.FfiGlobalReadingStats
import uniffi.solsabex_core.FfiReadingStats

/**
 * Draws the whole screen from its arguments and keeps no state of its own beyond cached covers and
 * derived lookups. loadCoverBytes is called once per shown book id and may return null.
 * onImportStarterBook receives an id, UTF-8 content bytes and the two language codes; its default
 * does nothing, so a caller that leaves it out gets Load buttons with no effect. Sections that
 * depend on books or globalStats are left out when those are empty or null.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(
    books: List<FfiBookMeta>,
    bookStats: List<FfiReadingStats>,
    globalStats: FfiGlobalReadingStats?,
    sourceLang: String,
    targetLang: String,
    loadCoverBytes: suspend (Long) -> ByteArray?,
    onOpenBook: (Long) -> Unit,
    onOpenAllBooks: () -> Unit,
    onOpenDictionaryReview: () -> Unit,
    onImportClick: () -> Unit,
    onLoadSampleBook: () -> Unit,
    onImportStarterBook: (String, ByteArray, String, String) -> Unit = { _, _, _, _ -> },
    modifier: Modifier = Modifier
) {
    // Indexes stats by bookId so each carousel card finds its stat without scanning the list. The
    // map is rebuilt only when bookStats changes. If two stats share a bookId, associateBy keeps
    // the later one.
    val statsMap = remember(bookStats) { bookStats.associateBy { it.bookId } }
    // The context is captured here, during composition, because the link click lambdas further
    // down run outside composition and cannot read LocalContext themselves.
    val context = LocalContext.current

    // The Scaffold supplies innerPadding so the list starts below the top bar and divider instead
    // of drawing under them.
    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            Column {
                // The actions slot shows the current language pair. Both codes are uppercased with
                // Locale.ROOT so the label does not change with the device locale; for example,
                // "en" and "uk" become "EN ⇄ UK".
                TopAppBar(
                    title = {
                        Text(
                            text = "SolsaBex",
                            style = MaterialTheme.typography.titleLarge,
                            fontWeight = FontWeight.ExtraBold,
                            color = SolsaBexColors.BrandEnd
                        )
                    },
                    actions = {
                        Text(
                            text = "${sourceLang.uppercase(Locale.ROOT)} ⇄ ${targetLang.uppercase(Locale.ROOT)}",
                            style = MaterialTheme.typography.labelLarge,
                            color = SolsaBexColors.BrandBlue,
                            fontWeight = FontWeight.SemiBold,
                            modifier = Modifier
                                .padding(end = 14.dp)
                                .clip(RoundedCornerShape(12.dp))
                                .background(Color(0xFFEAF4FE))
                                .padding(horizontal = 10.dp, vertical = 4.dp)
                        )
                    },
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = SolsaBexColors.CardWhite
                    )
                )
                // A thin divider sits under the bar because the bar and the cards share the same
                // white container color.
                HorizontalDivider(thickness = 0.5.dp, color = SolsaBexColors.CardBorder)
            }
        },
        containerColor = SolsaBexColors.LightBackground
    ) { innerPadding ->
        // The books usually arrive after the first frame. The list keeps its first visible item
        // (the import card) in place when the carousel is inserted above it, so it is brought back
        // to the top whenever the library goes from empty to filled.
        val listState = rememberLazyListState()
        LaunchedEffect(books.isEmpty()) { listState.scrollToItem(0) }
        LazyColumn(
            state = listState,
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
            contentPadding = PaddingValues(14.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // 1. CONTINUE READING BOOKMARKS CAROUSEL
            if (books.isNotEmpty()) {
                // Stable string keys let the lazy list keep each section's composition state when
                // sections appear or disappear. Keys must be unique across the whole LazyColumn.
                item(key = "home_bookmarks_header") {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = "Continue Reading",
                            style = MaterialTheme.typography.titleMedium,
                            fontWeight = FontWeight.SemiBold
                        )
                        // The count is books.size, the full list, even though the carousel below
                        // shows at most six.
                        TextButton(onClick = onOpenAllBooks) {
                            Text(text = "All books (${books.size})")
                        }
                    }
                }

                // The carousel is a LazyRow nested inside one LazyColumn item. A horizontal lazy
                // list inside a vertical one is allowed, because their scroll axes differ.
                item(key = "home_bookmarks_carousel") {
                    // Cards are 110dp wide, spaced 10dp apart, and scroll sideways.
                    LazyRow(
                        horizontalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        // Only the first six books, in the caller's order, are shown. Keying by
                        // book id keeps each card's cover state with its book if the list is
                        // reordered. A duplicate id would make the keys collide, and LazyRow
                        // rejects duplicate keys.
                        items(books.take(6), key = { "home_book_${it.id}" }) { book ->
                            val stat = statsMap[book.id]
                            // Progress is wordsRead divided by totalWords, truncated to a whole
                            // percent and capped at 100. For example, 300 of 800 words gives
                            // 0.375 × 100 = 37.5, shown as 37%; a finished book shows 100%. With
                            // no stat, or with totalWords of zero, the result is 0, so the float
                            // division never runs with a zero divisor.
                            val percent = if (stat != null && stat.finished) 100 else if (stat != null && book.totalWords > 0u) {
                                ((stat.wordsRead.toFloat() / book.totalWords.toFloat()) * 100).toInt().coerceAtMost(100)
                            } else 0

                            // The whole card is clickable and passes only the book id to
                            // onOpenBook, so the caller decides how to resolve and open it.
                            Card(
                                modifier = Modifier
                                    .width(110.dp)
                                    .clickable { onOpenBook(book.id) },
                                colors = CardDefaults.cardColors(
                                    containerColor = SolsaBexColors.CardWhite
                                ),
                                elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
                                border = BorderStroke(
                                    0.5.dp,
                                    SolsaBexColors.CardBorder
                                )
                            ) {
                                // The cover is loaded lazily, per card, only while the card is
                                // composed in the row.
                                Column(modifier = Modifier.fillMaxWidth()) {
                                    // Simple styled cover box
                                    var coverBytes by remember(book.id) { mutableStateOf<ByteArray?>(null) }
                                    // Keyed on book.id, so when a slot is reused for another book,
                                    // the previous load is cancelled and a new one starts.
                                    // Together with remember(book.id) above, this resets the cover
                                    // to null first, so an old cover never shows on a new book.
                                    LaunchedEffect(book.id) {
                                        coverBytes = loadCoverBytes(book.id)
                                    }

                                    // The gradient box is the fixed 130dp cover area. It shows
                                    // behind a decoded image and also serves as the placeholder
                                    // background.
                                    Box(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .height(130.dp)
                                            .clip(RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp))
                                            .background(
                                                Brush.verticalGradient(
                                                    colors = listOf(
                                                        SolsaBexColors.BrandStart,
                                                        SolsaBexColors.BrandEnd
                                                    )
                                                )
                                            ),
                                        contentAlignment = Alignment.Center
                                    ) {
                                        // Copied to a local val so the null check smart-casts. A
                                        // delegated var property cannot be smart-cast.
                                        val bytes = coverBytes
                                        // Null means the load has not finished yet or the callback
                                        // found no cover; both show the book emoji.
                                        if (bytes != null) {
                                            // Decoding is cached per byte array, so recomposition
                                            // does not decode the image again.
                                            // BitmapFactory.decodeByteArray returns null when the
                                            // bytes are not a decodable image.
                                            val bitmap = remember(bytes) {
                                                BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                                            }
                                            // Bytes that are present but cannot be decoded fall
                                            // back to the same emoji placeholder as missing bytes.
                                            if (bitmap != null) {
                                                // Crop scaling fills the fixed box and cuts off the
                                                // overflow instead of letterboxing covers with other
                                                // aspect ratios.
                                                Image(
                                                    bitmap = bitmap.asImageBitmap(),
                                                    contentDescription = null,
                                                    contentScale = ContentScale.Crop,
                                                    modifier = Modifier.fillMaxSize()
                                                )
                                            } else {
                                                Text("📖", style = MaterialTheme.typography.headlineMedium)
                                            }
                                        } else {
                                            Text("📖", style = MaterialTheme.typography.headlineMedium)
                                        }
                                    }

                                    // The title is limited to two lines so cards in the row keep a
                                    // similar height.
                                    Column(modifier = Modifier.padding(8.dp)) {
                                        Text(
                                            text = book.title,
                                            style = MaterialTheme.typography.labelMedium,
                                            fontWeight = FontWeight.Bold,
                                            maxLines = 2,
                                            color = SolsaBexColors.DarkText
                                        )
                                        Spacer(Modifier.height(3.dp))
                                        // The percent from the stat calculation above is shown
                                        // here; books with no stat show 0%.
                                        Text(
                                            text = "$percent%",
                                            style = MaterialTheme.typography.labelSmall,
                                            color = SolsaBexColors.BrandBlue,
                                            fontWeight = FontWeight.Bold
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // 2. DIRECT IMPORT / SAMPLE BOOK CARD
            item(key = "home_import_card") {
                // This import card is always shown, even with an empty library, so there is always
                // a way to add a book.
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    colors = CardDefaults.cardColors(containerColor = SolsaBexColors.CardWhite)
                ) {
                    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(Icons.Default.Add, contentDescription = null, tint = SolsaBexColors.BrandBlue)
                            Spacer(Modifier.width(8.dp))
                            Text(text = "Import Your Own Book", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                        }
                        // This format list is display text only. Which files are accepted is
                        // decided by whatever handles onImportClick.
                        Text(
                            text = "Supports FB2, FB2.ZIP, EPUB, TXT, SRT subtitles, SB and SB2.",
                            style = MaterialTheme.typography.bodySmall,
                            color = SolsaBexColors.GrayText
                        )
                        // Both buttons take weight 1f, so they split the row width equally
                        // whatever their label lengths.
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // Import only forwards to onImportClick. Picking and parsing the file
                            // happen in the caller.
                            Button(
                                onClick = onImportClick,
                                modifier = Modifier.weight(1f)
                            ) {
                                Icon(Icons.Default.Add, contentDescription = null)
                                Spacer(Modifier.width(4.dp))
                                Text(text = "Import")
                            }
                            // Loading the sample is entirely up to the caller through
                            // onLoadSampleBook.
                            OutlinedButton(
                                onClick = onLoadSampleBook,
                                modifier = Modifier.weight(1f)
                            ) {
                                Text(text = "Load Sample")
                            }
                        }
                    }
                }
            }

            // 3. BUILT-IN FREE BOOK STARTER CATALOG
            item(key = "home_catalog_section") {
                // The catalog section always shows; its entries are built locally and not passed
                // in.
                Text(
                    text = "Free Starter Catalog",
                    style = MaterialTheme.typography.titleMedium,
                    color = SolsaBexColors.DarkText,
                    fontWeight = FontWeight.SemiBold
                )
                Spacer(Modifier.height(8.dp))
                // The catalog is rebuilt only when the language pair changes. Each entry embeds
                // the direction string in its JSON, so the entries must be rebuilt for each pair.
                val starterCatalog = remember(sourceLang, targetLang) {
                    builtinStarterCatalog(sourceLang, targetLang)
                }
                // Catalog cards are wider than book cards, at 220dp, to fit the title, author and
                // level row.
                LazyRow(
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Slugs are fixed and different from each other, so they are safe as item keys
                    // within this row.
                    items(starterCatalog, key = { it.slug }) { entry ->
                        Card(
                            modifier = Modifier.width(220.dp),
                            colors = CardDefaults.cardColors(containerColor = Color.White),
                            border = BorderStroke(1.dp, SolsaBexColors.CardBorder),
                            elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
                            shape = RoundedCornerShape(16.dp)
                        ) {
                            Column(
                                modifier = Modifier.padding(14.dp),
                                verticalArrangement = Arrangement.spacedBy(6.dp)
                            ) {
                                Text(text = entry.title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium, color = SolsaBexColors.DarkText, maxLines = 2)
                                Text(text = entry.author, style = MaterialTheme.typography.labelSmall, color = SolsaBexColors.GrayText)
                                
                                Row(
                                    modifier = Modifier.fillMaxWidth().padding(top = 2.dp),
                                    horizontalArrangement = Arrangement.SpaceBetween,
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // The level string is shown exactly as stored in the entry.
                                    Text(
                                        text = entry.level,
                                        fontWeight = FontWeight.Bold,
                                        style = MaterialTheme.typography.labelSmall,
                                        color = SolsaBexColors.BrandBlue
                                    )
                                    // The import id joins slug, source and target with
                                    // underscores, using the raw parameter strings. For example,
                                    // slug alice_ch1 with en and uk gives "alice_ch1_en_uk", so
                                    // each language pair gets its own id. The JSON content is
                                    // encoded with Kotlin's default UTF-8 toByteArray.
                                    OutlinedButton(
                                        onClick = {
                                            onImportStarterBook(
                                                entry.slug + "_" + sourceLang + "_" + targetLang,
                                                entry.sbJson.toByteArray(),
                                                sourceLang,
                                                targetLang
                                            )
                                        },
                                        contentPadding = PaddingValues(horizontal = 8.dp, vertical = 0.dp),
                                        modifier = Modifier.height(28.dp),
                                        shape = RoundedCornerShape(6.dp)
                                    ) {
                                        Text(text = "Load", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelSmall)
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // 4. VOCABULARY & FLASHCARDS SECTION
            if (globalStats != null) {
                // The vocabulary card appears only when global stats were supplied. Without them
                // there are no counts to show.
                item(key = "home_vocab_card") {
                    // A tap on the whole card and a tap on the Study button both call
                    // onOpenDictionaryReview.
                    Card(
                        modifier = Modifier.fillMaxWidth().clickable { onOpenDictionaryReview() },
                        colors = CardDefaults.cardColors(containerColor = SolsaBexColors.CardWhite)
                    ) {
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(16.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Weight 1f lets the icon and text take the leftover width, so the
                            // Study button keeps its natural size at the right edge.
                            Row(modifier = Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
                                Icon(Icons.Default.School, contentDescription = null, tint = SolsaBexColors.BrandBlue)
                                Spacer(Modifier.width(10.dp))
                                Column {
                                    Text(text = "Vocabulary & Flashcards", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
                                    // globalStats is a read-only parameter, so the earlier null
                                    // check smart-casts it inside this lambda. Both counts are
                                    // shown just as the caller provides them.
                                    Text(
                                        text = "${globalStats.totalWordCards} cards · ${globalStats.dueReviewCards} due for review",
                                        style = MaterialTheme.typography.bodySmall,
                                        color = SolsaBexColors.GrayText
                                    )
                                }
                            }
                            // The button duplicates the card's click action as a visible target.
                            TextButton(onClick = onOpenDictionaryReview) {
                                Icon(Icons.Default.PlayArrow, contentDescription = null)
                                Spacer(Modifier.width(2.dp))
                                Text(text = "Study")
                            }
                        }
                    }
                }
            }

            // 5. LINKS TO FREE ONLINE LIBRARIES
            item(key = "home_sites_card") {
                // This card links to external reading sites and is always shown.
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    colors = CardDefaults.cardColors(containerColor = SolsaBexColors.CardWhite)
                ) {
                    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(Icons.Default.Public, contentDescription = null, tint = SolsaBexColors.BrandBlue)
                            Spacer(Modifier.width(8.dp))
                            Text(text = "Free Parallel & E-Book Libraries", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
                        }
                        // Each label–URL pair becomes one clickable text row. To add a site, add
                        // one more pair to this list.
                        listOf(
                            "smart-book.net (75,000+ parallel books)" to "https://smart-book.net/pl",
                            "gutenberg.org (Free EPUB & TXT)" to "https://www.gutenberg.org"
                        ).forEach { (label, url) ->
                            Text(
                                text = label,
                                style = MaterialTheme.typography.bodyMedium,
                                color = SolsaBexColors.BrandBlue,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clickable {
                                        // The URL is handed to whatever app handles ACTION_VIEW
                                        // for it, through the context captured at the top of the
                                        // function.
                                        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                                    }
                                    .padding(vertical = 4.dp)
                            )
                        }
                    }
                }
            }

            // 6. OPEN ALL BOOKS BUTTON
            item(key = "home_all_books_btn") {
                // This footer button opens the same full library as the "All books" button in the
                // carousel header. It also shows when there are no books, so the library stays
                // reachable.
                OutlinedButton(
                    onClick = onOpenAllBooks,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Icon(Icons.AutoMirrored.Filled.LibraryBooks, contentDescription = null)
                    Spacer(Modifier.width(8.dp))
                    // The count is the full book count, not the six shown in the carousel.
                    Text(text = "Open Full Library (${books.size})")
                }
            }
        }
    }
}

/**
 * Returns the same three fixed starter books for any language pair, with the chosen pair written
 * into each book's JSON "direction" field. The caller caches the result per pair.
 */
private fun builtinStarterCatalog(sourceLang: String, targetLang: String): List<StarterCatalogEntry> {
    // The code is trimmed and lowercased with Locale.ROOT, and a blank or empty code falls back to
    // "en". For example, " EN " becomes "en".
    val src = sourceLang.trim().lowercase(Locale.ROOT).ifEmpty { "en" }
    // The target code gets the same normalization, with "uk" as the fallback for blank input.
    val dst = targetLang.trim().lowercase(Locale.ROOT).ifEmpty { "uk" }
    // For example, inputs " EN" and "" give the direction "en-uk".
    val direction = "$src-$dst"
    // Each entry's content is a JSON string template, so only $direction changes with the
    // languages. The names and paragraph texts inside are fixed literals.
    return listOf(
        StarterCatalogEntry(
            "starlight_harbor",
            "The Starlight Harbor",
            "SolsaBex Classics",
            "A2",
            src,
            dst,
            """{"name":"The Starlight Harbor","author":"SolsaBex Classics","direction":"$direction","chapters":[{"chapterName":"Chapter 1: Arrival","paragraphs":[{"en":"The starlight illuminated the quiet harbor.","ru":"Зоряне світло освітило тиху гавань."},{"en":"A distant beacon guided the ship home through the mist.","ru":"Далекий маяк вів корабель додому крізь туман."},{"en":"Sailors gathered along the stone pier to share stories.","ru":"Моряки зібралися вздовж кам'яного причалу, щоб поділитися історіями."}]}]}"""
        ),
        StarterCatalogEntry(
            "coffee_in_kyiv",
            "Morning Coffee in Kyiv",
            "SolsaBex Originals",
            "B1",
            src,
            dst,
            """{"name":"Morning Coffee in Kyiv","author":"SolsaBex Originals","direction":"$direction","chapters":[{"chapterName":"Chapter 1: The Bookshop","paragraphs":[{"en":"Rain tapped softly against the tall cafe window.","ru":"Дощ тихо стукав у високе вікно кав'ярні."},{"en":"She opened her notebook and underlined an unfamiliar phrase.","ru":"Вона відкрила нотатник і підкреслила незнайому фразу."},{"en":"A warm aroma of roasted beans filled the quiet room.","ru":"Теплий аромат обсмажених зерен наповнив тиху кімнату."}]}]}"""
        ),
        StarterCatalogEntry(
            "alice_ch1",
            "Alice's Adventures — Ch. 1",
            "Lewis Carroll",
            "B2",
            src,
            dst,
            """{"name":"Alice's Adventures — Ch. 1","author":"Lewis Carroll","direction":"$direction","chapters":[{"chapterName":"Down the Rabbit-Hole","paragraphs":[{"en":"Alice was beginning to get very tired of sitting by her sister on the bank.","ru":"Аліса вже почала дуже втомлюватися сидіти поруч із сестрою на березі."},{"en":"Suddenly a White Rabbit with pink eyes ran close by her.","ru":"Раптом повз неї пробіг Білий Кролик із рожевими очима."},{"en":"She noticed that the Rabbit actually took a watch out of its waistcoat-pocket.","ru":"Вона помітила, що Кролик справді дістав годинник із кишені жилета."}]}]}"""
        )
    )
}
