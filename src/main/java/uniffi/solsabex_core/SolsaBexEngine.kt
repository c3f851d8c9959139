/*
 * Wraps a native engine handle so Kotlin code can import and read books, keep highlights, progress
 * and reading stats, search, translate, and manage word cards and offline dictionaries, with every
 * method forwarding to one native function. Each method lowers its Kotlin arguments through
 * FfiConverter objects, runs the native call inside callWithPointer with a fresh
 * UniffiRustCallStatus, and checks that status so a native error becomes an exception. It then
 * lifts the raw result back into Kotlin types. All calls share the handle, which a reference count
 * in callCounter keeps alive: the count starts at 1 for the owner, each running call adds one, and
 * destroy removes the owner's share. The native object is therefore freed only after the last of
 * these finishes. Engines are created through the companion's open functions and are released by
 * close or destroy.
 */
package uniffi.solsabex_core

import com.sun.jna.Pointer
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * Implements both AutoCloseable and Disposable, so close and destroy lead to the same release
 * path. Because the class is open, subclasses see pointer and cleanable as protected members.
 */
open class SolsaBexEngine :
    AutoCloseable,
    Disposable,
    SolsaBexEngineInterface
{

    // Native handle to the engine, which is null only for objects built with the NoPointer
    // constructor. Methods never hand it to native code directly: callWithPointer gives them a
    // clone made by uniffiClonePointer.
    protected val pointer: Pointer?
    protected val cleanable: UniffiCleaner.Cleanable

    // Counts live references to the handle: 1 stands for the owner until destroy, plus one for
    // each call running inside callWithPointer. Whichever decrement reaches 0 triggers
    // cleanable.clean(), and a count of 0 also marks the object as unusable.
    private val callCounter = AtomicLong(1)
    // Makes destroy idempotent: only the first call drops the owner's reference. Calling close
    // twice therefore cannot push the counter below the number of calls still running.
    private val wasDestroyed = AtomicBoolean(false)

    constructor(pointer: Pointer) {
        this.pointer = pointer
        // The clean action captures only the pointer, not this object, because UniffiCleanAction
        // is a nested class. It can therefore run without keeping the engine itself reachable.
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(pointer))
    }

    /**
     * This constructor can be used to instantiate a fake object.
     * Any attempt to actually use an object constructed this way will fail as there is no
     * connected Rust object.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(noPointer: NoPointer) {
        this.pointer = null
        // At this point this.pointer is already null, so the registered action holds a null
        // pointer and its run does nothing.
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(pointer))
    }

    // Drops the owner's reference once. Example: with one call in flight the counter is 2; destroy
    // makes it 1, so the handle stays alive, and the call's finally block later takes it to 0 and
    // frees the handle. With no call running, destroy takes the counter from 1 to 0 and frees the
    // handle at once.
    override fun destroy() {
        if (this.wasDestroyed.compareAndSet(false, true)) {
            if (this.callCounter.decrementAndGet() == 0L) {
                this.cleanable.clean()
            }
        }
    }

    // Synchronized serialises concurrent close calls on this object. destroy is already guarded by
    // wasDestroyed, so any close after the first does nothing further.
    @Synchronized
    override fun close() {
        this.destroy()
    }

    // Runs block with a cloned handle while holding a reference, so destroy on another thread
    // cannot free the native object during the call. It throws IllegalStateException when the
    // counter is already 0, meaning destroy ran and no call was pending. It also refuses to
    // increment past Long.MAX_VALUE.
    internal inline fun <R> callWithPointer(block: (ptr: Pointer) -> R): R {
        // Check and increment the call counter, to keep the object alive.
        // This needs a compare-and-set retry loop in case of concurrent updates.
        do {
            val c = this.callCounter.get()
            // A count of 0 can only occur after destroy and after every running call has ended, so
            // the handle may already be freed and must not be cloned.
            if (c == 0L) {
                throw IllegalStateException("${this.javaClass.simpleName} object has already been destroyed")
            }
            // Guards the c + 1 below from wrapping around to a negative count.
            if (c == Long.MAX_VALUE) {
                throw IllegalStateException("${this.javaClass.simpleName} call counter would overflow")
            }
        } while (! this.callCounter.compareAndSet(c, c + 1L))
        // Now we can safely do the method call without the pointer being freed concurrently.
        try {
            // uniffiClonePointer runs inside the protected window because cloning needs the stored
            // handle to still be valid. If the clone or block throws, the finally block still
            // releases the reference.
            return block(this.uniffiClonePointer())
        } finally {
            // This decrement always matches the increment we performed above.
            if (this.callCounter.decrementAndGet() == 0L) {
                // Reaching 0 here means destroy was called while this call was running, so the
                // last call to finish is the one that frees the handle.
                this.cleanable.clean()
            }
        }
    }

    // Frees the Rust object, if there is one, when the cleaner runs.
    private class UniffiCleanAction(private val pointer: Pointer?) : Runnable {
        /**
         * Freeing has no declared error type, so its status is checked with the null error handler
         * rather than FfiException.ErrorHandler.
         */
        override fun run() {
            pointer?.let { ptr ->
                val status = UniffiRustCallStatus()
                UniffiLib.INSTANCE.uniffi_solsabex_core_fn_free_smartbookengine(ptr, status)
                uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
            }
        }
    }

    // Asks the native side for a new handle to the same engine and returns it; callWithPointer
    // passes this copy to each native method instead of the stored pointer. For an object built
    // with NoPointer, the !! throws NullPointerException, which is how any use of such an object
    // fails.
    fun uniffiClonePointer(): Pointer {
        val status = UniffiRustCallStatus()
        val clone = UniffiLib.INSTANCE.uniffi_solsabex_core_fn_clone_smartbookengine(pointer!!, status)
        uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, status)
        return clone
    }

    // paragraphIndex, startByte and endByte are unsigned, so they are lowered through
    // FfiConverterUInt and values above Int.MAX_VALUE keep their meaning. A null note is lowered
    // as an absent optional. The method returns the Long produced by the native call.
    @Throws(FfiException::class)
    override fun `addHighlight`(`bookId`: kotlin.Long, `chapterPath`: kotlin.String, `paragraphIndex`: kotlin.UInt, `startByte`: kotlin.UInt, `endByte`: kotlin.UInt, `colorHex`: kotlin.String, `note`: kotlin.String?): kotlin.Long =
        FfiConverterLong.lift(
    callWithPointer {
    // A fresh status object per call collects the native error code and payload. If it reports
    // failure, uniffiCheckCallStatus throws FfiException before _result is ever used.
    val _status = UniffiRustCallStatus()
    val _result = UniffiLib.INSTANCE.uniffi_solsabex_core_fn_method_smartbookengine_add_highlight(
        it,
        FfiConverterLong.lower(`bookId`),
        FfiConverterString.lower(`chapterPath`),
        FfiConverterUInt.lower(`paragraphIndex`),
        FfiConverterUInt.lower(`startByte`),
        FfiConverterUInt.lower(`endByte`),
        FfiConverterString.lower(`colorHex`),
        FfiConverterOptionalString.lower(`note`),_status)
    uniffiCheckCallStatus(FfiException.ErrorHandler, _status)
    // _result is the raw value returned from the block. FfiConverterLong.lift runs only after
    // callWithPointer has returned, so lifting happens after the reference has been released and
    // does not need the handle.
    _result
    }
    )
    

    // Takes the same arguments as buildTtsQueueWithMode minus the mode. The native result is
    // lifted into a List of FfiTtsItem by the sequence converter.
    @Throws(FfiException::class)
    override fun `buildTtsQueue`(`bookId`: kotlin.Long, `chapterPath`: kotlin.String, `startParagraph`: kotlin.UInt): List<FfiTtsItem> =
        FfiConverterSequenceTypeFfiTtsItem.lift(
    callWithPointer {
    val _status = UniffiRustCallStatus()
    val _result = UniffiLib.INSTANCE.uniffi_solsabex_core_fn_method_smartbookengine_build_tts_queue(
        it,
        FfiConverterLong.lower(`bookId`),
        FfiConverterString.lower(`chapterPath`),
        FfiConverterUInt.lower(`startParagraph`),_status)
    uniffiCheckCallStatus(FfiException.ErrorHandler, _status)
    _result
    }
    )
    

    // Adds an FfiNarratorMode, lowered through its own type converter, to the arguments of
    // buildTtsQueue. It calls a separate native entry point rather than wrapping the mode-less
    // method.
    @Throws(FfiException::class)
    override fun `buildTtsQueueWithMode`(`bookId`: kotlin.Long, `chapterPath`: kotlin.String, `startParagraph`: kotlin.UInt, `mode`: FfiNarratorMode): List<FfiTtsItem> =
        FfiConverterSequenceTypeFfiTtsItem.lift(
    callWithPointer {
    val _status = UniffiRustCallStatus()
    val _result = UniffiLib.INSTANCE.uniffi_solsabex_core_fn_method_smartbookengine_build_tts_queue_with_mode(
        it,
        FfiConverterLong.lower(`bookId`),
        FfiConverterString.lower(`chapterPath`),
        FfiConverterUInt.lower(`startParagraph`),
        FfiConverterTypeFfiNarratorMode.lower(`mode`),_status)
    uniffiCheckCallStatus(FfiException.ErrorHandler, _status)
    _result
    }
    )
    

    // Both language filters are optional, and each null is lowered as an absent value. The result
    // comes back as an unsigned 64-bit ULong.
    @Throws(FfiException::class)
    override fun `countOfflineDictionaryEntries`(`sourceLang`: kotlin.String?, `targetLang`: kotlin.String?): kotlin.ULong =
        FfiConverterULong.lift(
    callWithPointer {
    val _status = UniffiRustCallStatus()
    val _result = UniffiLib.INSTANCE.uniffi_solsabex_core_fn_method_smartbookengine_count_offline_dictionary_entries(
        it,
        FfiConverterOptionalString.lower(`sourceLang`),
        FfiConverterOptionalString.lower(`targetLang`),_status)
    uniffiCheckCallStatus(FfiException.ErrorHandler, _status)
    _result
    }
    )
    

    // Returns Unit: the block's last expression is the status check, so nothing is lifted and a
    // failure surfaces only as FfiException.
    @Throws(FfiException::class)
    @Suppress("UNUSED_PARAMETER")
    override fun `deleteBook`(`bookId`: kotlin.Long)
        = callWithPointer {
    val _status = UniffiRustCallStatus()
    UniffiLib.INSTANCE.uniffi_solsabex_core_fn_method_smartbookengine_delete_book(
        it,
        FfiConverterLong.lower(`bookId`),_status)
    uniffiCheckCallStatus(FfiException.ErrorHandler, _status)
    }
    

    // Has the same shape as deleteBook: cardId is lowered as a signed Long and only the status is
    // examined.
    @Throws(FfiException::class)
    @Suppress("UNUSED_PARAMETER")
    override fun `deleteWordCard`(`cardId`: kotlin.Long)
        = callWithPointer {
    val _status = UniffiRustCallStatus()
    UniffiLib.INSTANCE.uniffi_solsabex_core_fn_method_smartbookengine_delete_word_card(
        it,
        FfiConverterLong.lower(`cardId`),_status)
    uniffiCheckCallStatus(FfiException.ErrorHandler, _status)
    }
    

    // contextSentence is the only optional input. mode goes through
    // FfiConverterTypeFfiExplainMode, and the reply is lifted into a String.
    @Throws(FfiException::class)
    override fun `explainInContext`(`text`: kotlin.String, `sourceLang`: kotlin.String, `targetLang`: kotlin.String, `contextSentence`: kotlin.String?, `mode`: FfiExplainMode): kotlin.String =
        FfiConverterString.lift(
    callWithPointer {
    val _status = UniffiRustCallStatus()
    val _result = UniffiLib.INSTANCE.uniffi_solsabex_core_fn_method_smartbookengine_explain_in_context(
        it,
        FfiConverterString.lower(`text`),
        FfiConverterString.lower(`sourceLang`),
        FfiConverterString.lower(`targetLang`),
        FfiConverterOptionalString.lower(`contextSentence`),
        FfiConverterTypeFfiExplainMode.lower(`mode`),_status)
    uniffiCheckCallStatus(FfiException.ErrorHandler, _status)
    _result
    }
    )
    

    // The whole export comes back as a single String, so it is held in memory at once.
    @Throws(FfiException::class)
    override fun `exportBookSbJson`(`bookId`: kotlin.Long): kotlin.String =
        FfiConverterString.lift(
    callWithPointer {
    val _status = UniffiRustCallStatus()
    val _result = UniffiLib.INSTANCE.uniffi_solsabex_core_fn_method_smartbookengine_export_book_sb_json(
        it,
        FfiConverterLong.lower(`bookId`),_status)
    uniffiCheckCallStatus(FfiException.ErrorHandler, _status)
    _result
    }
    )
    

    // A null sourceLang is sent as an absent optional, and the format enum is lowered by its own
    // converter.
    @Throws(FfiException::class)
    override fun `exportWordCards`(`sourceLang`: kotlin.String?, `format`: FfiCardExportFormat): kotlin.String =
        FfiConverterString.lift(
    callWithPointer {
    val _status = UniffiRustCallStatus()
    val _result = UniffiLib.INSTANCE.uniffi_solsabex_core_fn_method_smartbookengine_export_word_cards(
        it,
        FfiConverterOptionalString.lower(`sourceLang`),
        FfiConverterTypeFfiCardExportFormat.lower(`format`),_status)
    uniffiCheckCallStatus(FfiException.ErrorHandler, _status)
    _result
    }
    )
    

    // Can return null, because FfiConverterOptionalByteArray distinguishes an absent value from an
    // empty array. Native errors still raise FfiException.
    @Throws(FfiException::class)
    override fun `getBookCover`(`bookId`: kotlin.Long): kotlin.ByteArray? =
        FfiConverterOptionalByteArray.lift(
    callWithPointer {
    val _status = UniffiRustCallStatus()
    val _result = UniffiLib.INSTANCE.uniffi_solsabex_core_fn_method_smartbookengine_get_book_cover(
        it,
        FfiConverterLong.lower(`bookId`),_status)
    uniffiCheckCallStatus(FfiException.ErrorHandler, _status)
    _result
    }
    )
    

    // The result may be null through the optional converter, while native failures raise
    // FfiException instead.
    @Throws(FfiException::class)
    override fun `getBookMedia`(`bookId`: kotlin.Long, `mediaId`: kotlin.String): FfiMediaAsset? =
        FfiConverterOptionalTypeFfiMediaAsset.lift(
    callWithPointer {
    val _status = UniffiRustCallStatus()
    val _result = UniffiLib.INSTANCE.uniffi_solsabex_core_fn_method_smartbookengine_get_book_media(
        it,
        FfiConverterLong.lower(`bookId`),
        FfiConverterString.lower(`mediaId`),_status)
    uniffiCheckCallStatus(FfiException.ErrorHandler, _status)
    _result
    }
    )
    

    // Takes no arguments, so the native call receives only the cloned handle and the status.
    @Throws(FfiException::class)
    override fun `getGlobalReadingStats`(): FfiGlobalReadingStats =
        FfiConverterTypeFfiGlobalReadingStats.lift(
    callWithPointer {
    val _status = UniffiRustCallStatus()
    val _result = UniffiLib.INSTANCE.uniffi_solsabex_core_fn_method_smartbookengine_get_global_reading_stats(
        it,_status)
    uniffiCheckCallStatus(FfiException.ErrorHandler, _status)
    _result
    }
    )
    

    // Returns the same FfiReaderSettings type that saveReaderSettings lowers.
    @Throws(FfiException::class)
    override fun `getReaderSettings`(): FfiReaderSettings =
        FfiConverterTypeFfiReaderSettings.lift(
    callWithPointer {
    val _status = UniffiRustCallStatus()
    val _result = UniffiLib.INSTANCE.uniffi_solsabex_core_fn_method_smartbookengine_get_reader_settings(
        it,_status)
    uniffiCheckCallStatus(FfiException.ErrorHandler, _status)
    _result
    }
    )
    

    // Returns the same FfiReadingStats type as saveProgress and the elements of
    // listAllReadingStats.
    @Throws(FfiException::class)
    override fun `getReadingStats`(`bookId`: kotlin.Long): FfiReadingStats =
        FfiConverterTypeFfiReadingStats.lift(
    callWithPointer {
    val _status = UniffiRustCallStatus()
    val _result = UniffiLib.INSTANCE.uniffi_solsabex_core_fn_method_smartbookengine_get_reading_stats(
        it,
        FfiConverterLong.lower(`bookId`),_status)
    uniffiCheckCallStatus(FfiException.ErrorHandler, _status)
    _result
    }
    )
    

    // The whole file is passed as a ByteArray lowered by FfiConverterByteArray, so it must fit in
    // memory. The returned FfiBookMeta is the same type that listBooks and updateBookSettings
    // return.
    @Throws(FfiException::class)
    override fun `importBookBytes`(`filename`: kotlin.String, `bytes`: kotlin.ByteArray, `defaultSourceLang`: kotlin.String, `targetLang`: kotlin.String): FfiBookMeta =
        FfiConverterTypeFfiBookMeta.lift(
    callWithPointer {
    val _status = UniffiRustCallStatus()
    val _result = UniffiLib.INSTANCE.uniffi_solsabex_core_fn_method_smartbookengine_import_book_bytes(
        it,
        FfiConverterString.lower(`filename`),
        FfiConverterByteArray.lower(`bytes`),
        FfiConverterString.lower(`defaultSourceLang`),
        FfiConverterString.lower(`targetLang`),_status)
    uniffiCheckCallStatus(FfiException.ErrorHandler, _status)
    _result
    }
    )
    

    // Unlike the nullable filters of countOfflineDictionaryEntries, sourceLang and targetLang are
    // required here. The result is a UInt lifted by FfiConverterUInt.
    @Throws(FfiException::class)
    override fun `importOfflineDictionaryBytes`(`filename`: kotlin.String, `bytes`: kotlin.ByteArray, `sourceLang`: kotlin.String, `targetLang`: kotlin.String): kotlin.UInt =
        FfiConverterUInt.lift(
    callWithPointer {
    val _status = UniffiRustCallStatus()
    val _result = UniffiLib.INSTANCE.uniffi_solsabex_core_fn_method_smartbookengine_import_offline_dictionary_bytes(
        it,
        FfiConverterString.lower(`filename`),
        FfiConverterByteArray.lower(`bytes`),
        FfiConverterString.lower(`sourceLang`),
        FfiConverterString.lower(`targetLang`),_status)
    uniffiCheckCallStatus(FfiException.ErrorHandler, _status)
    _result
    }
    )
    

    // Lifts a List of FfiEmphasisSpan for bookId. An empty list is an ordinary result rather than
    // an error.
    @Throws(FfiException::class)
    override fun `listAllHighlights`(`bookId`: kotlin.Long): List<FfiEmphasisSpan> =
        FfiConverterSequenceTypeFfiEmphasisSpan.lift(
    callWithPointer {
    val _status = UniffiRustCallStatus()
    val _result = UniffiLib.INSTANCE.uniffi_solsabex_core_fn_method_smartbookengine_list_all_highlights(
        it,
        FfiConverterLong.lower(`bookId`),_status)
    uniffiCheckCallStatus(FfiException.ErrorHandler, _status)
    _result
    }
    )
    

    // Takes no arguments and lifts a List of FfiReadingStats through the sequence converter.
    @Throws(FfiException::class)
    override fun `listAllReadingStats`(): List<FfiReadingStats> =
        FfiConverterSequenceTypeFfiReadingStats.lift(
    callWithPointer {
    val _status = UniffiRustCallStatus()
    val _result = UniffiLib.INSTANCE.uniffi_solsabex_core_fn_method_smartbookengine_list_all_reading_stats(
        it,_status)
    uniffiCheckCallStatus(FfiException.ErrorHandler, _status)
    _result
    }
    )
    

    // Takes no arguments and lifts a List of FfiBookMeta through the sequence converter.
    @Throws(FfiException::class)
    override fun `listBooks`(): List<FfiBookMeta> =
        FfiConverterSequenceTypeFfiBookMeta.lift(
    callWithPointer {
    val _status = UniffiRustCallStatus()
    val _result = UniffiLib.INSTANCE.uniffi_solsabex_core_fn_method_smartbookengine_list_books(
        it,_status)
    uniffiCheckCallStatus(FfiException.ErrorHandler, _status)
    _result
    }
    )
    

    // limit is an unsigned UInt, and a null sourceLang is lowered as an absent optional. It has
    // the same arguments and result type as listWordCards but calls a separate native entry point.
    @Throws(FfiException::class)
    override fun `listDueReviewCards`(`sourceLang`: kotlin.String?, `limit`: kotlin.UInt): List<FfiWordCard> =
        FfiConverterSequenceTypeFfiWordCard.lift(
    callWithPointer {
    val _status = UniffiRustCallStatus()
    val _result = UniffiLib.INSTANCE.uniffi_solsabex_core_fn_method_smartbookengine_list_due_review_cards(
        it,
        FfiConverterOptionalString.lower(`sourceLang`),
        FfiConverterUInt.lower(`limit`),_status)
    uniffiCheckCallStatus(FfiException.ErrorHandler, _status)
    _result
    }
    )
    

    // Lifts the FfiChapterConfig entries for bookId through the sequence converter.
    @Throws(FfiException::class)
    override fun `listToc`(`bookId`: kotlin.Long): List<FfiChapterConfig> =
        FfiConverterSequenceTypeFfiChapterConfig.lift(
    callWithPointer {
    val _status = UniffiRustCallStatus()
    val _result = UniffiLib.INSTANCE.uniffi_solsabex_core_fn_method_smartbookengine_list_toc(
        it,
        FfiConverterLong.lower(`bookId`),_status)
    uniffiCheckCallStatus(FfiException.ErrorHandler, _status)
    _result
    }
    )
    

    // Uses the same inputs as listDueReviewCards: an optional sourceLang and an unsigned limit.
    @Throws(FfiException::class)
    override fun `listWordCards`(`sourceLang`: kotlin.String?, `limit`: kotlin.UInt): List<FfiWordCard> =
        FfiConverterSequenceTypeFfiWordCard.lift(
    callWithPointer {
    val _status = UniffiRustCallStatus()
    val _result = UniffiLib.INSTANCE.uniffi_solsabex_core_fn_method_smartbookengine_list_word_cards(
        it,
        FfiConverterOptionalString.lower(`sourceLang`),
        FfiConverterUInt.lower(`limit`),_status)
    uniffiCheckCallStatus(FfiException.ErrorHandler, _status)
    _result
    }
    )
    

    // Unlike the card listings, sourceLang is required here and there is no limit argument.
    @Throws(FfiException::class)
    override fun `listWordStatuses`(`sourceLang`: kotlin.String): List<FfiKnownWord> =
        FfiConverterSequenceTypeFfiKnownWord.lift(
    callWithPointer {
    val _status = UniffiRustCallStatus()
    val _result = UniffiLib.INSTANCE.uniffi_solsabex_core_fn_method_smartbookengine_list_word_statuses(
        it,
        FfiConverterString.lower(`sourceLang`),_status)
    uniffiCheckCallStatus(FfiException.ErrorHandler, _status)
    _result
    }
    )
    

    // Returns Unit. The status parameter is the FfiWordStatus value being stored, lowered by its
    // converter, and is unrelated to _status, which is the native call's error slot.
    @Throws(FfiException::class)
    @Suppress("UNUSED_PARAMETER")
    override fun `markWordStatus`(`word`: kotlin.String, `sourceLang`: kotlin.String, `status`: FfiWordStatus)
        = callWithPointer {
    val _status = UniffiRustCallStatus()
    UniffiLib.INSTANCE.uniffi_solsabex_core_fn_method_smartbookengine_mark_word_status(
        it,
        FfiConverterString.lower(`word`),
        FfiConverterString.lower(`sourceLang`),
        FfiConverterTypeFfiWordStatus.lower(`status`),_status)
    uniffiCheckCallStatus(FfiException.ErrorHandler, _status)
    }
    

    // chapterPath is optional, and null is lowered as an absent value. The reply is lifted into an
    // FfiReaderChapterView.
    @Throws(FfiException::class)
    override fun `openChapter`(`bookId`: kotlin.Long, `chapterPath`: kotlin.String?): FfiReaderChapterView =
        FfiConverterTypeFfiReaderChapterView.lift(
    callWithPointer {
    val _status = UniffiRustCallStatus()
    val _result = UniffiLib.INSTANCE.uniffi_solsabex_core_fn_method_smartbookengine_open_chapter(
        it,
        FfiConverterLong.lower(`bookId`),
        FfiConverterOptionalString.lower(`chapterPath`),_status)
    uniffiCheckCallStatus(FfiException.ErrorHandler, _status)
    _result
    }
    )
    

    // This is the only method here without @Throws. Its status is checked with
    // UniffiNullRustCallStatusErrorHandler, so no FfiException is decoded from a failure.
    override fun `providerStatus`(): List<FfiProviderLatency> =
        FfiConverterSequenceTypeFfiProviderLatency.lift(
    callWithPointer {
    val _status = UniffiRustCallStatus()
    val _result = UniffiLib.INSTANCE.uniffi_solsabex_core_fn_method_smartbookengine_provider_status(
        it,_status)
    uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler, _status)
    _result
    }
    )
    

    // remembered is lowered through FfiConverterBoolean, and the FfiWordCard returned by the
    // native call is lifted afterwards.
    @Throws(FfiException::class)
    override fun `recordCardReview`(`cardId`: kotlin.Long, `remembered`: kotlin.Boolean): FfiWordCard =
        FfiConverterTypeFfiWordCard.lift(
    callWithPointer {
    val _status = UniffiRustCallStatus()
    val _result = UniffiLib.INSTANCE.uniffi_solsabex_core_fn_method_smartbookengine_record_card_review(
        it,
        FfiConverterLong.lower(`cardId`),
        FfiConverterBoolean.lower(`remembered`),_status)
    uniffiCheckCallStatus(FfiException.ErrorHandler, _status)
    _result
    }
    )
    

    // Returns Unit; emphasisId is lowered as a signed Long and only the status is checked.
    @Throws(FfiException::class)
    @Suppress("UNUSED_PARAMETER")
    override fun `removeHighlight`(`emphasisId`: kotlin.Long)
        = callWithPointer {
    val _status = UniffiRustCallStatus()
    UniffiLib.INSTANCE.uniffi_solsabex_core_fn_method_smartbookengine_remove_highlight(
        it,
        FfiConverterLong.lower(`emphasisId`),_status)
    uniffiCheckCallStatus(FfiException.ErrorHandler, _status)
    }
    

    // Mixes signed and unsigned inputs. scrollOffsetPx is a signed Int, so negative offsets pass
    // through unchanged, while deltaSeconds is a ULong and paragraphIndex and wordsRead are UInt.
    // An FfiReadingStats is lifted from the reply.
    @Throws(FfiException::class)
    override fun `saveProgress`(`bookId`: kotlin.Long, `chapterPath`: kotlin.String, `paragraphIndex`: kotlin.UInt, `scrollOffsetPx`: kotlin.Int, `deltaSeconds`: kotlin.ULong, `wordsRead`: kotlin.UInt, `finished`: kotlin.Boolean): FfiReadingStats =
        FfiConverterTypeFfiReadingStats.lift(
    callWithPointer {
    val _status = UniffiRustCallStatus()
    val _result = UniffiLib.INSTANCE.uniffi_solsabex_core_fn_method_smartbookengine_save_progress(
        it,
        FfiConverterLong.lower(`bookId`),
        FfiConverterString.lower(`chapterPath`),
        FfiConverterUInt.lower(`paragraphIndex`),
        FfiConverterInt.lower(`scrollOffsetPx`),
        FfiConverterULong.lower(`deltaSeconds`),
        FfiConverterUInt.lower(`wordsRead`),
        FfiConverterBoolean.lower(`finished`),_status)
    uniffiCheckCallStatus(FfiException.ErrorHandler, _status)
    _result
    }
    )
    

    // Returns Unit after lowering the whole FfiReaderSettings value through its type converter.
    @Throws(FfiException::class)
    @Suppress("UNUSED_PARAMETER")
    override fun `saveReaderSettings`(`settings`: FfiReaderSettings)
        = callWithPointer {
    val _status = UniffiRustCallStatus()
    UniffiLib.INSTANCE.uniffi_solsabex_core_fn_method_smartbookengine_save_reader_settings(
        it,
        FfiConverterTypeFfiReaderSettings.lower(`settings`),_status)
    uniffiCheckCallStatus(FfiException.ErrorHandler, _status)
    }
    

    // transcription, contextSentence and bookId are optional. A null bookId is lowered by
    // FfiConverterOptionalLong as absent, which is distinct from any Long value such as 0.
    @Throws(FfiException::class)
    override fun `saveWordCard`(`word`: kotlin.String, `translation`: kotlin.String, `transcription`: kotlin.String?, `contextSentence`: kotlin.String?, `sourceLang`: kotlin.String, `targetLang`: kotlin.String, `bookId`: kotlin.Long?): FfiWordCard =
        FfiConverterTypeFfiWordCard.lift(
    callWithPointer {
    val _status = UniffiRustCallStatus()
    val _result = UniffiLib.INSTANCE.uniffi_solsabex_core_fn_method_smartbookengine_save_word_card(
        it,
        FfiConverterString.lower(`word`),
        FfiConverterString.lower(`translation`),
        FfiConverterOptionalString.lower(`transcription`),
        FfiConverterOptionalString.lower(`contextSentence`),
        FfiConverterString.lower(`sourceLang`),
        FfiConverterString.lower(`targetLang`),
        FfiConverterOptionalLong.lower(`bookId`),_status)
    uniffiCheckCallStatus(FfiException.ErrorHandler, _status)
    _result
    }
    )
    

    // query is sent as given, and limit is an unsigned UInt. Hits are lifted into a List of
    // FfiGlobalSearchHit.
    @Throws(FfiException::class)
    override fun `searchAllBooks`(`query`: kotlin.String, `limit`: kotlin.UInt): List<FfiGlobalSearchHit> =
        FfiConverterSequenceTypeFfiGlobalSearchHit.lift(
    callWithPointer {
    val _status = UniffiRustCallStatus()
    val _result = UniffiLib.INSTANCE.uniffi_solsabex_core_fn_method_smartbookengine_search_all_books(
        it,
        FfiConverterString.lower(`query`),
        FfiConverterUInt.lower(`limit`),_status)
    uniffiCheckCallStatus(FfiException.ErrorHandler, _status)
    _result
    }
    )
    

    // Has the same query and limit handling as searchAllBooks but is scoped to bookId and returns
    // FfiParagraphHit items.
    @Throws(FfiException::class)
    override fun `searchInBook`(`bookId`: kotlin.Long, `query`: kotlin.String, `limit`: kotlin.UInt): List<FfiParagraphHit> =
        FfiConverterSequenceTypeFfiParagraphHit.lift(
    callWithPointer {
    val _status = UniffiRustCallStatus()
    val _result = UniffiLib.INSTANCE.uniffi_solsabex_core_fn_method_smartbookengine_search_in_book(
        it,
        FfiConverterLong.lower(`bookId`),
        FfiConverterString.lower(`query`),
        FfiConverterUInt.lower(`limit`),_status)
    uniffiCheckCallStatus(FfiException.ErrorHandler, _status)
    _result
    }
    )
    

    // limit is unsigned, and the result is lifted into a List of FfiWordFrequency.
    @Throws(FfiException::class)
    override fun `topUnknownWords`(`bookId`: kotlin.Long, `limit`: kotlin.UInt): List<FfiWordFrequency> =
        FfiConverterSequenceTypeFfiWordFrequency.lift(
    callWithPointer {
    val _status = UniffiRustCallStatus()
    val _result = UniffiLib.INSTANCE.uniffi_solsabex_core_fn_method_smartbookengine_top_unknown_words(
        it,
        FfiConverterLong.lower(`bookId`),
        FfiConverterUInt.lower(`limit`),_status)
    uniffiCheckCallStatus(FfiException.ErrorHandler, _status)
    _result
    }
    )
    

    // Has the same arguments as translateTextWithProvider without providerId. The nullable
    // contextSentence and bookId are each lowered as optionals.
    @Throws(FfiException::class)
    override fun `translateText`(`text`: kotlin.String, `sourceLang`: kotlin.String, `targetLang`: kotlin.String, `contextSentence`: kotlin.String?, `bookId`: kotlin.Long?, `isSingleWord`: kotlin.Boolean): FfiTranslationOutcome =
        FfiConverterTypeFfiTranslationOutcome.lift(
    callWithPointer {
    val _status = UniffiRustCallStatus()
    val _result = UniffiLib.INSTANCE.uniffi_solsabex_core_fn_method_smartbookengine_translate_text(
        it,
        FfiConverterString.lower(`text`),
        FfiConverterString.lower(`sourceLang`),
        FfiConverterString.lower(`targetLang`),
        FfiConverterOptionalString.lower(`contextSentence`),
        FfiConverterOptionalLong.lower(`bookId`),
        FfiConverterBoolean.lower(`isSingleWord`),_status)
    uniffiCheckCallStatus(FfiException.ErrorHandler, _status)
    _result
    }
    )
    

    // Adds an optional providerId to translateText's arguments; null is lowered as an absent
    // value.
    @Throws(FfiException::class)
    override fun `translateTextWithProvider`(`text`: kotlin.String, `sourceLang`: kotlin.String, `targetLang`: kotlin.String, `contextSentence`: kotlin.String?, `bookId`: kotlin.Long?, `isSingleWord`: kotlin.Boolean, `providerId`: kotlin.String?): FfiTranslationOutcome =
        FfiConverterTypeFfiTranslationOutcome.lift(
    callWithPointer {
    val _status = UniffiRustCallStatus()
    val _result = UniffiLib.INSTANCE.uniffi_solsabex_core_fn_method_smartbookengine_translate_text_with_provider(
        it,
        FfiConverterString.lower(`text`),
        FfiConverterString.lower(`sourceLang`),
        FfiConverterString.lower(`targetLang`),
        FfiConverterOptionalString.lower(`contextSentence`),
        FfiConverterOptionalLong.lower(`bookId`),
        FfiConverterBoolean.lower(`isSingleWord`),
        FfiConverterOptionalString.lower(`providerId`),_status)
    uniffiCheckCallStatus(FfiException.ErrorHandler, _status)
    _result
    }
    )
    

    // All fields are required, so title and both languages are sent together with isParallel, and
    // the reply is lifted into an FfiBookMeta.
    @Throws(FfiException::class)
    override fun `updateBookSettings`(`bookId`: kotlin.Long, `title`: kotlin.String, `sourceLang`: kotlin.String, `targetLang`: kotlin.String, `isParallel`: kotlin.Boolean): FfiBookMeta =
        FfiConverterTypeFfiBookMeta.lift(
    callWithPointer {
    val _status = UniffiRustCallStatus()
    val _result = UniffiLib.INSTANCE.uniffi_solsabex_core_fn_method_smartbookengine_update_book_settings(
        it,
        FfiConverterLong.lower(`bookId`),
        FfiConverterString.lower(`title`),
        FfiConverterString.lower(`sourceLang`),
        FfiConverterString.lower(`targetLang`),
        FfiConverterBoolean.lower(`isParallel`),_status)
    uniffiCheckCallStatus(FfiException.ErrorHandler, _status)
    _result
    }
    )
    

    // Returns Unit. translation is nullable, so null is lowered as an absent optional rather than
    // as a string.
    @Throws(FfiException::class)
    @Suppress("UNUSED_PARAMETER")
    override fun `updateParagraphTranslation`(`bookId`: kotlin.Long, `chapterPath`: kotlin.String, `paragraphIndex`: kotlin.UInt, `translation`: kotlin.String?)
        = callWithPointer {
    val _status = UniffiRustCallStatus()
    UniffiLib.INSTANCE.uniffi_solsabex_core_fn_method_smartbookengine_update_paragraph_translation(
        it,
        FfiConverterLong.lower(`bookId`),
        FfiConverterString.lower(`chapterPath`),
        FfiConverterUInt.lower(`paragraphIndex`),
        FfiConverterOptionalString.lower(`translation`),_status)
    uniffiCheckCallStatus(FfiException.ErrorHandler, _status)
    }
    

    // translation is required, while transcription and contextSentence are optional. The
    // FfiWordCard returned by the native call is lifted afterwards.
    @Throws(FfiException::class)
    override fun `updateWordCard`(`cardId`: kotlin.Long, `translation`: kotlin.String, `transcription`: kotlin.String?, `contextSentence`: kotlin.String?): FfiWordCard =
        FfiConverterTypeFfiWordCard.lift(
    callWithPointer {
    val _status = UniffiRustCallStatus()
    val _result = UniffiLib.INSTANCE.uniffi_solsabex_core_fn_method_smartbookengine_update_word_card(
        it,
        FfiConverterLong.lower(`cardId`),
        FfiConverterString.lower(`translation`),
        FfiConverterOptionalString.lower(`transcription`),
        FfiConverterOptionalString.lower(`contextSentence`),_status)
    uniffiCheckCallStatus(FfiException.ErrorHandler, _status)
    _result
    }
    )
    

    // These factories call native constructors directly through run instead of callWithPointer,
    // because no handle exists yet. FfiConverterTypeSolsaBexEngine.lift turns the returned handle
    // into a SolsaBexEngine that the caller owns and releases with close.
    companion object {
        // byokConfigs is lowered as a sequence, so an empty list is a valid argument. A failure
        // raises FfiException before any engine object is created.
        @Throws(FfiException::class)
        fun `open`(`dbPath`: kotlin.String, `byokConfigs`: List<FfiByokConfig>): SolsaBexEngine =
            FfiConverterTypeSolsaBexEngine.lift(
    run {
    val _status = UniffiRustCallStatus()
    val _result = UniffiLib.INSTANCE.uniffi_solsabex_core_fn_constructor_smartbookengine_open(
        FfiConverterString.lower(`dbPath`),
        FfiConverterSequenceTypeFfiByokConfig.lower(`byokConfigs`),_status)
    uniffiCheckCallStatus(FfiException.ErrorHandler, _status)
    _result
    }
    )

        // Adds an optional translateBaseUrl to open's arguments; null is lowered as an absent
        // value, like every other nullable argument.
        @Throws(FfiException::class)
        fun `openWithBaseUrl`(`dbPath`: kotlin.String, `byokConfigs`: List<FfiByokConfig>, `translateBaseUrl`: kotlin.String?): SolsaBexEngine =
            FfiConverterTypeSolsaBexEngine.lift(
    run {
    val _status = UniffiRustCallStatus()
    val _result = UniffiLib.INSTANCE.uniffi_solsabex_core_fn_constructor_smartbookengine_open_with_base_url(
        FfiConverterString.lower(`dbPath`),
        FfiConverterSequenceTypeFfiByokConfig.lower(`byokConfigs`),
        FfiConverterOptionalString.lower(`translateBaseUrl`),_status)
    uniffiCheckCallStatus(FfiException.ErrorHandler, _status)
    _result
    }
    )

    }
    
}
