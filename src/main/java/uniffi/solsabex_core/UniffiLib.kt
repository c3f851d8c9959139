/*
 * Binds the native solsabex_core library through JNA: each method of this interface maps by name
 * to an exported C symbol, and INSTANCE is the one loaded proxy that every call goes through. The
 * functions form groups: engine lifecycle (constructors, clone, free), engine methods that take
 * the object Pointer first, RustBuffer memory management, per-type async future operations, and
 * checksum and contract-version queries that validate the loaded library. Most calls end with a
 * UniffiRustCallStatus that the native side fills in, and the caller must read it before using the
 * return value.
 */
package uniffi.solsabex_core

import com.sun.jna.Library
import com.sun.jna.Native
import com.sun.jna.Pointer

// A JNA Library to expose the extern-C FFI definitions.
// This is an implementation detail which will be called internally by the public API.

internal interface UniffiLib : Library {
    /**
     * Process-wide singletons, created on first use, so nothing is loaded until some code touches
     * INSTANCE or CLEANER.
     */
    companion object {
        /**
         * Kotlin's default lazy is synchronized, so concurrent first callers load the library
         * once; if loading or either check throws, the property stays uninitialized and the next
         * access tries again.
         */
        internal val INSTANCE: UniffiLib by lazy {
            Native.load(findLibraryName("solsabex_core"), UniffiLib::class.java).also {
                // The contract version is checked before the per-function checksums, so a library
                // built against a different call contract is rejected before any symbol is called;
                // only after both checks pass does the proxy reach callers.
                uniffiCheckContractApiVersion(it)
                uniffiCheckApiChecksums(it)
            }
        }
        /**
         * Kept separate from INSTANCE, so creating it never forces the native library to load.
         */
        internal val CLEANER: UniffiCleaner by lazy {
            UniffiCleaner.create()
        }
    }

    /**
     * Returns a second Pointer to the same engine, so each holder can release its own handle with
     * the matching free call.
     */
    fun uniffi_solsabex_core_fn_clone_smartbookengine(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus, 
    ): Pointer

    /**
     * Releases one engine Pointer; the Pointer must not be used afterwards.
     */
    fun uniffi_solsabex_core_fn_free_smartbookengine(`ptr`: Pointer, uniffi_out_err: UniffiRustCallStatus, 
    ): Unit

    /**
     * Constructor: the Pointer it returns is the `ptr` argument for every smartbookengine method
     * below, and it is valid only if the status reports success.
     */
    fun uniffi_solsabex_core_fn_constructor_smartbookengine_open(`dbPath`: RustBuffer.ByValue,`byokConfigs`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
    ): Pointer

    /**
     * Same as open, with one extra RustBuffer argument, translateBaseUrl.
     */
    fun uniffi_solsabex_core_fn_constructor_smartbookengine_open_with_base_url(`dbPath`: RustBuffer.ByValue,`byokConfigs`: RustBuffer.ByValue,`translateBaseUrl`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
    ): Pointer

    /**
     * startByte and endByte are Int offsets within the paragraph at paragraphIndex; the call
     * returns a Long.
     */
    fun uniffi_solsabex_core_fn_method_smartbookengine_add_highlight(`ptr`: Pointer,`bookId`: Long,`chapterPath`: RustBuffer.ByValue,`paragraphIndex`: Int,`startByte`: Int,`endByte`: Int,`colorHex`: RustBuffer.ByValue,`note`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
    ): Long

    /**
     * The queue comes back serialized in a RustBuffer, which the caller must read and then free.
     */
    fun uniffi_solsabex_core_fn_method_smartbookengine_build_tts_queue(`ptr`: Pointer,`bookId`: Long,`chapterPath`: RustBuffer.ByValue,`startParagraph`: Int,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue

    /**
     * Differs from build_tts_queue only by the serialized `mode` argument.
     */
    fun uniffi_solsabex_core_fn_method_smartbookengine_build_tts_queue_with_mode(`ptr`: Pointer,`bookId`: Long,`chapterPath`: RustBuffer.ByValue,`startParagraph`: Int,`mode`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue

    /**
     * Returns the count directly as a Long, so nothing needs freeing on success.
     */
    fun uniffi_solsabex_core_fn_method_smartbookengine_count_offline_dictionary_entries(`ptr`: Pointer,`sourceLang`: RustBuffer.ByValue,`targetLang`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
    ): Long

    /**
     * Returns nothing; success or failure shows only in uniffi_out_err.
     */
    fun uniffi_solsabex_core_fn_method_smartbookengine_delete_book(`ptr`: Pointer,`bookId`: Long,uniffi_out_err: UniffiRustCallStatus, 
    ): Unit

    fun uniffi_solsabex_core_fn_method_smartbookengine_delete_word_card(`ptr`: Pointer,`cardId`: Long,uniffi_out_err: UniffiRustCallStatus, 
    ): Unit

    fun uniffi_solsabex_core_fn_method_smartbookengine_explain_in_context(`ptr`: Pointer,`text`: RustBuffer.ByValue,`sourceLang`: RustBuffer.ByValue,`targetLang`: RustBuffer.ByValue,`contextSentence`: RustBuffer.ByValue,`mode`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue

    /**
     * Like the other RustBuffer-returning methods, the result belongs to the caller once the call
     * returns.
     */
    fun uniffi_solsabex_core_fn_method_smartbookengine_export_book_sb_json(`ptr`: Pointer,`bookId`: Long,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue

    fun uniffi_solsabex_core_fn_method_smartbookengine_export_word_cards(`ptr`: Pointer,`sourceLang`: RustBuffer.ByValue,`format`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue

    fun uniffi_solsabex_core_fn_method_smartbookengine_get_book_cover(`ptr`: Pointer,`bookId`: Long,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue

    fun uniffi_solsabex_core_fn_method_smartbookengine_get_book_media(`ptr`: Pointer,`bookId`: Long,`mediaId`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue

    fun uniffi_solsabex_core_fn_method_smartbookengine_get_global_reading_stats(`ptr`: Pointer,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue

    fun uniffi_solsabex_core_fn_method_smartbookengine_get_reader_settings(`ptr`: Pointer,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue

    fun uniffi_solsabex_core_fn_method_smartbookengine_get_reading_stats(`ptr`: Pointer,`bookId`: Long,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue

    /**
     * The raw file content travels as a RustBuffer argument, not as a JVM array, so the caller
     * must first copy it into native memory.
     */
    fun uniffi_solsabex_core_fn_method_smartbookengine_import_book_bytes(`ptr`: Pointer,`filename`: RustBuffer.ByValue,`bytes`: RustBuffer.ByValue,`defaultSourceLang`: RustBuffer.ByValue,`targetLang`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue

    /**
     * Unlike import_book_bytes, the result is a plain Int instead of a serialized buffer.
     */
    fun uniffi_solsabex_core_fn_method_smartbookengine_import_offline_dictionary_bytes(`ptr`: Pointer,`filename`: RustBuffer.ByValue,`bytes`: RustBuffer.ByValue,`sourceLang`: RustBuffer.ByValue,`targetLang`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
    ): Int

    fun uniffi_solsabex_core_fn_method_smartbookengine_list_all_highlights(`ptr`: Pointer,`bookId`: Long,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue

    fun uniffi_solsabex_core_fn_method_smartbookengine_list_all_reading_stats(`ptr`: Pointer,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue

    fun uniffi_solsabex_core_fn_method_smartbookengine_list_books(`ptr`: Pointer,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue

    /**
     * `limit` is a signed Int here and in the other list and search calls, so its valid range is
     * decided on the native side.
     */
    fun uniffi_solsabex_core_fn_method_smartbookengine_list_due_review_cards(`ptr`: Pointer,`sourceLang`: RustBuffer.ByValue,`limit`: Int,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue

    fun uniffi_solsabex_core_fn_method_smartbookengine_list_toc(`ptr`: Pointer,`bookId`: Long,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue

    fun uniffi_solsabex_core_fn_method_smartbookengine_list_word_cards(`ptr`: Pointer,`sourceLang`: RustBuffer.ByValue,`limit`: Int,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue

    fun uniffi_solsabex_core_fn_method_smartbookengine_list_word_statuses(`ptr`: Pointer,`sourceLang`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue

    fun uniffi_solsabex_core_fn_method_smartbookengine_mark_word_status(`ptr`: Pointer,`word`: RustBuffer.ByValue,`sourceLang`: RustBuffer.ByValue,`status`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
    ): Unit

    fun uniffi_solsabex_core_fn_method_smartbookengine_open_chapter(`ptr`: Pointer,`bookId`: Long,`chapterPath`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue

    fun uniffi_solsabex_core_fn_method_smartbookengine_provider_status(`ptr`: Pointer,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue

    /**
     * The `remembered` flag is passed as a Byte, as are the other flag parameters in this
     * interface.
     */
    fun uniffi_solsabex_core_fn_method_smartbookengine_record_card_review(`ptr`: Pointer,`cardId`: Long,`remembered`: Byte,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue

    fun uniffi_solsabex_core_fn_method_smartbookengine_remove_highlight(`ptr`: Pointer,`emphasisId`: Long,uniffi_out_err: UniffiRustCallStatus, 
    ): Unit

    /**
     * The widest call here: position (chapterPath, paragraphIndex, scrollOffsetPx), session
     * counters (deltaSeconds as Long, wordsRead as Int) and the `finished` Byte flag are all sent
     * in one call.
     */
    fun uniffi_solsabex_core_fn_method_smartbookengine_save_progress(`ptr`: Pointer,`bookId`: Long,`chapterPath`: RustBuffer.ByValue,`paragraphIndex`: Int,`scrollOffsetPx`: Int,`deltaSeconds`: Long,`wordsRead`: Int,`finished`: Byte,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue

    fun uniffi_solsabex_core_fn_method_smartbookengine_save_reader_settings(`ptr`: Pointer,`settings`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
    ): Unit

    /**
     * Here bookId is a RustBuffer instead of the Long used by most other methods, so the caller
     * must serialize it before the call.
     */
    fun uniffi_solsabex_core_fn_method_smartbookengine_save_word_card(`ptr`: Pointer,`word`: RustBuffer.ByValue,`translation`: RustBuffer.ByValue,`transcription`: RustBuffer.ByValue,`contextSentence`: RustBuffer.ByValue,`sourceLang`: RustBuffer.ByValue,`targetLang`: RustBuffer.ByValue,`bookId`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue

    fun uniffi_solsabex_core_fn_method_smartbookengine_search_all_books(`ptr`: Pointer,`query`: RustBuffer.ByValue,`limit`: Int,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue

    fun uniffi_solsabex_core_fn_method_smartbookengine_search_in_book(`ptr`: Pointer,`bookId`: Long,`query`: RustBuffer.ByValue,`limit`: Int,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue

    fun uniffi_solsabex_core_fn_method_smartbookengine_top_unknown_words(`ptr`: Pointer,`bookId`: Long,`limit`: Int,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue

    /**
     * bookId is again a serialized RustBuffer, and isSingleWord is a Byte flag.
     */
    fun uniffi_solsabex_core_fn_method_smartbookengine_translate_text(`ptr`: Pointer,`text`: RustBuffer.ByValue,`sourceLang`: RustBuffer.ByValue,`targetLang`: RustBuffer.ByValue,`contextSentence`: RustBuffer.ByValue,`bookId`: RustBuffer.ByValue,`isSingleWord`: Byte,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue

    /**
     * Same arguments as translate_text plus providerId as the last value argument.
     */
    fun uniffi_solsabex_core_fn_method_smartbookengine_translate_text_with_provider(`ptr`: Pointer,`text`: RustBuffer.ByValue,`sourceLang`: RustBuffer.ByValue,`targetLang`: RustBuffer.ByValue,`contextSentence`: RustBuffer.ByValue,`bookId`: RustBuffer.ByValue,`isSingleWord`: Byte,`providerId`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue

    /**
     * The Byte isParallel flag is written along with title and languages in one call.
     */
    fun uniffi_solsabex_core_fn_method_smartbookengine_update_book_settings(`ptr`: Pointer,`bookId`: Long,`title`: RustBuffer.ByValue,`sourceLang`: RustBuffer.ByValue,`targetLang`: RustBuffer.ByValue,`isParallel`: Byte,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue

    fun uniffi_solsabex_core_fn_method_smartbookengine_update_paragraph_translation(`ptr`: Pointer,`bookId`: Long,`chapterPath`: RustBuffer.ByValue,`paragraphIndex`: Int,`translation`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
    ): Unit

    fun uniffi_solsabex_core_fn_method_smartbookengine_update_word_card(`ptr`: Pointer,`cardId`: Long,`translation`: RustBuffer.ByValue,`transcription`: RustBuffer.ByValue,`contextSentence`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue

    /**
     * Allocates a native buffer of `size` bytes; the buffer must later go back through
     * rustbuffer_free.
     */
    fun ffi_solsabex_core_rustbuffer_alloc(`size`: Long,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue

    /**
     * Copies a ForeignBytes view of memory the JVM owns into a new RustBuffer that the native side
     * owns.
     */
    fun ffi_solsabex_core_rustbuffer_from_bytes(`bytes`: ForeignBytes.ByValue,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue

    /**
     * The only release path for a RustBuffer; every buffer returned by the calls above, including
     * a filled error_buf, must end here exactly once.
     */
    fun ffi_solsabex_core_rustbuffer_free(`buf`: RustBuffer.ByValue,uniffi_out_err: UniffiRustCallStatus, 
    ): Unit

    /**
     * Returns a buffer with room for `additional` more bytes; use the returned value, not the one
     * passed in.
     */
    fun ffi_solsabex_core_rustbuffer_reserve(`buf`: RustBuffer.ByValue,`additional`: Long,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue

    /**
     * Each return type has four future calls used in order: poll with a continuation callback
     * until it signals ready, then complete to take the result and status, then free the handle.
     */
    fun ffi_solsabex_core_rust_future_poll_u8(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long,
    ): Unit

    /**
     * Cancel may be called before completion; the handle must still be freed afterwards.
     */
    fun ffi_solsabex_core_rust_future_cancel_u8(`handle`: Long,
    ): Unit

    /**
     * After free, the handle must not be polled or completed again.
     */
    fun ffi_solsabex_core_rust_future_free_u8(`handle`: Long,
    ): Unit

    /**
     * Reports any failure through uniffi_out_err, the same way the synchronous calls do.
     */
    fun ffi_solsabex_core_rust_future_complete_u8(`handle`: Long,uniffi_out_err: UniffiRustCallStatus, 
    ): Byte

    /**
     * Signed and unsigned 8-bit results both come back as Byte because the JVM has no unsigned
     * primitive; the u16/i16, u32/i32 and u64/i64 families below follow the same rule.
     */
    fun ffi_solsabex_core_rust_future_poll_i8(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long,
    ): Unit

    fun ffi_solsabex_core_rust_future_cancel_i8(`handle`: Long,
    ): Unit

    fun ffi_solsabex_core_rust_future_free_i8(`handle`: Long,
    ): Unit

    fun ffi_solsabex_core_rust_future_complete_i8(`handle`: Long,uniffi_out_err: UniffiRustCallStatus, 
    ): Byte

    fun ffi_solsabex_core_rust_future_poll_u16(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long,
    ): Unit

    fun ffi_solsabex_core_rust_future_cancel_u16(`handle`: Long,
    ): Unit

    fun ffi_solsabex_core_rust_future_free_u16(`handle`: Long,
    ): Unit

    fun ffi_solsabex_core_rust_future_complete_u16(`handle`: Long,uniffi_out_err: UniffiRustCallStatus, 
    ): Short

    fun ffi_solsabex_core_rust_future_poll_i16(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long,
    ): Unit

    fun ffi_solsabex_core_rust_future_cancel_i16(`handle`: Long,
    ): Unit

    fun ffi_solsabex_core_rust_future_free_i16(`handle`: Long,
    ): Unit

    fun ffi_solsabex_core_rust_future_complete_i16(`handle`: Long,uniffi_out_err: UniffiRustCallStatus, 
    ): Short

    fun ffi_solsabex_core_rust_future_poll_u32(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long,
    ): Unit

    fun ffi_solsabex_core_rust_future_cancel_u32(`handle`: Long,
    ): Unit

    fun ffi_solsabex_core_rust_future_free_u32(`handle`: Long,
    ): Unit

    fun ffi_solsabex_core_rust_future_complete_u32(`handle`: Long,uniffi_out_err: UniffiRustCallStatus, 
    ): Int

    fun ffi_solsabex_core_rust_future_poll_i32(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long,
    ): Unit

    fun ffi_solsabex_core_rust_future_cancel_i32(`handle`: Long,
    ): Unit

    fun ffi_solsabex_core_rust_future_free_i32(`handle`: Long,
    ): Unit

    fun ffi_solsabex_core_rust_future_complete_i32(`handle`: Long,uniffi_out_err: UniffiRustCallStatus, 
    ): Int

    fun ffi_solsabex_core_rust_future_poll_u64(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long,
    ): Unit

    fun ffi_solsabex_core_rust_future_cancel_u64(`handle`: Long,
    ): Unit

    fun ffi_solsabex_core_rust_future_free_u64(`handle`: Long,
    ): Unit

    fun ffi_solsabex_core_rust_future_complete_u64(`handle`: Long,uniffi_out_err: UniffiRustCallStatus, 
    ): Long

    fun ffi_solsabex_core_rust_future_poll_i64(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long,
    ): Unit

    fun ffi_solsabex_core_rust_future_cancel_i64(`handle`: Long,
    ): Unit

    fun ffi_solsabex_core_rust_future_free_i64(`handle`: Long,
    ): Unit

    fun ffi_solsabex_core_rust_future_complete_i64(`handle`: Long,uniffi_out_err: UniffiRustCallStatus, 
    ): Long

    /**
     * Floating-point results map directly to Float and Double.
     */
    fun ffi_solsabex_core_rust_future_poll_f32(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long,
    ): Unit

    fun ffi_solsabex_core_rust_future_cancel_f32(`handle`: Long,
    ): Unit

    fun ffi_solsabex_core_rust_future_free_f32(`handle`: Long,
    ): Unit

    fun ffi_solsabex_core_rust_future_complete_f32(`handle`: Long,uniffi_out_err: UniffiRustCallStatus, 
    ): Float

    fun ffi_solsabex_core_rust_future_poll_f64(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long,
    ): Unit

    fun ffi_solsabex_core_rust_future_cancel_f64(`handle`: Long,
    ): Unit

    fun ffi_solsabex_core_rust_future_free_f64(`handle`: Long,
    ): Unit

    fun ffi_solsabex_core_rust_future_complete_f64(`handle`: Long,uniffi_out_err: UniffiRustCallStatus, 
    ): Double

    /**
     * For futures that produce an object, the completed Pointer follows the same clone and free
     * rules as a constructed engine.
     */
    fun ffi_solsabex_core_rust_future_poll_pointer(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long,
    ): Unit

    fun ffi_solsabex_core_rust_future_cancel_pointer(`handle`: Long,
    ): Unit

    fun ffi_solsabex_core_rust_future_free_pointer(`handle`: Long,
    ): Unit

    fun ffi_solsabex_core_rust_future_complete_pointer(`handle`: Long,uniffi_out_err: UniffiRustCallStatus, 
    ): Pointer

    /**
     * The RustBuffer obtained from complete_rust_buffer must be read and then freed like a
     * synchronous result.
     */
    fun ffi_solsabex_core_rust_future_poll_rust_buffer(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long,
    ): Unit

    fun ffi_solsabex_core_rust_future_cancel_rust_buffer(`handle`: Long,
    ): Unit

    fun ffi_solsabex_core_rust_future_free_rust_buffer(`handle`: Long,
    ): Unit

    fun ffi_solsabex_core_rust_future_complete_rust_buffer(`handle`: Long,uniffi_out_err: UniffiRustCallStatus, 
    ): RustBuffer.ByValue

    /**
     * complete_void returns Unit but can still report an error through the status.
     */
    fun ffi_solsabex_core_rust_future_poll_void(`handle`: Long,`callback`: UniffiRustFutureContinuationCallback,`callbackData`: Long,
    ): Unit

    fun ffi_solsabex_core_rust_future_cancel_void(`handle`: Long,
    ): Unit

    fun ffi_solsabex_core_rust_future_free_void(`handle`: Long,
    ): Unit

    fun ffi_solsabex_core_rust_future_complete_void(`handle`: Long,uniffi_out_err: UniffiRustCallStatus, 
    ): Unit

    /**
     * Each checksum call takes no arguments and returns a Short that uniffiCheckApiChecksums
     * compares against its own expected value, so a symbol whose signature changed is caught at
     * load time and not at its first call.
     */
    fun uniffi_solsabex_core_checksum_method_smartbookengine_add_highlight(
    ): Short

    fun uniffi_solsabex_core_checksum_method_smartbookengine_build_tts_queue(
    ): Short

    fun uniffi_solsabex_core_checksum_method_smartbookengine_build_tts_queue_with_mode(
    ): Short

    fun uniffi_solsabex_core_checksum_method_smartbookengine_count_offline_dictionary_entries(
    ): Short

    fun uniffi_solsabex_core_checksum_method_smartbookengine_delete_book(
    ): Short

    fun uniffi_solsabex_core_checksum_method_smartbookengine_delete_word_card(
    ): Short

    fun uniffi_solsabex_core_checksum_method_smartbookengine_explain_in_context(
    ): Short

    fun uniffi_solsabex_core_checksum_method_smartbookengine_export_book_sb_json(
    ): Short

    fun uniffi_solsabex_core_checksum_method_smartbookengine_export_word_cards(
    ): Short

    fun uniffi_solsabex_core_checksum_method_smartbookengine_get_book_cover(
    ): Short

    fun uniffi_solsabex_core_checksum_method_smartbookengine_get_book_media(
    ): Short

    fun uniffi_solsabex_core_checksum_method_smartbookengine_get_global_reading_stats(
    ): Short

    fun uniffi_solsabex_core_checksum_method_smartbookengine_get_reader_settings(
    ): Short

    fun uniffi_solsabex_core_checksum_method_smartbookengine_get_reading_stats(
    ): Short

    fun uniffi_solsabex_core_checksum_method_smartbookengine_import_book_bytes(
    ): Short

    fun uniffi_solsabex_core_checksum_method_smartbookengine_import_offline_dictionary_bytes(
    ): Short

    fun uniffi_solsabex_core_checksum_method_smartbookengine_list_all_highlights(
    ): Short

    fun uniffi_solsabex_core_checksum_method_smartbookengine_list_all_reading_stats(
    ): Short

    fun uniffi_solsabex_core_checksum_method_smartbookengine_list_books(
    ): Short

    fun uniffi_solsabex_core_checksum_method_smartbookengine_list_due_review_cards(
    ): Short

    fun uniffi_solsabex_core_checksum_method_smartbookengine_list_toc(
    ): Short

    fun uniffi_solsabex_core_checksum_method_smartbookengine_list_word_cards(
    ): Short

    fun uniffi_solsabex_core_checksum_method_smartbookengine_list_word_statuses(
    ): Short

    fun uniffi_solsabex_core_checksum_method_smartbookengine_mark_word_status(
    ): Short

    fun uniffi_solsabex_core_checksum_method_smartbookengine_open_chapter(
    ): Short

    fun uniffi_solsabex_core_checksum_method_smartbookengine_provider_status(
    ): Short

    fun uniffi_solsabex_core_checksum_method_smartbookengine_record_card_review(
    ): Short

    fun uniffi_solsabex_core_checksum_method_smartbookengine_remove_highlight(
    ): Short

    fun uniffi_solsabex_core_checksum_method_smartbookengine_save_progress(
    ): Short

    fun uniffi_solsabex_core_checksum_method_smartbookengine_save_reader_settings(
    ): Short

    fun uniffi_solsabex_core_checksum_method_smartbookengine_save_word_card(
    ): Short

    fun uniffi_solsabex_core_checksum_method_smartbookengine_search_all_books(
    ): Short

    fun uniffi_solsabex_core_checksum_method_smartbookengine_search_in_book(
    ): Short

    fun uniffi_solsabex_core_checksum_method_smartbookengine_top_unknown_words(
    ): Short

    fun uniffi_solsabex_core_checksum_method_smartbookengine_translate_text(
    ): Short

    fun uniffi_solsabex_core_checksum_method_smartbookengine_translate_text_with_provider(
    ): Short

    fun uniffi_solsabex_core_checksum_method_smartbookengine_update_book_settings(
    ): Short

    fun uniffi_solsabex_core_checksum_method_smartbookengine_update_paragraph_translation(
    ): Short

    fun uniffi_solsabex_core_checksum_method_smartbookengine_update_word_card(
    ): Short

    /**
     * The two constructors have their own checksums, separate from the methods.
     */
    fun uniffi_solsabex_core_checksum_constructor_smartbookengine_open(
    ): Short

    fun uniffi_solsabex_core_checksum_constructor_smartbookengine_open_with_base_url(
    ): Short

    /**
     * The version of the call contract the loaded library follows; it is the first thing checked
     * when INSTANCE is built.
     */
    fun ffi_solsabex_core_uniffi_contract_version(
    ): Int

}
