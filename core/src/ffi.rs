//! The C symbols the Kotlin bindings call through JNA: RustBuffer management, the engine handle
//! (an `Arc<Engine>` as a raw pointer; every method consumes the clone it is given), the 39
//! methods, the checksums and the contract version.

use crate::model::*;
use crate::{CoreError, Engine, Res};
use std::panic::{catch_unwind, AssertUnwindSafe};
use std::sync::Arc;

/// A byte buffer owned by this library (always a `Vec<u8>` split into its parts). Dropping it
/// frees it, so every argument buffer is released when the export returns.
#[repr(C)]
pub struct RustBuffer {
    capacity: u64,
    len: u64,
    data: *mut u8,
}

impl RustBuffer {
    fn from_vec(v: Vec<u8>) -> Self {
        let mut v = std::mem::ManuallyDrop::new(v);
        RustBuffer { capacity: v.capacity() as u64, len: v.len() as u64, data: v.as_mut_ptr() }
    }

    fn empty() -> Self {
        RustBuffer { capacity: 0, len: 0, data: std::ptr::null_mut() }
    }

    fn into_vec(mut self) -> Vec<u8> {
        let data = std::mem::replace(&mut self.data, std::ptr::null_mut());
        if data.is_null() {
            Vec::new()
        } else {
            unsafe { Vec::from_raw_parts(data, self.len as usize, self.capacity as usize) }
        }
    }
}

impl Drop for RustBuffer {
    fn drop(&mut self) {
        if !self.data.is_null() {
            unsafe { drop(Vec::from_raw_parts(self.data, self.len as usize, self.capacity as usize)) };
        }
    }
}

#[repr(C)]
pub struct ForeignBytes {
    len: i32,
    data: *const u8,
}

#[repr(C)]
pub struct RustCallStatus {
    code: i8,
    error_buf: RustBuffer,
}

/// The value returned alongside a non-zero status.
trait Zero {
    fn zero() -> Self;
}

impl Zero for () {
    fn zero() {}
}

impl Zero for i32 {
    fn zero() -> Self {
        0
    }
}

impl Zero for i64 {
    fn zero() -> Self {
        0
    }
}

impl Zero for RustBuffer {
    fn zero() -> Self {
        RustBuffer::empty()
    }
}

impl Zero for *const Engine {
    fn zero() -> Self {
        std::ptr::null()
    }
}

fn set_status(st: *mut RustCallStatus, code: i8, detail: Vec<u8>) {
    if let Some(st) = unsafe { st.as_mut() } {
        st.code = code;
        unsafe { std::ptr::write(&mut st.error_buf, RustBuffer::from_vec(detail)) };
    }
}

/// Runs one export: errors become status 1 with a serialized FfiError, panics status 2.
fn call<T: Zero>(st: *mut RustCallStatus, f: impl FnOnce() -> Res<T>) -> T {
    match catch_unwind(AssertUnwindSafe(f)) {
        Ok(Ok(v)) => v,
        Ok(Err(e)) => {
            let (tag, detail) = match e {
                CoreError::InvalidInput(d) => (1, d),
                CoreError::InvalidFormat(d) => (2, d),
                CoreError::NotFound(d) => (3, d),
                CoreError::Storage(d) => (4, d),
                CoreError::TranslationUnavailable(d) => (5, d),
                CoreError::Internal(d) => (6, d),
            };
            let mut buf = Vec::new();
            (tag as i32).put(&mut buf);
            detail.put(&mut buf);
            set_status(st, 1, buf);
            T::zero()
        }
        Err(p) => {
            let msg = p
                .downcast_ref::<&str>()
                .map(|s| s.to_string())
                .or_else(|| p.downcast_ref::<String>().cloned())
                .unwrap_or_else(|| "Rust panic".into());
            set_status(st, 2, msg.into_bytes());
            T::zero()
        }
    }
}

/// Takes over the handle Kotlin passes to a method (it cloned it first).
fn engine(ptr: *const Engine) -> Res<Arc<Engine>> {
    if ptr.is_null() {
        return Err(CoreError::Internal("null engine handle".into()));
    }
    Ok(unsafe { Arc::from_raw(ptr) })
}

/// A top-level String argument: raw UTF-8 without a length prefix.
fn s(rb: RustBuffer) -> Res<String> {
    String::from_utf8(rb.into_vec()).map_err(|_| CoreError::InvalidInput("argument is not UTF-8".into()))
}

/// Any other argument serialized in a buffer (Option, ByteArray, enum, record, sequence).
fn arg<T>(rb: RustBuffer, f: impl FnOnce(&mut Reader) -> Res<T>) -> Res<T> {
    let v = rb.into_vec();
    let mut r = Reader::new(&v);
    let out = f(&mut r)?;
    r.finish()?;
    Ok(out)
}

fn os(rb: RustBuffer) -> Res<Option<String>> {
    arg(rb, |r| r.opt(Reader::string))
}

fn out<T: Wire>(v: T) -> RustBuffer {
    RustBuffer::from_vec(to_wire(&v))
}

fn out_str(v: String) -> RustBuffer {
    RustBuffer::from_vec(v.into_bytes())
}

// ---- RustBuffer management ----

#[no_mangle]
pub extern "C" fn ffi_solsabex_core_rustbuffer_alloc(size: u64, st: *mut RustCallStatus) -> RustBuffer {
    call(st, || Ok(RustBuffer::from_vec(vec![0u8; size as usize])))
}

#[no_mangle]
pub extern "C" fn ffi_solsabex_core_rustbuffer_from_bytes(bytes: ForeignBytes, st: *mut RustCallStatus) -> RustBuffer {
    call(st, || {
        let v = if bytes.data.is_null() || bytes.len <= 0 {
            Vec::new()
        } else {
            unsafe { std::slice::from_raw_parts(bytes.data, bytes.len as usize) }.to_vec()
        };
        Ok(RustBuffer::from_vec(v))
    })
}

#[no_mangle]
pub extern "C" fn ffi_solsabex_core_rustbuffer_free(buf: RustBuffer, st: *mut RustCallStatus) {
    call(st, || {
        drop(buf);
        Ok(())
    })
}

#[no_mangle]
pub extern "C" fn ffi_solsabex_core_rustbuffer_reserve(
    buf: RustBuffer,
    additional: u64,
    st: *mut RustCallStatus,
) -> RustBuffer {
    call(st, || {
        let mut v = buf.into_vec();
        v.reserve(additional as usize);
        Ok(RustBuffer::from_vec(v))
    })
}

// ---- engine lifecycle ----

#[no_mangle]
pub extern "C" fn uniffi_solsabex_core_fn_clone_smartbookengine(
    ptr: *const Engine,
    st: *mut RustCallStatus,
) -> *const Engine {
    call(st, || {
        if !ptr.is_null() {
            unsafe { Arc::increment_strong_count(ptr) };
        }
        Ok(ptr)
    })
}

#[no_mangle]
pub extern "C" fn uniffi_solsabex_core_fn_free_smartbookengine(ptr: *const Engine, st: *mut RustCallStatus) {
    call(st, || {
        if !ptr.is_null() {
            drop(unsafe { Arc::from_raw(ptr) });
        }
        Ok(())
    })
}

fn open(db_path: RustBuffer, byok: RustBuffer, base_url: Option<RustBuffer>) -> Res<*const Engine> {
    let path = s(db_path)?;
    let configs = arg(byok, |r| r.seq(ByokConfig::read))?;
    let base_url = match base_url {
        Some(b) => os(b)?,
        None => None,
    };
    Ok(Arc::into_raw(Arc::new(Engine::open(&path, configs, base_url)?)))
}

#[no_mangle]
pub extern "C" fn uniffi_solsabex_core_fn_constructor_smartbookengine_open(
    db_path: RustBuffer,
    byok_configs: RustBuffer,
    st: *mut RustCallStatus,
) -> *const Engine {
    call(st, || open(db_path, byok_configs, None))
}

#[no_mangle]
pub extern "C" fn uniffi_solsabex_core_fn_constructor_smartbookengine_open_with_base_url(
    db_path: RustBuffer,
    byok_configs: RustBuffer,
    translate_base_url: RustBuffer,
    st: *mut RustCallStatus,
) -> *const Engine {
    call(st, || open(db_path, byok_configs, Some(translate_base_url)))
}

// ---- methods ----

/// Declares one method export: `name(e, args) -> ret { body }`; the body sees the engine as `e`.
macro_rules! method {
    ($name:ident($e:ident $(, $a:ident: $t:ty)*) -> $ret:ty $body:block) => {
        #[no_mangle]
        pub extern "C" fn $name(ptr: *const Engine, $($a: $t,)* st: *mut RustCallStatus) -> $ret {
            call(st, || {
                let $e = engine(ptr)?;
                $body
            })
        }
    };
}

method!(uniffi_solsabex_core_fn_method_smartbookengine_add_highlight(
    e, book_id: i64, chapter_path: RustBuffer, paragraph_index: i32, start_byte: i32, end_byte: i32,
    color_hex: RustBuffer, note: RustBuffer
) -> i64 {
    let (path, color) = (s(chapter_path)?, s(color_hex)?);
    e.add_highlight(book_id, &path, paragraph_index as u32, start_byte as u32, end_byte as u32, &color, os(note)?)
});

method!(uniffi_solsabex_core_fn_method_smartbookengine_build_tts_queue(
    e, book_id: i64, chapter_path: RustBuffer, start_paragraph: i32
) -> RustBuffer {
    let mode = e.get_reader_settings()?.narrator_mode;
    e.build_tts_queue(book_id, &s(chapter_path)?, start_paragraph as u32, mode).map(out)
});

method!(uniffi_solsabex_core_fn_method_smartbookengine_build_tts_queue_with_mode(
    e, book_id: i64, chapter_path: RustBuffer, start_paragraph: i32, mode: RustBuffer
) -> RustBuffer {
    let path = s(chapter_path)?;
    e.build_tts_queue(book_id, &path, start_paragraph as u32, arg(mode, NarratorMode::read)?).map(out)
});

method!(uniffi_solsabex_core_fn_method_smartbookengine_count_offline_dictionary_entries(
    e, source_lang: RustBuffer, target_lang: RustBuffer
) -> i64 {
    e.count_dictionary_entries(os(source_lang)?, os(target_lang)?).map(|n| n as i64)
});

method!(uniffi_solsabex_core_fn_method_smartbookengine_delete_book(e, book_id: i64) -> () {
    e.delete_book(book_id)
});

method!(uniffi_solsabex_core_fn_method_smartbookengine_delete_word_card(e, card_id: i64) -> () {
    e.delete_word_card(card_id)
});

method!(uniffi_solsabex_core_fn_method_smartbookengine_explain_in_context(
    e, text: RustBuffer, source_lang: RustBuffer, target_lang: RustBuffer, context_sentence: RustBuffer,
    mode: RustBuffer
) -> RustBuffer {
    let (text, src, tgt) = (s(text)?, s(source_lang)?, s(target_lang)?);
    e.explain_in_context(&text, &src, &tgt, os(context_sentence)?, arg(mode, ExplainMode::read)?).map(out_str)
});

method!(uniffi_solsabex_core_fn_method_smartbookengine_export_book_sb_json(e, book_id: i64) -> RustBuffer {
    e.export_book_sb_json(book_id).map(out_str)
});

method!(uniffi_solsabex_core_fn_method_smartbookengine_export_word_cards(
    e, source_lang: RustBuffer, format: RustBuffer
) -> RustBuffer {
    e.export_word_cards(os(source_lang)?, arg(format, CardExportFormat::read)?).map(out_str)
});

method!(uniffi_solsabex_core_fn_method_smartbookengine_get_book_cover(e, book_id: i64) -> RustBuffer {
    e.get_book_cover(book_id).map(|c| out(c.map(Bytes)))
});

method!(uniffi_solsabex_core_fn_method_smartbookengine_get_book_media(
    e, book_id: i64, media_id: RustBuffer
) -> RustBuffer {
    e.get_book_media(book_id, &s(media_id)?).map(out)
});

method!(uniffi_solsabex_core_fn_method_smartbookengine_get_global_reading_stats(e) -> RustBuffer {
    e.get_global_reading_stats().map(out)
});

method!(uniffi_solsabex_core_fn_method_smartbookengine_get_reader_settings(e) -> RustBuffer {
    e.get_reader_settings().map(out)
});

method!(uniffi_solsabex_core_fn_method_smartbookengine_get_reading_stats(e, book_id: i64) -> RustBuffer {
    e.get_reading_stats(book_id).map(out)
});

method!(uniffi_solsabex_core_fn_method_smartbookengine_import_book_bytes(
    e, filename: RustBuffer, bytes: RustBuffer, default_source_lang: RustBuffer, target_lang: RustBuffer
) -> RustBuffer {
    let (name, data) = (s(filename)?, arg(bytes, |r| r.bytes())?);
    e.import_book_bytes(&name, &data, &s(default_source_lang)?, &s(target_lang)?).map(out)
});

method!(uniffi_solsabex_core_fn_method_smartbookengine_import_offline_dictionary_bytes(
    e, filename: RustBuffer, bytes: RustBuffer, source_lang: RustBuffer, target_lang: RustBuffer
) -> i32 {
    let (name, data) = (s(filename)?, arg(bytes, |r| r.bytes())?);
    e.import_dictionary_bytes(&name, &data, &s(source_lang)?, &s(target_lang)?).map(|n| n as i32)
});

method!(uniffi_solsabex_core_fn_method_smartbookengine_list_all_highlights(e, book_id: i64) -> RustBuffer {
    e.list_all_highlights(book_id).map(out)
});

method!(uniffi_solsabex_core_fn_method_smartbookengine_list_all_reading_stats(e) -> RustBuffer {
    e.list_all_reading_stats().map(out)
});

method!(uniffi_solsabex_core_fn_method_smartbookengine_list_books(e) -> RustBuffer {
    e.list_books().map(out)
});

method!(uniffi_solsabex_core_fn_method_smartbookengine_list_due_review_cards(
    e, source_lang: RustBuffer, limit: i32
) -> RustBuffer {
    e.list_due_review_cards(os(source_lang)?, limit as u32).map(out)
});

method!(uniffi_solsabex_core_fn_method_smartbookengine_list_toc(e, book_id: i64) -> RustBuffer {
    e.list_toc(book_id).map(out)
});

method!(uniffi_solsabex_core_fn_method_smartbookengine_list_word_cards(
    e, source_lang: RustBuffer, limit: i32
) -> RustBuffer {
    e.list_word_cards(os(source_lang)?, limit as u32).map(out)
});

method!(uniffi_solsabex_core_fn_method_smartbookengine_list_word_statuses(e, source_lang: RustBuffer) -> RustBuffer {
    e.list_word_statuses(&s(source_lang)?).map(out)
});

method!(uniffi_solsabex_core_fn_method_smartbookengine_mark_word_status(
    e, word: RustBuffer, source_lang: RustBuffer, status: RustBuffer
) -> () {
    let (word, src) = (s(word)?, s(source_lang)?);
    e.mark_word_status(&word, &src, arg(status, WordStatus::read)?)
});

method!(uniffi_solsabex_core_fn_method_smartbookengine_open_chapter(
    e, book_id: i64, chapter_path: RustBuffer
) -> RustBuffer {
    e.open_chapter(book_id, os(chapter_path)?).map(out)
});

method!(uniffi_solsabex_core_fn_method_smartbookengine_provider_status(e) -> RustBuffer {
    Ok(out(e.provider_status()))
});

method!(uniffi_solsabex_core_fn_method_smartbookengine_record_card_review(
    e, card_id: i64, remembered: i8
) -> RustBuffer {
    e.record_card_review(card_id, remembered != 0).map(out)
});

method!(uniffi_solsabex_core_fn_method_smartbookengine_remove_highlight(e, emphasis_id: i64) -> () {
    e.remove_highlight(emphasis_id)
});

method!(uniffi_solsabex_core_fn_method_smartbookengine_save_progress(
    e, book_id: i64, chapter_path: RustBuffer, paragraph_index: i32, scroll_offset_px: i32, delta_seconds: i64,
    words_read: i32, finished: i8
) -> RustBuffer {
    let path = s(chapter_path)?;
    let (index, words) = (paragraph_index as u32, words_read as u32);
    e.save_progress(book_id, &path, index, scroll_offset_px, delta_seconds as u64, words, finished != 0).map(out)
});

method!(uniffi_solsabex_core_fn_method_smartbookengine_save_reader_settings(e, settings: RustBuffer) -> () {
    e.save_reader_settings(&arg(settings, ReaderSettings::read)?)
});

method!(uniffi_solsabex_core_fn_method_smartbookengine_save_word_card(
    e, word: RustBuffer, translation: RustBuffer, transcription: RustBuffer, context_sentence: RustBuffer,
    source_lang: RustBuffer, target_lang: RustBuffer, book_id: RustBuffer
) -> RustBuffer {
    let (word, translation) = (s(word)?, s(translation)?);
    let (transcription, context) = (os(transcription)?, os(context_sentence)?);
    let (src, tgt, book) = (s(source_lang)?, s(target_lang)?, arg(book_id, |r| r.opt(Reader::i64))?);
    e.save_word_card(&word, &translation, transcription, context, &src, &tgt, book).map(out)
});

method!(uniffi_solsabex_core_fn_method_smartbookengine_search_all_books(
    e, query: RustBuffer, limit: i32
) -> RustBuffer {
    e.search_all_books(&s(query)?, limit as u32).map(out)
});

method!(uniffi_solsabex_core_fn_method_smartbookengine_search_in_book(
    e, book_id: i64, query: RustBuffer, limit: i32
) -> RustBuffer {
    e.search_in_book(book_id, &s(query)?, limit as u32).map(out)
});

method!(uniffi_solsabex_core_fn_method_smartbookengine_top_unknown_words(e, book_id: i64, limit: i32) -> RustBuffer {
    e.top_unknown_words(book_id, limit as u32).map(out)
});

method!(uniffi_solsabex_core_fn_method_smartbookengine_translate_text(
    e, text: RustBuffer, source_lang: RustBuffer, target_lang: RustBuffer, context_sentence: RustBuffer,
    book_id: RustBuffer, is_single_word: i8
) -> RustBuffer {
    let (text, src, tgt, context) = (s(text)?, s(source_lang)?, s(target_lang)?, os(context_sentence)?);
    let book = arg(book_id, |r| r.opt(Reader::i64))?;
    e.translate_text(&text, &src, &tgt, context, book, is_single_word != 0, None).map(out)
});

method!(uniffi_solsabex_core_fn_method_smartbookengine_translate_text_with_provider(
    e, text: RustBuffer, source_lang: RustBuffer, target_lang: RustBuffer, context_sentence: RustBuffer,
    book_id: RustBuffer, is_single_word: i8, provider_id: RustBuffer
) -> RustBuffer {
    let (text, src, tgt, context) = (s(text)?, s(source_lang)?, s(target_lang)?, os(context_sentence)?);
    let (book, provider) = (arg(book_id, |r| r.opt(Reader::i64))?, os(provider_id)?);
    e.translate_text(&text, &src, &tgt, context, book, is_single_word != 0, provider).map(out)
});

method!(uniffi_solsabex_core_fn_method_smartbookengine_update_book_settings(
    e, book_id: i64, title: RustBuffer, source_lang: RustBuffer, target_lang: RustBuffer, is_parallel: i8
) -> RustBuffer {
    let (title, src, tgt) = (s(title)?, s(source_lang)?, s(target_lang)?);
    e.update_book_settings(book_id, &title, &src, &tgt, is_parallel != 0).map(out)
});

method!(uniffi_solsabex_core_fn_method_smartbookengine_update_paragraph_translation(
    e, book_id: i64, chapter_path: RustBuffer, paragraph_index: i32, translation: RustBuffer
) -> () {
    let path = s(chapter_path)?;
    e.update_paragraph_translation(book_id, &path, paragraph_index as u32, os(translation)?)
});

method!(uniffi_solsabex_core_fn_method_smartbookengine_update_word_card(
    e, card_id: i64, translation: RustBuffer, transcription: RustBuffer, context_sentence: RustBuffer
) -> RustBuffer {
    let translation = s(translation)?;
    e.update_word_card(card_id, &translation, os(transcription)?, os(context_sentence)?).map(out)
});

// ---- load-time checks ----

#[no_mangle]
pub extern "C" fn ffi_solsabex_core_uniffi_contract_version() -> u32 {
    26
}

/// The API checksums the Kotlin `uniffiCheckApiChecksums` compares against (a fixed table shared
/// by both sides).
macro_rules! checksums {
    ($($name:ident = $v:expr;)*) => {
        $(#[no_mangle]
        pub extern "C" fn $name() -> u16 {
            $v
        })*
    };
}

checksums! {
    uniffi_solsabex_core_checksum_constructor_smartbookengine_open = 2195;
    uniffi_solsabex_core_checksum_constructor_smartbookengine_open_with_base_url = 19778;
    uniffi_solsabex_core_checksum_method_smartbookengine_add_highlight = 47793;
    uniffi_solsabex_core_checksum_method_smartbookengine_build_tts_queue = 23259;
    uniffi_solsabex_core_checksum_method_smartbookengine_build_tts_queue_with_mode = 10344;
    uniffi_solsabex_core_checksum_method_smartbookengine_count_offline_dictionary_entries = 42823;
    uniffi_solsabex_core_checksum_method_smartbookengine_delete_book = 61615;
    uniffi_solsabex_core_checksum_method_smartbookengine_delete_word_card = 33475;
    uniffi_solsabex_core_checksum_method_smartbookengine_explain_in_context = 41920;
    uniffi_solsabex_core_checksum_method_smartbookengine_export_book_sb_json = 29125;
    uniffi_solsabex_core_checksum_method_smartbookengine_export_word_cards = 28791;
    uniffi_solsabex_core_checksum_method_smartbookengine_get_book_cover = 63450;
    uniffi_solsabex_core_checksum_method_smartbookengine_get_book_media = 2923;
    uniffi_solsabex_core_checksum_method_smartbookengine_get_global_reading_stats = 59535;
    uniffi_solsabex_core_checksum_method_smartbookengine_get_reader_settings = 5179;
    uniffi_solsabex_core_checksum_method_smartbookengine_get_reading_stats = 16621;
    uniffi_solsabex_core_checksum_method_smartbookengine_import_book_bytes = 21750;
    uniffi_solsabex_core_checksum_method_smartbookengine_import_offline_dictionary_bytes = 55784;
    uniffi_solsabex_core_checksum_method_smartbookengine_list_all_highlights = 63409;
    uniffi_solsabex_core_checksum_method_smartbookengine_list_all_reading_stats = 22805;
    uniffi_solsabex_core_checksum_method_smartbookengine_list_books = 36192;
    uniffi_solsabex_core_checksum_method_smartbookengine_list_due_review_cards = 15291;
    uniffi_solsabex_core_checksum_method_smartbookengine_list_toc = 28753;
    uniffi_solsabex_core_checksum_method_smartbookengine_list_word_cards = 38036;
    uniffi_solsabex_core_checksum_method_smartbookengine_list_word_statuses = 56731;
    uniffi_solsabex_core_checksum_method_smartbookengine_mark_word_status = 61132;
    uniffi_solsabex_core_checksum_method_smartbookengine_open_chapter = 33478;
    uniffi_solsabex_core_checksum_method_smartbookengine_provider_status = 12682;
    uniffi_solsabex_core_checksum_method_smartbookengine_record_card_review = 50954;
    uniffi_solsabex_core_checksum_method_smartbookengine_remove_highlight = 57928;
    uniffi_solsabex_core_checksum_method_smartbookengine_save_progress = 36450;
    uniffi_solsabex_core_checksum_method_smartbookengine_save_reader_settings = 45141;
    uniffi_solsabex_core_checksum_method_smartbookengine_save_word_card = 32680;
    uniffi_solsabex_core_checksum_method_smartbookengine_search_all_books = 10524;
    uniffi_solsabex_core_checksum_method_smartbookengine_search_in_book = 58471;
    uniffi_solsabex_core_checksum_method_smartbookengine_top_unknown_words = 8768;
    uniffi_solsabex_core_checksum_method_smartbookengine_translate_text = 59222;
    uniffi_solsabex_core_checksum_method_smartbookengine_translate_text_with_provider = 48647;
    uniffi_solsabex_core_checksum_method_smartbookengine_update_book_settings = 4017;
    uniffi_solsabex_core_checksum_method_smartbookengine_update_paragraph_translation = 36435;
    uniffi_solsabex_core_checksum_method_smartbookengine_update_word_card = 25820;
}
