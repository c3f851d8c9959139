/*
 * The launcher activity and the app's root composable. onCreate sets the themed root, which owns
 * every Compose state holder the task files pass around (engine, settings, library, cards, stats,
 * reader, translation, TTS and OTA state), a Scaffold with the snackbar host and the bottom bar
 * over the tabs 0 Home, 1 Library, 2 Dictionary and 3 Settings, and a `when` over those screens and
 * the Reader (tab 4, selected by every path that opens a chapter). The two file pickers hand their
 * URIs to importPickedBook and importDictionary. At start it runs refreshOnStart and
 * checkOtaOnStart. The file also holds refreshAll and showNotice for the task files that call them.
 */
package com.solsabex.rs

import android.content.ContentResolver
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.speech.tts.TextToSpeech
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.LibraryBooks
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.School
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.solsabex.rs.ota.OtaInstaller
import com.solsabex.rs.ota.OtaUiState
import com.solsabex.rs.ota.OtaUpdateLogic
import com.solsabex.rs.ui.ChaptersSheet
import com.solsabex.rs.ui.DictionaryScreen
import com.solsabex.rs.ui.HomeScreen
import com.solsabex.rs.ui.LibraryScreen
import com.solsabex.rs.ui.OtaUpdateDialog
import com.solsabex.rs.ui.ReaderPreferencesStore
import com.solsabex.rs.ui.ReaderScreen
import com.solsabex.rs.ui.SettingsScreen
import com.solsabex.rs.ui.SolsaBexAppTheme
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import uniffi.solsabex_core.FfiBookMeta
import uniffi.solsabex_core.FfiChapterConfig
import uniffi.solsabex_core.FfiGlobalReadingStats
import uniffi.solsabex_core.FfiKnownWord
import uniffi.solsabex_core.FfiProviderLatency
import uniffi.solsabex_core.FfiReaderChapterView
import uniffi.solsabex_core.FfiReadingStats
import uniffi.solsabex_core.FfiTranslationOutcome
import uniffi.solsabex_core.FfiWordCard
import uniffi.solsabex_core.SolsaBexEngine

/**
 * Holds the Compose root and three helpers: resolveDisplayName, shareText and checkForOtaUpdates.
 * SolsaBexApp is a private member, so its lambdas can call these helpers, and they pass the
 * activity itself wherever a Context or an activity is needed, such as the engine provider, the
 * settings store, the reader preferences store and the OTA installer.
 */
class MainActivity : ComponentActivity() {
    /**
     * Each time the activity is created, a new composition starts, and every holder remembered in
     * SolsaBexApp begins again from its initial value. savedInstanceState is only forwarded to
     * super and is not read anywhere else.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // ComponentActivity sets up its lifecycle and saved state in super.onCreate, so this call
        // must come before setContent.
        super.onCreate(savedInstanceState)
        // setContent makes the composition the activity's content view, so everything on screen,
        // including the dialogs and sheets, is drawn from SolsaBexApp.
        setContent {
            SolsaBexAppTheme {
                SolsaBexApp()
            }
        }
    }

    /**
     * The picked file's display name from its provider. A file:// URI has no provider to ask, so
     * its last path segment is used; null when neither gives a name.
     */
    fun resolveDisplayName(uri: Uri): String? =
        runCatching {
            // The query asks for the display name column only. The use block closes the cursor
            // even when reading fails, and an empty cursor gives null. runCatching turns any
            // exception from the provider into null, so the file-scheme fallback is still tried.
            // That fallback applies only to file URIs. For example, a file URI whose path ends in
            // x.fb2 yields x.fb2, while a content URI whose provider throws yields null.
            contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) cursor.getString(0) else null
            }
        }.getOrNull() ?: uri.takeIf { it.scheme == ContentResolver.SCHEME_FILE }?.lastPathSegment

    /** Opens the system share chooser with the text as plain text, titled with title. */
    fun shareText(title: String, text: String) {
        // ACTION_SEND with a MIME type and EXTRA_TEXT is the standard plain-text share, so any app
        // that accepts text/plain can be listed as a target.
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, text)
        }
        // createChooser makes the system show its chooser under title rather than opening a
        // default handler. The activity starts it itself, so no new-task flag is needed.
        startActivity(Intent.createChooser(send, title))
    }

    /**
     * Checks the OTA server at baseUrl for a newer release than the installed one
     * (BuildConfig.VERSION_CODE) and puts the outcome into otaUiState through applyOtaOutcome; only
     * an interactive check shows Checking, "up to date" and errors.
     */
    fun checkForOtaUpdates(
        scope: CoroutineScope,
        otaUiState: MutableState<OtaUiState>,
        snackbarHostState: SnackbarHostState,
        baseUrl: String,
        interactive: Boolean,
    ) {
        // Set on the main thread before the coroutine starts, so a manual check shows Checking at
        // once. A background check does not touch otaUiState here.
        if (interactive) otaUiState.value = OtaUiState.Checking
        // Fetching the manifest is network I/O, so it runs on the IO dispatcher inside the
        // caller's scope, and cancelling that scope cancels the check.
        scope.launch(Dispatchers.IO) {
            // runCatching turns a failed fetch and a failed evaluation alike into a Result, so
            // applyOtaOutcome receives every outcome instead of the exception ending the
            // coroutine.
            val outcome = runCatching {
                // The manifest is fetched first and then evaluated against the installed version
                // code. Both steps sit in the same runCatching, so a failure in either yields one
                // failed Result.
                OtaUpdateLogic.evaluateUpdate(BuildConfig.VERSION_CODE, OtaUpdateLogic.fetchLatestManifest(baseUrl))
            }
            // applyOtaOutcome writes Compose state and may post a snackbar, so it runs on the main
            // dispatcher.
            withContext(Dispatchers.Main) {
                applyOtaOutcome(
                    outcome, interactive, BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE, otaUiState, scope,
                    snackbarHostState,
                )
            }
        }
    }

    /**
     * Root composable. Every holder below is remembered once and lives as long as this
     * composition. Handlers pass the holders themselves, not their current values, to the task
     * functions. A task running on IO can therefore write its results back, and the screens read
     * them on the next recomposition.
     */
    @Composable
    private fun SolsaBexApp() {
        // Names the activity explicitly so the nested lambdas below refer to it without depending
        // on which receiver `this` has there.
        val activity = this
        // Every task, refresh, snackbar and delayed save started below is launched in this scope,
        // so all of them are cancelled when SolsaBexApp leaves the composition.
        val scope = rememberCoroutineScope()
        // This is the only snackbar host. showNotice and every error path post to it, and the
        // Scaffold below displays it.
        val snackbarHostState = remember { SnackbarHostState() }

        // The engine is kept in a MutableState, so code given the holder, such as reloadEngine,
        // can replace it. Callers read engine.value when they run, so each call uses whichever
        // engine is current at that moment.
        val engine = remember { mutableStateOf(EngineProvider.get(activity)) }
        // Settings are loaded once here. After a save they are loaded again from the store instead
        // of being taken from the object the screen handed over.
        val appSettings = remember { mutableStateOf(SettingsStore(activity).load()) }
        // Tab index. Values 0 to 3 match the bottom bar items and the first four branches of the
        // when below. Any other value, 4 in practice, shows the reader.
        val selectedTab = remember { mutableIntStateOf(0) }
        // null until a chapter is opened. Each reader handler below runs its action only inside
        // activeChapter.value?.let, so it does nothing without a chapter.
        val activeChapter = remember { mutableStateOf<FfiReaderChapterView?>(null) }
        // The paragraph the reader should jump to. The open paths set it, and ReaderScreen
        // receives its current value.
        val jumpParagraphIndex = remember { mutableStateOf<UInt?>(null) }
        // Table of contents of the open book. It feeds both the reader and the chapters sheet.
        val toc = remember { mutableStateOf<List<FfiChapterConfig>>(emptyList()) }
        val books = remember { mutableStateOf<List<FfiBookMeta>>(emptyList()) }
        val cards = remember { mutableStateOf<List<FfiWordCard>>(emptyList()) }
        val dueCards = remember { mutableStateOf<List<FfiWordCard>>(emptyList()) }
        val knownWords = remember { mutableStateOf<List<FfiKnownWord>>(emptyList()) }
        val globalStats = remember { mutableStateOf<FfiGlobalReadingStats?>(null) }
        val bookStats = remember { mutableStateOf<List<FfiReadingStats>>(emptyList()) }
        // Stays 0 until the first refresh counts the offline dictionary entries for the current
        // language pair.
        val offlineDictCount = remember { mutableLongStateOf(0L) }
        val providerStatuses = remember { mutableStateOf<List<FfiProviderLatency>>(emptyList()) }
        // Together with the next three holders, this is the reader's translation panel state.
        // Dismissing the panel clears translationOutcome, translationError and aiExplanation but
        // leaves translationIsSingleWord as it was.
        val translationOutcome = remember { mutableStateOf<FfiTranslationOutcome?>(null) }
        val translationError = remember { mutableStateOf<String?>(null) }
        val translationIsSingleWord = remember { mutableStateOf(true) }
        val aiExplanation = remember { mutableStateOf<String?>(null) }
        // Message shown by the Settings screen. importDictionary and reloadEngine receive this
        // holder.
        val settingsStatus = remember { mutableStateOf<String?>(null) }
        // Text of the last card export. The Dictionary screen shows it until onDismissExport sets
        // it back to null.
        val exportedPreview = remember { mutableStateOf<String?>(null) }
        // Drives OtaUpdateDialog. Dismissing the dialog sets it back to Idle.
        val otaUiState = remember { mutableStateOf<OtaUiState>(OtaUiState.Idle) }
        // Read once here and again on every ON_RESUME, because this permission is granted in
        // system settings, outside the app.
        val canInstallPackages = remember { mutableStateOf(OtaInstaller.canRequestPackageInstalls(activity)) }
        // Loaded once and written back to the store on every change through onPreferencesChange.
        val readerPreferences = remember { mutableStateOf(ReaderPreferencesStore.load(activity)) }
        // TtsProgressListener receives this holder and activeTtsParagraphIndex. The toggle clears
        // both when it stops playback.
        val isTtsPlaying = remember { mutableStateOf(false) }
        val activeTtsParagraphIndex = remember { mutableStateOf<UInt?>(null) }
        // Controls the chapters sheet that is composed after the Scaffold, near the end of this
        // function.
        val showChapters = remember { mutableStateOf(false) }

        // Binds every holder refreshAll needs into one lambda. The review, word-status and
        // settings handlers use it after their own work; other tasks receive the holders and call
        // refreshAll themselves.
        val refresh: () -> Unit = {
            refreshAll(
                scope, engine, appSettings, books, cards, dueCards, knownWords, globalStats, bookStats,
                offlineDictCount, providerStatuses, snackbarHostState,
            )
        }

        // The pickers accept any type; the engine tells the formats apart.
        val bookPicker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
            if (uri != null) {
                // The picker callback runs on the main thread, and the import reads the document
                // and calls the engine, so the work moves to IO.
                scope.launch(Dispatchers.IO) {
                    importPickedBook(
                        uri, engine, appSettings, activeChapter, jumpParagraphIndex, toc, selectedTab, scope,
                        books, cards, dueCards, knownWords, globalStats, bookStats, offlineDictCount,
                        providerStatuses, snackbarHostState,
                    )
                }
            }
        }
        // A second launcher with the same contract. It is kept separate so that its result goes to
        // importDictionary instead of the book import.
        val dictionaryPicker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
            if (uri != null) {
                scope.launch(Dispatchers.IO) {
                    // Receives settingsStatus as well as the refresh holders, so the import result
                    // can appear on the Settings screen.
                    importDictionary(
                        uri, engine, appSettings, settingsStatus, scope, books, cards, dueCards, knownWords,
                        globalStats, bookStats, offlineDictCount, providerStatuses, snackbarHostState,
                    )
                }
            }
        }

        // Keyed on Unit, so the block runs once when the composition starts and not on later
        // recompositions. The startup refresh call comes before the OTA check.
        LaunchedEffect(Unit) {
            refreshOnStart(
                scope, engine, appSettings, books, cards, dueCards, knownWords, globalStats, bookStats,
                offlineDictCount, providerStatuses, snackbarHostState,
            )
            // Receives the same otaUiState and snackbar host as a manual check, so whatever it
            // reports goes through the same dialog and host.
            checkOtaOnStart(appSettings, scope, otaUiState, snackbarHostState)
        }

        // ---- TTS (reader) ----
        val tts = remember { TextToSpeech(activity) {} }
        // Keyed on tts, which remember keeps for the whole composition, so the listener is
        // attached only once. The block returns TtsDisposable(tts) as its DisposableEffectResult,
        // which runs when the effect leaves the composition.
        DisposableEffect(tts) {
            // The listener is given the activity and both TTS holders, so playback progress can
            // update the playing flag and the highlighted paragraph.
            tts.setOnUtteranceProgressListener(TtsProgressListener(activity, activeTtsParagraphIndex, isTtsPlaying))
            TtsDisposable(tts)
        }
        // QUEUE_FLUSH drops whatever is speaking or queued, so speaking a single word interrupts
        // chapter playback. Every call shares the utterance id "speak".
        val speakText: (String) -> Unit = { text -> tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "speak") }
        // Does nothing when no chapter is open. The engine builds the queue on IO from the chapter
        // and the start paragraph, and playback starts on main.
        val startTtsFrom: (UInt) -> Unit = { startParagraph ->
            activeChapter.value?.let { ch ->
                scope.launch(Dispatchers.IO) {
                    // The chapter is captured when the call is made. If the reader switches
                    // chapters while the queue is being built, the queue still belongs to the
                    // chapter captured here.
                    runCatching { engine.value.buildTtsQueue(ch.bookId, ch.chapterPath, startParagraph) }
                        .onSuccess { queue ->
                            withContext(Dispatchers.Main) {
                                // Runs only on success. A failed build goes to reportTtsFailure,
                                // which receives no TTS holders, so isTtsPlaying is not changed on
                                // that path.
                                startTtsPlayback(queue, tts, scope, snackbarHostState, readerPreferences, isTtsPlaying)
                            }
                        }
                        .onFailure { err -> withContext(Dispatchers.Main) { reportTtsFailure(err, scope, snackbarHostState) } }
                }
            }
        }

        // ---- Reading progress (reader) ----
        // The reader reports its position on every scroll frame. The first report after a save
        // starts a save PROGRESS_SAVE_MS later of whatever position is latest by then, so at most
        // one save runs per interval (saveProgressAt counts 5 s of reading each) and the last
        // position is never lost; leaving the reader saves a pending position at once.
        val pendingProgress = remember { AtomicReference<ReadingPosition?>(null) }
        // Unlike pendingProgress, this slot is never emptied by a save. onToggleTts reads it to
        // choose where speech starts.
        val lastPosition = remember { AtomicReference<ReadingPosition?>(null) }
        // getAndSet(null) takes the pending position and empties the slot in one atomic step. A
        // timer firing and the reader closing therefore cannot both save the same position;
        // whichever comes second finds null and does nothing.
        val savePending: () -> Unit = {
            pendingProgress.getAndSet(null)?.let { p ->
                scope.launch(Dispatchers.IO) { saveProgressAt(p.chapter, p.paragraphIndex, p.scrollPx, engine) }
            }
        }
        // Called with the top paragraph index and its pixel offset. Example: frames report (12,
        // 40), (12, 90) and (13, 5) within 5 s. The first report starts the timer, the next two
        // only replace the pending value, and at 5 s only (13, 5) is saved.
        val reportProgress: (UInt, Int) -> Unit = { paragraphIndex, scrollPx ->
            activeChapter.value?.let { ch ->
                val position = ReadingPosition(ch, paragraphIndex, scrollPx)
                lastPosition.set(position)
                // Only a report that finds the slot empty starts a timer. While a timer is
                // waiting, later reports just overwrite the value it will save.
                if (pendingProgress.getAndSet(position) == null) {
                    // Launched without a dispatcher, so the timer runs in the scope's own context,
                    // and savePending moves the actual save to IO.
                    scope.launch {
                        // delay suspends without blocking, so scroll frames keep arriving and
                        // updating the pending position during the wait.
                        delay(PROGRESS_SAVE_MS)
                        savePending()
                    }
                }
            }
        }
        // Recomputed on each recomposition. A change of value disposes the effect below and
        // restarts it with the new value.
        val inReader = selectedTab.intValue == 4
        // Keyed on inReader. The onDispose closure holds the old value, so a pending position is
        // saved when the reader is left (true becomes false) or when the composition ends while
        // the reader is shown. Entering the reader saves nothing.
        DisposableEffect(inReader) { onDispose { if (inReader) savePending() } }

        // ---- OTA: recheck the install permission when the user returns from its settings ----
        val lifecycleOwner = LocalLifecycleOwner.current
        // Keyed on the lifecycle owner, so the observer is removed and attached again if that
        // owner changes.
        DisposableEffect(lifecycleOwner) {
            // Only ON_RESUME triggers the check. The activity resumes when the user comes back
            // from the install-permission settings screen, and the new value reflects any change
            // made there.
            val observer = LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_RESUME) {
                    canInstallPackages.value = OtaInstaller.canRequestPackageInstalls(activity)
                }
            }
            // The observer is added before the effect returns.
            // LifecycleObserverDisposable(lifecycleOwner, observer) is the effect's result and
            // runs when the effect is disposed.
            lifecycleOwner.lifecycle.addObserver(observer)
            LifecycleObserverDisposable(lifecycleOwner, observer)
        }

        // Places the snackbar host and, outside the reader, the bottom bar. innerPadding is turned
        // into screenModifier so each screen stays clear of both.
        Scaffold(
            snackbarHost = { SnackbarHost(snackbarHostState) },
            bottomBar = {
                // The reader takes the whole screen; its own bar leads back to the library.
                if (selectedTab.intValue != 4) {
                    // The items and their indices must stay in step with the when branches: Home
                    // 0, Library 1, Dictionary 2, Settings 3. No item sets tab 4.
                    NavigationBar {
                        // Each icon has a null content description; the Text label beside it names
                        // the item.
                        NavigationBarItem(
                            selected = selectedTab.intValue == 0,
                            onClick = { selectedTab.intValue = 0 },
                            icon = { Icon(Icons.Default.Home, contentDescription = null) },
                            label = { Text("Home") },
                        )
                        NavigationBarItem(
                            selected = selectedTab.intValue == 1,
                            onClick = { selectedTab.intValue = 1 },
                            icon = { Icon(Icons.AutoMirrored.Filled.LibraryBooks, contentDescription = null) },
                            label = { Text("Library") },
                        )
                        NavigationBarItem(
                            selected = selectedTab.intValue == 2,
                            onClick = { selectedTab.intValue = 2 },
                            icon = { Icon(Icons.Default.School, contentDescription = null) },
                            label = { Text("Dictionary") },
                        )
                        NavigationBarItem(
                            selected = selectedTab.intValue == 3,
                            onClick = { selectedTab.intValue = 3 },
                            icon = { Icon(Icons.Default.Settings, contentDescription = null) },
                            label = { Text("Settings") },
                        )
                    }
                }
            },
        ) { innerPadding ->
            val screenModifier = Modifier.padding(innerPadding)
            // Passes null for both the chapter path and the paragraph index, whereas
            // onOpenSearchHit passes the hit's chapter and paragraph.
            val openBook: (Long) -> Unit = { bookId ->
                scope.launch(Dispatchers.IO) {
                    openBookById(
                        bookId, null, engine, null, activeChapter, jumpParagraphIndex, toc, selectedTab, scope,
                        snackbarHostState,
                    )
                }
            }
            // A suspend lambda, so the screens call it from their own coroutines. It returns null
            // when loadBookCover yields no cover.
            val loadCoverBytes: suspend (Long) -> ByteArray? = { bookId -> loadBookCover(bookId, engine) }
            // Shared by Home and Library, so both screens start the same sample load with the same
            // holders.
            val loadSample: () -> Unit = {
                scope.launch(Dispatchers.IO) {
                    loadSampleBook(
                        appSettings, engine, activeChapter, jumpParagraphIndex, toc, selectedTab, scope, books, cards,
                        dueCards, knownWords, globalStats, bookStats, offlineDictCount, providerStatuses,
                        snackbarHostState,
                    )
                }
            }

            // Only the branch for the current tab is composed. Switching tabs drops the previous
            // screen and any state it remembered itself; the holders above survive the switch.
            when (selectedTab.intValue) {
                // ---- Home ----
                0 -> HomeScreen(
                    books = books.value,
                    bookStats = bookStats.value,
                    globalStats = globalStats.value,
                    sourceLang = appSettings.value.sourceLang,
                    targetLang = appSettings.value.targetLang,
                    loadCoverBytes = loadCoverBytes,
                    onOpenBook = openBook,
                    onOpenAllBooks = { selectedTab.intValue = 1 },
                    onOpenDictionaryReview = { selectedTab.intValue = 2 },
                    onImportClick = { bookPicker.launch(arrayOf("*/*")) },
                    onLoadSampleBook = loadSample,
                    onImportStarterBook = { filename, bytes, src, trg ->
                        scope.launch(Dispatchers.IO) {
                            // The trailing () invokes whatever ImportBookTask(...) returns, inside
                            // this IO coroutine. The task gets the same arguments as
                            // importParallelBook.
                            ImportBookTask(
                                filename, bytes, src, trg, engine, activeChapter, jumpParagraphIndex, toc,
                                selectedTab, scope, appSettings, books, cards, dueCards, knownWords, globalStats,
                                bookStats, offlineDictCount, providerStatuses, snackbarHostState,
                            )()
                        }
                    },
                    modifier = screenModifier,
                )

                // ---- Library ----
                1 -> LibraryScreen(
                    books = books.value,
                    bookStats = bookStats.value,
                    loadCoverBytes = loadCoverBytes,
                    onGlobalSearch = { q -> SearchAllBooks(activity, engine)(q) },
                    onOpenSearchHit = { bookId, chapterPath, paragraphIndex ->
                        scope.launch(Dispatchers.IO) {
                            // Unlike openBook, this call passes the hit's chapter path and
                            // paragraph index, so the open can target that chapter and paragraph.
                            openBookById(
                                bookId, chapterPath, engine, paragraphIndex, activeChapter, jumpParagraphIndex,
                                toc, selectedTab, scope, snackbarHostState,
                            )
                        }
                    },
                    onImportClick = { bookPicker.launch(arrayOf("*/*")) },
                    onLoadSampleBook = loadSample,
                    onOpenBook = openBook,
                    onDeleteBook = { bookId ->
                        scope.launch(Dispatchers.IO) {
                            // Receives the reader's activeChapter and toc along with the full set
                            // of refresh holders.
                            deleteBookAndRefresh(
                                bookId, engine, activeChapter, toc, scope, appSettings, books, cards, dueCards,
                                knownWords, globalStats, bookStats, offlineDictCount, providerStatuses,
                                snackbarHostState,
                            )
                        }
                    },
                    onUpdateBookSettings = { bookId, title, src, trg, parallel ->
                        scope.launch(Dispatchers.IO) {
                            updateBookSettingsAndRefresh(
                                bookId, title, src, trg, parallel, engine, scope, appSettings, books, cards,
                                dueCards, knownWords, globalStats, bookStats, offlineDictCount, providerStatuses,
                                snackbarHostState,
                            )
                        }
                    },
                    onExportBookSb = { bookId -> scope.launch(Dispatchers.IO) { exportBookSbJson(bookId, engine) } },
                    defaultSourceLang = appSettings.value.sourceLang,
                    defaultTargetLang = appSettings.value.targetLang,
                    onCreateParallelBook = { filename, bytes, src, trg ->
                        scope.launch(Dispatchers.IO) {
                            // Takes the bytes and languages the Library screen supplies. It runs
                            // on IO because importParallelBook calls the engine first and moves
                            // only its state writes to main.
                            importParallelBook(
                                filename, bytes, src, trg, engine, activeChapter, jumpParagraphIndex, toc,
                                selectedTab, scope, appSettings, books, cards, dueCards, knownWords, globalStats,
                                bookStats, offlineDictCount, providerStatuses, snackbarHostState,
                            )
                        }
                    },
                    modifier = screenModifier,
                )

                // ---- Dictionary ----
                2 -> DictionaryScreen(
                    cards = cards.value,
                    dueCards = dueCards.value,
                    knownWords = knownWords.value,
                    globalStats = globalStats.value,
                    bookStats = bookStats.value,
                    books = books.value,
                    exportedPreview = exportedPreview.value,
                    onDeleteCard = { id ->
                        scope.launch(Dispatchers.IO) {
                            // Receives every refresh holder, whereas onReviewCard and
                            // onSetWordStatus receive only the prebuilt refresh lambda.
                            deleteWordCardAndRefresh(
                                id, engine, scope, appSettings, books, cards, dueCards, knownWords, globalStats,
                                bookStats, offlineDictCount, providerStatuses, snackbarHostState,
                            )
                        }
                    },
                    onReviewCard = { id, remembered ->
                        scope.launch(Dispatchers.IO) { recordCardReview(id, remembered, engine, refresh) }
                    },
                    onSetWordStatus = { lang, word, status ->
                        scope.launch(Dispatchers.IO) { markWordStatus(word, lang, status, engine, refresh) }
                    },
                    onExportCards = { format ->
                        scope.launch(Dispatchers.IO) {
                            // exportCards writes into exportedPreview, and the trailing lambda
                            // turns its messages into snackbars through showNotice.
                            exportCards(format, engine, exportedPreview) { message ->
                                showNotice(scope, snackbarHostState, message)
                            }
                        }
                    },
                    onDismissExport = { exportedPreview.value = null },
                    onSpeakText = speakText,
                    // The network lookup runs off the main thread; a failed lookup gives null.
                    onAutoTranslateWord = { word ->
                        withContext(Dispatchers.IO) { activity.translateWord(word, engine, appSettings) }
                    },
                    onSaveNewCard = { word, translation, transcription, contextSentence ->
                        scope.launch(Dispatchers.IO) {
                            // activeChapter is passed even from the Dictionary tab, where it is
                            // null or holds whatever chapter was opened last.
                            saveWordCard(
                                word, translation, transcription, contextSentence, engine, appSettings,
                                activeChapter, scope, books, cards, dueCards, knownWords, globalStats, bookStats,
                                offlineDictCount, providerStatuses, snackbarHostState,
                            )
                        }
                    },
                    onUpdateCard = { cardId, translation, transcription, contextSentence ->
                        scope.launch(Dispatchers.IO) {
                            updateWordCard(
                                cardId, translation, transcription, contextSentence, engine, scope, appSettings,
                                books, cards, dueCards, knownWords, globalStats, bookStats, offlineDictCount,
                                providerStatuses, snackbarHostState,
                            )
                        }
                    },
                    modifier = screenModifier,
                )

                // ---- Settings ----
                3 -> SettingsScreen(
                    initialSettings = appSettings.value,
                    offlineDictCount = offlineDictCount.longValue,
                    providerStatuses = providerStatuses.value,
                    statusMessage = settingsStatus.value,
                    installedVersionLabel = "v${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})",
                    otaUiState = otaUiState.value,
                    onSaveSettings = { settings ->
                        SettingsStore(activity).save(settings)
                        appSettings.value = SettingsStore(activity).load()
                        scope.launch(Dispatchers.IO) {
                            // The settings were already saved and reloaded on main before this
                            // coroutine started, so reloadEngine sees the new values. refresh runs
                            // after reloadEngine returns and reads whichever engine is current
                            // then.
                            reloadEngine(activity, engine, settingsStatus)
                            // refresh launches its own IO coroutine and returns at once, so this
                            // coroutine ends right after it.
                            refresh()
                        }
                    },
                    onImportOfflineDict = { dictionaryPicker.launch(arrayOf("*/*")) },
                    onCheckForUpdates = { baseUrl ->
                        checkForOtaUpdates(scope, otaUiState, snackbarHostState, baseUrl, true)
                    },
                    modifier = screenModifier,
                )

                // ---- Reader ----
                else -> ReaderScreen(
                    chapter = activeChapter.value,
                    toc = toc.value,
                    jumpParagraphIndex = jumpParagraphIndex.value,
                    preferences = readerPreferences.value,
                    translationOutcome = translationOutcome.value,
                    translationError = translationError.value,
                    translationIsSingleWord = translationIsSingleWord.value,
                    isTtsPlaying = isTtsPlaying.value,
                    activeTtsParagraphIndex = activeTtsParagraphIndex.value,
                    onBackToLibrary = { selectedTab.intValue = 1 },
                    onPreferencesChange = { prefs ->
                        readerPreferences.value = prefs
                        ReaderPreferencesStore.save(activity, prefs)
                    },
                    onWordTap = { word, contextSentence ->
                        activeChapter.value?.let { ch ->
                            translationIsSingleWord.value = true
                            // The explanation is cleared and the single-word flag set on main
                            // before the lookup starts, so the panel shows no explanation left
                            // over from an earlier selection.
                            aiExplanation.value = null
                            scope.launch(Dispatchers.IO) {
                                translateWordAndRefresh(
                                    word, ch, contextSentence, engine, translationError, translationOutcome, scope,
                                    appSettings, books, cards, dueCards, knownWords, globalStats, bookStats,
                                    offlineDictCount, providerStatuses, snackbarHostState,
                                )
                            }
                        }
                    },
                    onSpeakText = speakText,
                    onStartTtsFrom = startTtsFrom,
                    onTranslateParagraph = { para ->
                        activeChapter.value?.let { ch ->
                            translationIsSingleWord.value = false
                            // Same order as a word tap, but the flag is set to false, marking the
                            // result as a paragraph translation.
                            aiExplanation.value = null
                            scope.launch(Dispatchers.IO) {
                                translateParagraph(
                                    para, ch, engine, translationError, translationOutcome, scope, appSettings, books,
                                    cards, dueCards, knownWords, globalStats, bookStats, offlineDictCount,
                                    providerStatuses, snackbarHostState,
                                )
                            }
                        }
                    },
                    onHighlightParagraph = { para, colorHex ->
                        activeChapter.value?.let { ch ->
                            scope.launch(Dispatchers.IO) {
                                // endByte is the UTF-8 byte length of para.original, not its
                                // character count, so the highlight spans the whole paragraph.
                                // Example: "día" is 4 bytes but 3 chars, because í takes two
                                // bytes.
                                addHighlight(
                                    ch, para, para.original.toByteArray(Charsets.UTF_8).size, colorHex, engine,
                                    activeChapter, scope, snackbarHostState,
                                )
                            }
                        }
                    },
                    onRemoveHighlight = { emphasisId ->
                        activeChapter.value?.let { ch ->
                            scope.launch(Dispatchers.IO) { removeHighlightAndReload(emphasisId, ch, engine, activeChapter) }
                        }
                    },
                    onSaveCard = { outcome, contextSentence ->
                        activeChapter.value?.let { ch ->
                            scope.launch(Dispatchers.IO) {
                                // The outcome and its context sentence are saved for the captured
                                // chapter. translationOutcome and activeChapter are passed in, so
                                // the task can update both.
                                saveCardAndOpen(
                                    outcome, contextSentence, ch, engine, activeChapter, translationOutcome, scope,
                                    snackbarHostState, appSettings, books, cards, dueCards, knownWords, globalStats,
                                    bookStats, offlineDictCount, providerStatuses,
                                )
                            }
                        }
                    },
                    onMarkKnown = { word ->
                        activeChapter.value?.let { ch ->
                            scope.launch(Dispatchers.IO) {
                                markWordKnownAndOpen(
                                    word, ch, engine, activeChapter, translationOutcome, scope, appSettings, books,
                                    cards, dueCards, knownWords, globalStats, bookStats, offlineDictCount,
                                    providerStatuses, snackbarHostState,
                                )
                            }
                        }
                    },
                    onDismissTranslation = {
                        translationOutcome.value = null
                        translationError.value = null
                        aiExplanation.value = null
                    },
                    onToggleTts = {
                        if (isTtsPlaying.value) {
                            // stop ends the current utterance and drops the queue. Both holders
                            // are cleared right here as well.
                            tts.stop()
                            isTtsPlaying.value = false
                            activeTtsParagraphIndex.value = null
                        } else {
                            // Reading starts at the paragraph the reader last showed at the top.
                            val position = lastPosition.get()?.takeIf { it.chapter.chapterPath == activeChapter.value?.chapterPath }
                            // The takeIf above discards a position from another chapter. With no
                            // position, speech starts at 0u, the chapter's first paragraph.
                            startTtsFrom(position?.paragraphIndex ?: 0u)
                        }
                    },
                    onOpenToc = { showChapters.value = true },
                    onSelectChapter = { path, paragraphIndex ->
                        activeChapter.value?.let { ch ->
                            scope.launch(Dispatchers.IO) {
                                // Receives the captured current chapter together with the target
                                // path and paragraph index, and writes the chapter and the jump
                                // target.
                                openChapterAndJump(ch, path, engine, paragraphIndex, activeChapter, jumpParagraphIndex)
                            }
                        }
                    },
                    onSearchInBook = { q -> searchBookParagraphs(activity, activeChapter, engine, q) },
                    loadMediaBytes = { ref ->
                        activeChapter.value?.let { ch ->
                            runCatching { engine.value.getBookMedia(ch.bookId, ref)?.bytes }.getOrNull()
                        }
                    },
                    onProgressChanged = reportProgress,
                    onEditParagraphTranslation = { para, translation ->
                        activeChapter.value?.let { ch ->
                            scope.launch(Dispatchers.IO) {
                                reloadChapterOnParagraphUpdate(
                                    ch, para, translation, engine, activeChapter, scope, appSettings, books, cards,
                                    dueCards, knownWords, globalStats, bookStats, offlineDictCount, providerStatuses,
                                    snackbarHostState,
                                )
                            }
                        }
                    },
                    onLoadTopVocabulary = { loadTopUnknownWords(activeChapter, engine) },
                    onSwitchProvider = { text, contextSentence, singleWord, providerId ->
                        activeChapter.value?.let { ch ->
                            translationIsSingleWord.value = singleWord
                            // Another provider for the same text keeps its explanation; a sentence drops it.
                            if (text != translationOutcome.value?.sourceText) aiExplanation.value = null
                            // Unlike the other translation handlers, this one gets the chosen
                            // providerId, and it writes only the outcome and error holders.
                            scope.launch(Dispatchers.IO) {
                                translateSelection(
                                    text, ch, contextSentence, singleWord, providerId, engine, translationError,
                                    translationOutcome,
                                )
                            }
                        }
                    },
                    aiExplanation = aiExplanation.value,
                    onExplainInContext = { text, contextSentence, mode ->
                        activeChapter.value?.let { ch ->
                            aiExplanation.value = null
                            // Cleared on main before the request, so no earlier explanation stays
                            // visible while this one is loading.
                            scope.launch(Dispatchers.IO) {
                                // mode is forwarded unchanged, and the answer is written into
                                // aiExplanation.
                                explainSelection(text, ch, contextSentence, mode, engine, aiExplanation)
                            }
                        }
                    },
                    modifier = screenModifier,
                )
            }
        }

        // ---- Chapters sheet (reader) ----
        val chapterForToc = activeChapter.value
        // The chapter is read into a local so the null check smart-casts it inside the sheet's
        // lambdas. The sheet stays hidden while no chapter is open, even if showChapters is true.
        if (showChapters.value && chapterForToc != null) {
            // The title falls back to the chapter title when the book is not in the current books
            // list, for example before the first refresh has finished.
            ChaptersSheet(
                bookTitle = books.value.find { it.id == chapterForToc.bookId }?.title ?: chapterForToc.chapterTitle,
                chapters = toc.value,
                activeChapterPath = chapterForToc.chapterPath,
                bookStats = bookStats.value.find { it.bookId == chapterForToc.bookId },
                onSelectChapter = { path ->
                    showChapters.value = false
                    scope.launch(Dispatchers.IO) {
                        // Uses the chapter captured when the sheet was composed. The sheet closes
                        // on main before the open starts on IO.
                        openBookChapter(chapterForToc, path, engine, activeChapter, jumpParagraphIndex)
                    }
                },
                onOpenVocabularyStats = {
                    showChapters.value = false
                    selectedTab.intValue = 2
                },
                onDismiss = { showChapters.value = false },
            )
        }

        // ---- OTA dialog ----
        OtaUpdateDialog(
            state = otaUiState.value,
            canInstallPackages = canInstallPackages.value,
            onStartDownload = { manifest ->
                scope.launch(Dispatchers.IO) {
                    // downloadAndVerifyApk resolves a relative apk_url against this base itself.
                    startOtaDownloadWork(
                        appSettings.value.otaServerUrl, manifest, activity, otaUiState, canInstallPackages,
                    )
                }
            },
            onInstallNow = {
                (otaUiState.value as? OtaUiState.ReadyToInstall)?.let {
                    // Only ReadyToInstall carries an apk file. In any other state the tap does
                    // nothing.
                    OtaInstaller.launchApkInstaller(activity, it.apkFile)
                }
            },
            onGrantInstallPermission = { OtaInstaller.openInstallPermissionSettings(activity) },
            onDismiss = { otaUiState.value = OtaUiState.Idle },
        )
    }
}

/** Shows message in the snackbar from a coroutine of scope; it returns at once. */
fun showNotice(scope: CoroutineScope, host: SnackbarHostState, message: String) {
    // showSnackbar suspends until the snackbar is dismissed, so launching it lets callers continue
    // at once. The host shows one snackbar at a time, so overlapping calls wait their turn.
    scope.launch { host.showSnackbar(message) }
}

/**
 * Reloads everything the screens list from the engine, off the main thread: books, the source
 * language's cards, due cards and word statuses, reading statistics, the size of the offline
 * dictionary for the language pair and the providers' latencies. The values go into the holders
 * together on the main thread; a failure shows "Refresh error" and leaves the holders as they were.
 */
fun refreshAll(
    scope: CoroutineScope,
    engine: MutableState<SolsaBexEngine>,
    appSettings: MutableState<AppSettings>,
    books: MutableState<List<FfiBookMeta>>,
    cards: MutableState<List<FfiWordCard>>,
    dueCards: MutableState<List<FfiWordCard>>,
    knownWords: MutableState<List<FfiKnownWord>>,
    globalStats: MutableState<FfiGlobalReadingStats?>,
    bookStats: MutableState<List<FfiReadingStats>>,
    offlineDictCount: MutableLongState,
    providerStatuses: MutableState<List<FfiProviderLatency>>,
    snackbarHostState: SnackbarHostState,
) {
    // All eight reads run in one coroutine on IO. If any one of them throws, no holder is written.
    scope.launch(Dispatchers.IO) {
        runCatching {
            // The engine and the settings are read once, so every call uses the same engine and
            // language pair even if the holders change during the refresh.
            val e = engine.value
            val settings = appSettings.value
            val freshBooks = e.listBooks()
            // 1000u and 200u are passed to the engine as limits for the card list and the due
            // list.
            val freshCards = e.listWordCards(settings.sourceLang, 1000u)
            val freshDue = e.listDueReviewCards(settings.sourceLang, 200u)
            val freshKnown = e.listWordStatuses(settings.sourceLang)
            val freshGlobal = e.getGlobalReadingStats()
            val freshBookStats = e.listAllReadingStats()
            // The count is converted with toLong because offlineDictCount is a long state holder.
            val dictCount = e.countOfflineDictionaryEntries(settings.sourceLang, settings.targetLang).toLong()
            val latencies = e.providerStatus()
            // Runs only after all reads have succeeded, so the screens never show a mix of old and
            // new lists.
            withContext(Dispatchers.Main) {
                applyRefreshedData(
                    freshBooks, freshCards, freshDue, freshKnown, freshGlobal, freshBookStats, dictCount, latencies,
                    books, cards, dueCards, knownWords, globalStats, bookStats, offlineDictCount, providerStatuses,
                )
            }
        }.onFailure { err ->
            withContext(Dispatchers.Main) { showRefreshError(err, scope, snackbarHostState) }
        }
    }
}

/** How long the reader's position waits before it is saved; saveProgressAt counts 5 s per save. */
private const val PROGRESS_SAVE_MS = 5_000L

/** A position the reader reported: the chapter shown, its top paragraph and that row's offset. */
private class ReadingPosition(val chapter: FfiReaderChapterView, val paragraphIndex: UInt, val scrollPx: Int)
