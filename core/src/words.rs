//! Words: tokenization and normalization, word statuses, top unknown words, word cards with
//! their review schedule, and card export.

use crate::books::{book_meta, lang_code};
use crate::model::{CardExportFormat, KnownWord, WordCard, WordFrequency, WordStatus};
use crate::{now_ms, CoreError, Engine, Res};
use rusqlite::{params, Connection, OptionalExtension};
use std::collections::HashMap;

const MINUTE_MS: i64 = 60_000;
const DAY_MS: i64 = 24 * 60 * MINUTE_MS;

fn word_char(c: char) -> bool {
    c.is_alphanumeric()
}

/// Byte ranges of the word tokens: runs of letters/digits, joined across an inner apostrophe or
/// hyphen ("Alice's", "well-known"); tokens without a letter (plain numbers) are skipped.
pub fn tokens(text: &str) -> Vec<(usize, usize)> {
    let chars: Vec<(usize, char)> = text.char_indices().collect();
    let at = |i: usize| chars.get(i).map_or(text.len(), |c| c.0);
    let mut out = Vec::new();
    let mut i = 0;
    while i < chars.len() {
        if !word_char(chars[i].1) {
            i += 1;
            continue;
        }
        let start = i;
        loop {
            while i < chars.len() && word_char(chars[i].1) {
                i += 1;
            }
            let joiner = i + 1 < chars.len() && matches!(chars[i].1, '\'' | '’' | '-') && word_char(chars[i + 1].1);
            if !joiner {
                break;
            }
            i += 1;
        }
        let (s, e) = (at(start), at(i));
        if text[s..e].chars().any(char::is_alphabetic) {
            out.push((s, e));
        }
    }
    out
}

/// Lowercase, trimmed of surrounding punctuation, with typographic apostrophes made plain.
pub fn normalize(word: &str) -> String {
    word.trim_matches(|c: char| !c.is_alphanumeric()).replace('’', "'").to_lowercase()
}

pub fn status_map(conn: &Connection, lang: &str) -> Res<HashMap<String, WordStatus>> {
    let mut stmt = conn.prepare("SELECT normalized, status FROM word_status WHERE source_lang = ?1")?;
    let rows = stmt.query_map(params![lang], |r| Ok((r.get::<_, String>(0)?, r.get::<_, i64>(1)?)))?;
    let mut map = HashMap::new();
    for row in rows {
        let (w, s) = row?;
        map.insert(w, WordStatus::from_code(s).unwrap_or(WordStatus::NEW));
    }
    Ok(map)
}

fn opt_text(s: Option<String>) -> Option<String> {
    s.map(|v| v.trim().to_string()).filter(|v| !v.is_empty())
}

const CARD_COLS: &str =
    "id, word, normalized, translation, transcription, context, source_lang, target_lang, book_id, \
                         created_at, review_count, correct_count, next_review";

fn card_row(r: &rusqlite::Row) -> rusqlite::Result<WordCard> {
    Ok(WordCard {
        id: r.get(0)?,
        word: r.get(1)?,
        normalized: r.get(2)?,
        translation: r.get(3)?,
        transcription: r.get(4)?,
        context_sentence: r.get(5)?,
        source_lang: r.get(6)?,
        target_lang: r.get(7)?,
        book_id: r.get(8)?,
        created_at_epoch_ms: r.get(9)?,
        review_count: r.get(10)?,
        correct_count: r.get(11)?,
        next_review_epoch_ms: r.get(12)?,
    })
}

fn card(conn: &Connection, id: i64) -> Res<WordCard> {
    conn.query_row(&format!("SELECT {CARD_COLS} FROM cards WHERE id = ?1"), params![id], card_row)
        .optional()?
        .ok_or_else(|| CoreError::NotFound(format!("word card {id} not found")))
}

fn cards(conn: &Connection, filter: &str, args: &[&dyn rusqlite::ToSql]) -> Res<Vec<WordCard>> {
    let mut stmt = conn.prepare(&format!("SELECT {CARD_COLS} FROM cards WHERE {filter}"))?;
    let rows = stmt.query_map(args, card_row)?;
    Ok(rows.collect::<Result<_, _>>()?)
}

/// One field of a line-based export: tabs and line breaks become spaces.
fn flat(s: &str) -> String {
    s.replace(['\t', '\r', '\n'], " ")
}

fn csv_field(s: &str) -> String {
    format!("\"{}\"", s.replace('"', "\"\""))
}

impl Engine {
    /// NEW removes the word from the tracked list (NEW is the default).
    pub fn mark_word_status(&self, word: &str, lang: &str, status: WordStatus) -> Res<()> {
        let w = normalize(word);
        if w.is_empty() {
            return Err(CoreError::InvalidInput("the word is empty".into()));
        }
        let conn = self.conn();
        if status == WordStatus::NEW {
            conn.execute(
                "DELETE FROM word_status WHERE normalized = ?1 AND source_lang = ?2",
                params![w, lang_code(lang)],
            )?;
        } else {
            conn.execute(
                "INSERT INTO word_status(normalized, source_lang, status, updated_at) VALUES (?1, ?2, ?3, ?4) \
                 ON CONFLICT(normalized, source_lang) DO UPDATE SET status = excluded.status, updated_at = excluded.updated_at",
                params![w, lang_code(lang), status.code(), now_ms()],
            )?;
        }
        Ok(())
    }

    pub fn list_word_statuses(&self, lang: &str) -> Res<Vec<KnownWord>> {
        let conn = self.conn();
        let mut stmt = conn.prepare(
            "SELECT normalized, source_lang, status, updated_at FROM word_status WHERE source_lang = ?1 AND status <> ?2 \
             ORDER BY updated_at DESC, normalized",
        )?;
        let rows = stmt.query_map(params![lang_code(lang), WordStatus::NEW.code()], |r| {
            Ok(KnownWord {
                normalized: r.get(0)?,
                source_lang: r.get(1)?,
                status: WordStatus::from_code(r.get(2)?).unwrap_or(WordStatus::NEW),
                updated_at_epoch_ms: r.get(3)?,
            })
        })?;
        Ok(rows.collect::<Result<_, _>>()?)
    }

    /// Word occurrences over the whole book, most frequent first, leaving out KNOWN and IGNORED.
    pub fn top_unknown_words(&self, book_id: i64, limit: u32) -> Res<Vec<WordFrequency>> {
        let conn = self.conn();
        let meta = book_meta(&conn, book_id)?;
        let statuses = status_map(&conn, &meta.source_lang)?;
        let mut counts: HashMap<String, u32> = HashMap::new();
        let mut stmt = conn.prepare("SELECT original FROM paragraphs WHERE book_id = ?1")?;
        for text in stmt.query_map(params![book_id], |r| r.get::<_, String>(0))? {
            let text = text?;
            for (s, e) in tokens(&text) {
                *counts.entry(normalize(&text[s..e])).or_default() += 1;
            }
        }
        let mut out: Vec<WordFrequency> = counts
            .into_iter()
            .map(|(w, n)| {
                let status = statuses.get(&w).copied().unwrap_or(WordStatus::NEW);
                WordFrequency { normalized: w, occurrences: n, status }
            })
            .filter(|f| !matches!(f.status, WordStatus::KNOWN | WordStatus::IGNORED))
            .collect();
        out.sort_by(|a, b| b.occurrences.cmp(&a.occurrences).then_with(|| a.normalized.cmp(&b.normalized)));
        out.truncate(limit as usize);
        Ok(out)
    }

    /// Saves a card, due at once; a card for the same word and languages is updated instead.
    /// A NEW word becomes LEARNING.
    #[allow(clippy::too_many_arguments)]
    pub fn save_word_card(
        &self,
        word: &str,
        translation: &str,
        transcription: Option<String>,
        context: Option<String>,
        src: &str,
        tgt: &str,
        book_id: Option<i64>,
    ) -> Res<WordCard> {
        let (word, norm) = (word.trim(), normalize(word));
        if norm.is_empty() {
            return Err(CoreError::InvalidInput("the word is empty".into()));
        }
        let (src, tgt, now) = (lang_code(src), lang_code(tgt), now_ms());
        let (transcription, context) = (opt_text(transcription), opt_text(context));
        let conn = self.conn();
        let existing: Option<i64> = conn
            .query_row(
                "SELECT id FROM cards WHERE normalized = ?1 AND source_lang = ?2 AND target_lang = ?3",
                params![norm, src, tgt],
                |r| r.get(0),
            )
            .optional()?;
        let id = match existing {
            Some(id) => {
                conn.execute(
                    "UPDATE cards SET word = ?2, translation = ?3, transcription = ?4, context = ?5, \
                     book_id = COALESCE(?6, book_id) WHERE id = ?1",
                    params![id, word, translation.trim(), transcription, context, book_id],
                )?;
                id
            }
            None => {
                conn.execute(
                    "INSERT INTO cards(word, normalized, translation, transcription, context, source_lang, target_lang, \
                     book_id, created_at, next_review) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?9)",
                    params![word, norm, translation.trim(), transcription, context, src, tgt, book_id, now],
                )?;
                conn.last_insert_rowid()
            }
        };
        conn.execute(
            "INSERT OR IGNORE INTO word_status(normalized, source_lang, status, updated_at) VALUES (?1, ?2, ?3, ?4)",
            params![norm, src, WordStatus::LEARNING.code(), now],
        )?;
        card(&conn, id)
    }

    pub fn update_word_card(
        &self,
        id: i64,
        translation: &str,
        transcription: Option<String>,
        context: Option<String>,
    ) -> Res<WordCard> {
        let conn = self.conn();
        conn.execute(
            "UPDATE cards SET translation = ?2, transcription = ?3, context = ?4 WHERE id = ?1",
            params![id, translation.trim(), opt_text(transcription), opt_text(context)],
        )?;
        card(&conn, id)
    }

    pub fn delete_word_card(&self, id: i64) -> Res<()> {
        if self.conn().execute("DELETE FROM cards WHERE id = ?1", params![id])? == 0 {
            return Err(CoreError::NotFound(format!("word card {id} not found")));
        }
        Ok(())
    }

    /// Newest first.
    pub fn list_word_cards(&self, lang: Option<String>, limit: u32) -> Res<Vec<WordCard>> {
        let lang = lang.map(|l| lang_code(&l));
        let filter = "(?1 IS NULL OR source_lang = ?1) ORDER BY created_at DESC, id DESC LIMIT ?2";
        cards(&self.conn(), filter, &[&lang, &limit])
    }

    /// Due now, most overdue first.
    pub fn list_due_review_cards(&self, lang: Option<String>, limit: u32) -> Res<Vec<WordCard>> {
        let lang = lang.map(|l| lang_code(&l));
        let filter = "(?1 IS NULL OR source_lang = ?1) AND next_review <= ?3 ORDER BY next_review, id LIMIT ?2";
        cards(&self.conn(), filter, &[&lang, &limit, &now_ms()])
    }

    /// Remembered: the next review moves 1 day × 2^(correct answers − 1) ahead (capped at 2^10
    /// days); forgotten: it comes back in 10 minutes.
    pub fn record_card_review(&self, id: i64, remembered: bool) -> Res<WordCard> {
        let conn = self.conn();
        let c = card(&conn, id)?;
        let correct = c.correct_count + remembered as u32;
        let next =
            if remembered { now_ms() + DAY_MS * (1i64 << (correct - 1).min(10)) } else { now_ms() + 10 * MINUTE_MS };
        conn.execute(
            "UPDATE cards SET review_count = review_count + 1, correct_count = ?2, next_review = ?3 WHERE id = ?1",
            params![id, correct, next],
        )?;
        card(&conn, id)
    }

    /// CSV: a header and quoted fields; ANKI_TSV: front (word) TAB back (translation [IPA]);
    /// TXT: "word [IPA] — translation" per line. Oldest card first.
    pub fn export_word_cards(&self, lang: Option<String>, format: CardExportFormat) -> Res<String> {
        let lang = lang.map(|l| lang_code(&l));
        let list = cards(&self.conn(), "(?1 IS NULL OR source_lang = ?1) ORDER BY created_at, id", &[&lang])?;
        let ipa = |c: &WordCard| c.transcription.as_ref().map(|t| format!(" [{t}]")).unwrap_or_default();
        let mut out = String::new();
        if format == CardExportFormat::CSV {
            out.push_str("word,translation,transcription,context,source_lang,target_lang\n");
        }
        for c in &list {
            let line = match format {
                CardExportFormat::CSV => [
                    &c.word,
                    &c.translation,
                    c.transcription.as_deref().unwrap_or(""),
                    c.context_sentence.as_deref().unwrap_or(""),
                    &c.source_lang,
                    &c.target_lang,
                ]
                .iter()
                .map(|f| csv_field(f))
                .collect::<Vec<_>>()
                .join(","),
                CardExportFormat::ANKI_TSV => {
                    format!("{}\t{}", flat(&c.word), flat(&format!("{}{}", c.translation, ipa(c))))
                }
                CardExportFormat::TXT => flat(&format!("{}{} — {}", c.word, ipa(c), c.translation)),
            };
            out.push_str(&line);
            out.push('\n');
        }
        Ok(out)
    }
}
