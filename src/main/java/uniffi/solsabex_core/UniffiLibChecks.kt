/*
 * Finds the native library and checks, once at load time, that it speaks the same call contract
 * and exposes the same functions as these bindings. The contract version and the per-function
 * checksums are this project's own values; the native core returns the same ones.
 */
package uniffi.solsabex_core

// The system property uniffi.component.<name>.libraryOverride names another library to load.
internal fun findLibraryName(componentName: String): String {
    // The key is built from componentName, so each component has its own override.
    // System.getProperty returns null when the key is unset, and only then does the fixed name
    // below apply.
    val libOverride = System.getProperty("uniffi.component.$componentName.libraryOverride")
    if (libOverride != null) {
        return libOverride
    }
    // Without an override, the name is fixed and does not depend on componentName.
    return "solsabex_core"
}

/**
 * This compares the contract version these bindings were generated for with the one the loaded
 * native library reports. It makes one native call on lib, so the library must already be loaded.
 */
internal fun uniffiCheckContractApiVersion(lib: UniffiLib) {
    // Get the bindings contract version from our ComponentInterface
    val bindings_contract_version = 26
    // Get the scaffolding contract version by calling the into the dylib
    val scaffolding_contract_version = lib.ffi_solsabex_core_uniffi_contract_version()
    // Any difference, higher or lower, throws. Only a native value of exactly 26 lets this
    // function return.
    if (bindings_contract_version != scaffolding_contract_version) {
        throw RuntimeException("UniFFI contract version mismatch: try cleaning and rebuilding your project")
    }
}

/**
 * Each check calls one native checksum function and compares its Short result with the value these
 * bindings expect for that constructor or method. The checks run in order and the first mismatch
 * throws, so the functions after it are not compared at all.
 */
@Suppress("UNUSED_PARAMETER")
internal fun uniffiCheckApiChecksums(lib: UniffiLib) {
    // The literal goes through toShort because the comparison is between Shorts. Values up to
    // 32767, such as 2195, keep their number.
    if (lib.uniffi_solsabex_core_checksum_constructor_smartbookengine_open() != 2195.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 19778 is also below 32767, so the Short compared here is 19778 itself.
    if (lib.uniffi_solsabex_core_checksum_constructor_smartbookengine_open_with_base_url() != 19778.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // Literals above 32767 wrap around. 47793.toShort() is 47793 − 65536 = −17743, which is the
    // value the native side must return for this check to pass.
    if (lib.uniffi_solsabex_core_checksum_method_smartbookengine_add_highlight() != 47793.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_solsabex_core_checksum_method_smartbookengine_build_tts_queue() != 23259.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_solsabex_core_checksum_method_smartbookengine_build_tts_queue_with_mode() != 10344.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_solsabex_core_checksum_method_smartbookengine_count_offline_dictionary_entries() != 42823.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 61615 wraps the same way, to 61615 − 65536 = −3921.
    if (lib.uniffi_solsabex_core_checksum_method_smartbookengine_delete_book() != 61615.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_solsabex_core_checksum_method_smartbookengine_delete_word_card() != 33475.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_solsabex_core_checksum_method_smartbookengine_explain_in_context() != 41920.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_solsabex_core_checksum_method_smartbookengine_export_book_sb_json() != 29125.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_solsabex_core_checksum_method_smartbookengine_export_word_cards() != 28791.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_solsabex_core_checksum_method_smartbookengine_get_book_cover() != 63450.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_solsabex_core_checksum_method_smartbookengine_get_book_media() != 2923.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_solsabex_core_checksum_method_smartbookengine_get_global_reading_stats() != 59535.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_solsabex_core_checksum_method_smartbookengine_get_reader_settings() != 5179.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_solsabex_core_checksum_method_smartbookengine_get_reading_stats() != 16621.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // Each expected value belongs to one native function name. A checksum that differs from this
    // constant stops loading here, so both sides must be built from the same interface definition.
    if (lib.uniffi_solsabex_core_checksum_method_smartbookengine_import_book_bytes() != 21750.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_solsabex_core_checksum_method_smartbookengine_import_offline_dictionary_bytes() != 55784.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_solsabex_core_checksum_method_smartbookengine_list_all_highlights() != 63409.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_solsabex_core_checksum_method_smartbookengine_list_all_reading_stats() != 22805.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 36192 wraps to 36192 − 65536 = −29344 as a Short.
    if (lib.uniffi_solsabex_core_checksum_method_smartbookengine_list_books() != 36192.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_solsabex_core_checksum_method_smartbookengine_list_due_review_cards() != 15291.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_solsabex_core_checksum_method_smartbookengine_list_toc() != 28753.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_solsabex_core_checksum_method_smartbookengine_list_word_cards() != 38036.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_solsabex_core_checksum_method_smartbookengine_list_word_statuses() != 56731.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_solsabex_core_checksum_method_smartbookengine_mark_word_status() != 61132.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // open_chapter is a method with its own value. It shares nothing with the open and
    // open_with_base_url constructors checked at the top.
    if (lib.uniffi_solsabex_core_checksum_method_smartbookengine_open_chapter() != 33478.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_solsabex_core_checksum_method_smartbookengine_provider_status() != 12682.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_solsabex_core_checksum_method_smartbookengine_record_card_review() != 50954.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_solsabex_core_checksum_method_smartbookengine_remove_highlight() != 57928.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_solsabex_core_checksum_method_smartbookengine_save_progress() != 36450.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_solsabex_core_checksum_method_smartbookengine_save_reader_settings() != 45141.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_solsabex_core_checksum_method_smartbookengine_save_word_card() != 32680.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // Only the functions listed here are verified. A native function with no check in this list is
    // never compared at load time.
    if (lib.uniffi_solsabex_core_checksum_method_smartbookengine_search_all_books() != 10524.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_solsabex_core_checksum_method_smartbookengine_search_in_book() != 58471.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_solsabex_core_checksum_method_smartbookengine_top_unknown_words() != 8768.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_solsabex_core_checksum_method_smartbookengine_translate_text() != 59222.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // translate_text_with_provider has its own checksum, separate from translate_text just above,
    // and both must match.
    if (lib.uniffi_solsabex_core_checksum_method_smartbookengine_translate_text_with_provider() != 48647.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // 4017 is below 32767, so it is compared unchanged.
    if (lib.uniffi_solsabex_core_checksum_method_smartbookengine_update_book_settings() != 4017.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_solsabex_core_checksum_method_smartbookengine_update_paragraph_translation() != 36435.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // This is the last check. Reaching the end without a throw returns Unit and means every listed
    // function matched.
    if (lib.uniffi_solsabex_core_checksum_method_smartbookengine_update_word_card() != 25820.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
}
