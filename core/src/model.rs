//! The records and enums of the bindings and their big-endian wire encoding, field by field in
//! the order of the Kotlin FfiConverterType*.read() functions.

use crate::{CoreError, Res};

pub trait Wire {
    fn put(&self, out: &mut Vec<u8>);
}

macro_rules! wire_num {
    ($($t:ty),*) => {
        $(impl Wire for $t {
            fn put(&self, out: &mut Vec<u8>) {
                out.extend_from_slice(&self.to_be_bytes());
            }
        })*
    };
}
wire_num!(i32, u32, i64, u64, f32);

impl Wire for bool {
    fn put(&self, out: &mut Vec<u8>) {
        out.push(*self as u8);
    }
}

impl Wire for String {
    fn put(&self, out: &mut Vec<u8>) {
        (self.len() as i32).put(out);
        out.extend_from_slice(self.as_bytes());
    }
}

impl<T: Wire> Wire for Option<T> {
    fn put(&self, out: &mut Vec<u8>) {
        match self {
            None => out.push(0),
            Some(v) => {
                out.push(1);
                v.put(out);
            }
        }
    }
}

impl<T: Wire> Wire for Vec<T> {
    fn put(&self, out: &mut Vec<u8>) {
        (self.len() as i32).put(out);
        self.iter().for_each(|v| v.put(out));
    }
}

/// A byte array (`i32 len` + bytes), distinct from a sequence.
#[derive(Debug, Clone)]
pub struct Bytes(pub Vec<u8>);

impl Wire for Bytes {
    fn put(&self, out: &mut Vec<u8>) {
        (self.0.len() as i32).put(out);
        out.extend_from_slice(&self.0);
    }
}

pub fn to_wire<T: Wire>(v: &T) -> Vec<u8> {
    let mut out = Vec::new();
    v.put(&mut out);
    out
}

/// Reads the serialized arguments that Kotlin lowers.
pub struct Reader<'a> {
    buf: &'a [u8],
    pos: usize,
}

fn malformed() -> CoreError {
    CoreError::InvalidInput("malformed argument buffer".into())
}

impl<'a> Reader<'a> {
    pub fn new(buf: &'a [u8]) -> Self {
        Reader { buf, pos: 0 }
    }

    fn take(&mut self, n: usize) -> Res<&'a [u8]> {
        let end = self.pos.checked_add(n).filter(|&e| e <= self.buf.len()).ok_or_else(malformed)?;
        let s = &self.buf[self.pos..end];
        self.pos = end;
        Ok(s)
    }

    pub fn i8(&mut self) -> Res<i8> {
        Ok(self.take(1)?[0] as i8)
    }

    pub fn i32(&mut self) -> Res<i32> {
        Ok(i32::from_be_bytes(self.take(4)?.try_into().unwrap()))
    }

    pub fn i64(&mut self) -> Res<i64> {
        Ok(i64::from_be_bytes(self.take(8)?.try_into().unwrap()))
    }

    pub fn f32(&mut self) -> Res<f32> {
        Ok(f32::from_be_bytes(self.take(4)?.try_into().unwrap()))
    }

    pub fn bool(&mut self) -> Res<bool> {
        Ok(self.i8()? != 0)
    }

    pub fn bytes(&mut self) -> Res<Vec<u8>> {
        let n = usize::try_from(self.i32()?).map_err(|_| malformed())?;
        Ok(self.take(n)?.to_vec())
    }

    pub fn string(&mut self) -> Res<String> {
        String::from_utf8(self.bytes()?).map_err(|_| malformed())
    }

    pub fn opt<T>(&mut self, f: impl FnOnce(&mut Self) -> Res<T>) -> Res<Option<T>> {
        Ok(if self.i8()? == 0 { None } else { Some(f(self)?) })
    }

    pub fn seq<T>(&mut self, mut f: impl FnMut(&mut Self) -> Res<T>) -> Res<Vec<T>> {
        let n = self.i32()?.max(0);
        (0..n).map(|_| f(self)).collect()
    }

    pub fn finish(&self) -> Res<()> {
        if self.pos == self.buf.len() {
            Ok(())
        } else {
            Err(malformed())
        }
    }
}

macro_rules! wire_enum {
    ($name:ident { $($v:ident),* $(,)? }) => {
        #[allow(non_camel_case_types, clippy::upper_case_acronyms)]
        #[derive(Debug, Clone, Copy, PartialEq, Eq)]
        pub enum $name { $($v),* }

        impl $name {
            const ALL: &'static [$name] = &[$($name::$v),*];

            /// The wire and database code: declaration index + 1.
            pub fn code(self) -> i32 {
                self as i32 + 1
            }

            pub fn from_code(code: i64) -> Option<Self> {
                usize::try_from(code - 1).ok().and_then(|i| Self::ALL.get(i).copied())
            }

            pub fn read(r: &mut Reader) -> Res<Self> {
                Self::from_code(r.i32()? as i64).ok_or_else(malformed)
            }

            pub fn name(self) -> &'static str {
                match self { $($name::$v => stringify!($v)),* }
            }
        }

        impl Wire for $name {
            fn put(&self, out: &mut Vec<u8>) {
                self.code().put(out);
            }
        }
    };
}

wire_enum!(BookFormat { FB2, EPUB, TXT, SB, SB2, SRT });
wire_enum!(WordStatus { NEW, LEARNING, KNOWN, IGNORED });
wire_enum!(NarratorMode {
    SOURCE,
    TRANSLATION,
    SOURCE_AND_TRANSLATION,
    TRANSLATION_AND_SOURCE,
    SOURCE_TRANSLATION_SOURCE,
});
wire_enum!(ExplainMode {
    EXPLANATION,
    DEFINITIONS,
    EXAMPLES,
    SYNONYMS,
    GRAMMAR,
    INITIAL_FORM,
    ETYMOLOGY,
    TRANSCRIPTION,
});
wire_enum!(CardExportFormat { CSV, ANKI_TSV, TXT });
wire_enum!(ReaderTheme { LIGHT, SEPIA, DARK, AMOLED });

macro_rules! record {
    ($name:ident { $($field:ident: $ty:ty),* $(,)? }) => {
        #[derive(Debug, Clone)]
        pub struct $name { $(pub $field: $ty),* }

        impl Wire for $name {
            fn put(&self, out: &mut Vec<u8>) {
                $(self.$field.put(out);)*
            }
        }
    };
}

record!(BookMeta {
    id: i64,
    title: String,
    author: String,
    filename: String,
    format: BookFormat,
    source_lang: String,
    target_lang: String,
    total_words: u32,
    total_chapters: u32,
    is_parallel: bool,
    cover_path: Option<String>,
    added_at_epoch_ms: i64,
});
record!(ChapterConfig { path: String, title: String, words_count: u32, sub_chapters: Vec<ChapterConfig> });
record!(AnnotatedWord { start_byte: u32, end_byte: u32, surface: String, normalized: String, status: WordStatus });
record!(EmphasisSpan {
    id: i64,
    chapter_path: String,
    paragraph_index: u32,
    start_byte: u32,
    end_byte: u32,
    color_hex: String,
    note: Option<String>,
});
record!(ReaderParagraphView {
    index: u32,
    original: String,
    translation: Option<String>,
    image_ref: Option<String>,
    is_heading: bool,
    words: Vec<AnnotatedWord>,
    emphases: Vec<EmphasisSpan>,
});
record!(Bookmark {
    book_id: i64,
    chapter_path: String,
    paragraph_index: u32,
    scroll_offset_px: i32,
    updated_at_epoch_ms: i64,
});
record!(ReaderChapterView {
    book_id: i64,
    chapter_path: String,
    chapter_title: String,
    source_lang: String,
    target_lang: String,
    is_parallel: bool,
    paragraphs: Vec<ReaderParagraphView>,
    bookmark: Option<Bookmark>,
});
record!(ReadingStats { book_id: i64, total_seconds: u64, words_read: u32, translation_clicks: u32, finished: bool });
record!(GlobalReadingStats {
    total_books: u32,
    finished_books: u32,
    total_seconds: u64,
    total_words_read: u32,
    total_translation_clicks: u32,
    total_word_cards: u32,
    due_review_cards: u32,
});
record!(MediaAsset { id: String, mime_type: Option<String>, bytes: Bytes });
record!(ParagraphHit { chapter_path: String, paragraph_index: u32, original: String, translation: Option<String> });
record!(GlobalSearchHit {
    book_id: i64,
    book_title: String,
    chapter_path: String,
    paragraph_index: u32,
    original: String,
    translation: Option<String>,
});
record!(TtsItem { chapter_path: String, paragraph_index: u32, text: String, language: String });
record!(ReaderSettings {
    theme: ReaderTheme,
    font_size_sp: f32,
    line_height: f32,
    is_page_mode: bool,
    show_parallel: bool,
    narrator_mode: NarratorMode,
    narrator_speed: f32,
    default_source_lang: String,
    default_target_lang: String,
});
record!(KnownWord { normalized: String, source_lang: String, status: WordStatus, updated_at_epoch_ms: i64 });
record!(WordFrequency { normalized: String, occurrences: u32, status: WordStatus });
record!(WordCard {
    id: i64,
    word: String,
    normalized: String,
    translation: String,
    transcription: Option<String>,
    context_sentence: Option<String>,
    source_lang: String,
    target_lang: String,
    book_id: Option<i64>,
    created_at_epoch_ms: i64,
    review_count: u32,
    correct_count: u32,
    next_review_epoch_ms: i64,
});
record!(TranslationVariant { part_of_speech: Option<String>, translations: Vec<String>, examples: Vec<String> });
record!(TranslationOutcome {
    source_text: String,
    primary_translation: String,
    transcription: Option<String>,
    variants: Vec<TranslationVariant>,
    provider_id: String,
    from_cache: bool,
    latency_ms: u64,
});
record!(ProviderLatency { provider_id: String, avg_ms: u64, failure_count: u32 });
record!(ByokConfig { provider: String, api_key: String, model: Option<String> });

impl ByokConfig {
    pub fn read(r: &mut Reader) -> Res<Self> {
        Ok(ByokConfig { provider: r.string()?, api_key: r.string()?, model: r.opt(Reader::string)? })
    }
}

impl ReaderSettings {
    pub fn read(r: &mut Reader) -> Res<Self> {
        Ok(ReaderSettings {
            theme: ReaderTheme::read(r)?,
            font_size_sp: r.f32()?,
            line_height: r.f32()?,
            is_page_mode: r.bool()?,
            show_parallel: r.bool()?,
            narrator_mode: NarratorMode::read(r)?,
            narrator_speed: r.f32()?,
            default_source_lang: r.string()?,
            default_target_lang: r.string()?,
        })
    }
}
