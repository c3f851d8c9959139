//! Reading: table of contents, chapter views with annotated words, progress and stats,
//! highlights, paragraph translations, search, the TTS queue and the reader settings.

use crate::books::book_meta;
use crate::model::*;
use crate::words::{normalize, status_map, tokens};
use crate::{now_ms, CoreError, Engine, Res};
use rusqlite::{params, Connection, OptionalExtension};
use std::collections::HashMap;

fn chapter_title(conn: &Connection, book_id: i64, path: &str) -> Res<String> {
    conn.query_row("SELECT title FROM chapters WHERE book_id = ?1 AND path = ?2", params![book_id, path], |r| r.get(0))
        .optional()?
        .ok_or_else(|| CoreError::NotFound(format!("chapter '{path}' not found")))
}

fn stats(conn: &Connection, book_id: i64) -> Res<ReadingStats> {
    let row = conn
        .query_row(
            "SELECT total_seconds, words_read, translation_clicks, finished FROM reading_stats WHERE book_id = ?1",
            params![book_id],
            |r| Ok((r.get::<_, i64>(0)?, r.get(1)?, r.get(2)?, r.get(3)?)),
        )
        .optional()?;
    let (secs, words_read, clicks, finished) = row.unwrap_or((0, 0, 0, false));
    Ok(ReadingStats { book_id, total_seconds: secs.max(0) as u64, words_read, translation_clicks: clicks, finished })
}

/// Paragraph rows in reading order: (chapter path, index, original, translation, image, heading).
type ParaRow = (String, u32, String, Option<String>, Option<String>, bool);

fn para_row(r: &rusqlite::Row) -> rusqlite::Result<ParaRow> {
    Ok((r.get(0)?, r.get(1)?, r.get(2)?, r.get(3)?, r.get(4)?, r.get(5)?))
}

const PARA_COLS: &str =
    "p.chapter_path, p.idx, p.original, COALESCE(p.user_translation, p.translation), p.image_ref, p.is_heading";

fn emphasis_row(r: &rusqlite::Row) -> rusqlite::Result<EmphasisSpan> {
    Ok(EmphasisSpan {
        id: r.get(0)?,
        chapter_path: r.get(1)?,
        paragraph_index: r.get(2)?,
        start_byte: r.get(3)?,
        end_byte: r.get(4)?,
        color_hex: r.get(5)?,
        note: r.get(6)?,
    })
}

const EMPHASIS_COLS: &str = "h.id, h.chapter_path, h.paragraph_index, h.start_byte, h.end_byte, h.color, h.note";

fn default_settings() -> ReaderSettings {
    ReaderSettings {
        theme: ReaderTheme::SEPIA,
        font_size_sp: 18.0,
        line_height: 1.45,
        is_page_mode: false,
        show_parallel: true,
        narrator_mode: NarratorMode::SOURCE,
        narrator_speed: 1.0,
        default_source_lang: "en".into(),
        default_target_lang: "uk".into(),
    }
}

impl Engine {
    /// A flat list in reading order.
    pub fn list_toc(&self, book_id: i64) -> Res<Vec<ChapterConfig>> {
        let conn = self.conn();
        book_meta(&conn, book_id)?;
        let mut stmt = conn.prepare("SELECT path, title, words FROM chapters WHERE book_id = ?1 ORDER BY ord")?;
        let rows = stmt.query_map(params![book_id], |r| {
            Ok(ChapterConfig { path: r.get(0)?, title: r.get(1)?, words_count: r.get(2)?, sub_chapters: vec![] })
        })?;
        Ok(rows.collect::<Result<_, _>>()?)
    }

    /// No path (or ""): the bookmarked chapter, else the first one.
    pub fn open_chapter(&self, book_id: i64, path: Option<String>) -> Res<ReaderChapterView> {
        let conn = self.conn();
        let meta = book_meta(&conn, book_id)?;
        let path = match path.filter(|p| !p.trim().is_empty()) {
            Some(p) => p,
            None => conn
                .query_row(
                    "SELECT c.path FROM chapters c LEFT JOIN bookmarks b ON b.book_id = c.book_id AND b.chapter_path = c.path \
                     WHERE c.book_id = ?1 ORDER BY b.book_id IS NULL, c.ord LIMIT 1",
                    params![book_id],
                    |r| r.get(0),
                )
                .optional()?
                .ok_or_else(|| CoreError::NotFound("the book has no chapters".into()))?,
        };
        let title = chapter_title(&conn, book_id, &path)?;
        let statuses = status_map(&conn, &meta.source_lang)?;
        let mut emphases: HashMap<u32, Vec<EmphasisSpan>> = HashMap::new();
        let mut stmt = conn.prepare(&format!(
            "SELECT {EMPHASIS_COLS} FROM highlights h WHERE h.book_id = ?1 AND h.chapter_path = ?2 ORDER BY h.start_byte, h.id"
        ))?;
        for e in stmt.query_map(params![book_id, path], emphasis_row)? {
            let e = e?;
            emphases.entry(e.paragraph_index).or_default().push(e);
        }
        let mut stmt = conn.prepare(&format!(
            "SELECT {PARA_COLS} FROM paragraphs p WHERE p.book_id = ?1 AND p.chapter_path = ?2 ORDER BY p.idx"
        ))?;
        let rows = stmt.query_map(params![book_id, path], para_row)?;
        let mut paragraphs = Vec::new();
        for row in rows {
            let (_, index, original, translation, image_ref, is_heading) = row?;
            let words = tokens(&original)
                .into_iter()
                .map(|(s, e)| {
                    let normalized = normalize(&original[s..e]);
                    let status = statuses.get(&normalized).copied().unwrap_or(WordStatus::NEW);
                    AnnotatedWord {
                        start_byte: s as u32,
                        end_byte: e as u32,
                        surface: original[s..e].to_string(),
                        normalized,
                        status,
                    }
                })
                .collect();
            let emphases = emphases.remove(&index).unwrap_or_default();
            paragraphs.push(ReaderParagraphView {
                index,
                original,
                translation,
                image_ref,
                is_heading,
                words,
                emphases,
            });
        }
        let bookmark = conn
            .query_row(
                "SELECT paragraph_index, scroll_px, updated_at FROM bookmarks WHERE book_id = ?1 AND chapter_path = ?2",
                params![book_id, path],
                |r| {
                    Ok(Bookmark {
                        book_id,
                        chapter_path: path.clone(),
                        paragraph_index: r.get(0)?,
                        scroll_offset_px: r.get(1)?,
                        updated_at_epoch_ms: r.get(2)?,
                    })
                },
            )
            .optional()?;
        Ok(ReaderChapterView {
            book_id,
            chapter_path: path,
            chapter_title: title,
            source_lang: meta.source_lang,
            target_lang: meta.target_lang,
            is_parallel: meta.is_parallel,
            paragraphs,
            bookmark,
        })
    }

    /// Moves the bookmark, adds time and words, keeps `finished` once set, and marks the book
    /// as the most recently read.
    #[allow(clippy::too_many_arguments)]
    pub fn save_progress(
        &self,
        book_id: i64,
        path: &str,
        index: u32,
        scroll_px: i32,
        delta_seconds: u64,
        words_read: u32,
        finished: bool,
    ) -> Res<ReadingStats> {
        let mut conn = self.conn();
        book_meta(&conn, book_id)?;
        chapter_title(&conn, book_id, path)?;
        let now = now_ms();
        let tx = conn.transaction()?;
        tx.execute(
            "INSERT OR REPLACE INTO bookmarks(book_id, chapter_path, paragraph_index, scroll_px, updated_at) \
             VALUES (?1, ?2, ?3, ?4, ?5)",
            params![book_id, path, index, scroll_px, now],
        )?;
        tx.execute(
            "INSERT INTO reading_stats(book_id, total_seconds, words_read, finished) VALUES (?1, ?2, ?3, ?4) \
             ON CONFLICT(book_id) DO UPDATE SET total_seconds = total_seconds + excluded.total_seconds, \
             words_read = words_read + excluded.words_read, finished = finished OR excluded.finished",
            params![book_id, delta_seconds.min(i64::MAX as u64) as i64, words_read, finished],
        )?;
        tx.execute("UPDATE books SET last_read_at = ?2 WHERE id = ?1", params![book_id, now])?;
        tx.commit()?;
        stats(&conn, book_id)
    }

    pub fn get_reading_stats(&self, book_id: i64) -> Res<ReadingStats> {
        let conn = self.conn();
        book_meta(&conn, book_id)?;
        stats(&conn, book_id)
    }

    /// One entry per book (zeros for books never opened).
    pub fn list_all_reading_stats(&self) -> Res<Vec<ReadingStats>> {
        let conn = self.conn();
        let mut stmt = conn.prepare("SELECT id FROM books ORDER BY id")?;
        let ids: Vec<i64> = stmt.query_map([], |r| r.get(0))?.collect::<Result<_, _>>()?;
        ids.into_iter().map(|id| stats(&conn, id)).collect()
    }

    pub fn get_global_reading_stats(&self) -> Res<GlobalReadingStats> {
        let conn = self.conn();
        Ok(conn.query_row(
            "SELECT (SELECT COUNT(*) FROM books), \
             (SELECT COUNT(*) FROM reading_stats WHERE finished), \
             (SELECT COALESCE(SUM(total_seconds), 0) FROM reading_stats), \
             (SELECT COALESCE(SUM(words_read), 0) FROM reading_stats), \
             (SELECT COALESCE(SUM(translation_clicks), 0) FROM reading_stats), \
             (SELECT COUNT(*) FROM cards), \
             (SELECT COUNT(*) FROM cards WHERE next_review <= ?1)",
            params![now_ms()],
            |r| {
                Ok(GlobalReadingStats {
                    total_books: r.get(0)?,
                    finished_books: r.get(1)?,
                    total_seconds: r.get::<_, i64>(2)?.max(0) as u64,
                    total_words_read: r.get(3)?,
                    total_translation_clicks: r.get(4)?,
                    total_word_cards: r.get(5)?,
                    due_review_cards: r.get(6)?,
                })
            },
        )?)
    }

    #[allow(clippy::too_many_arguments)]
    pub fn add_highlight(
        &self,
        book_id: i64,
        path: &str,
        index: u32,
        start: u32,
        end: u32,
        color: &str,
        note: Option<String>,
    ) -> Res<i64> {
        let conn = self.conn();
        book_meta(&conn, book_id)?;
        let original: String = conn
            .query_row(
                "SELECT original FROM paragraphs WHERE book_id = ?1 AND chapter_path = ?2 AND idx = ?3",
                params![book_id, path, index],
                |r| r.get(0),
            )
            .optional()?
            .ok_or_else(|| CoreError::NotFound(format!("paragraph {index} of '{path}' not found")))?;
        if start > end || end as usize > original.len() {
            return Err(CoreError::InvalidInput(format!("highlight {start}..{end} is outside the paragraph")));
        }
        conn.execute(
            "INSERT INTO highlights(book_id, chapter_path, paragraph_index, start_byte, end_byte, color, note) \
             VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7)",
            params![book_id, path, index, start, end, color.trim(), note.filter(|n| !n.trim().is_empty())],
        )?;
        Ok(conn.last_insert_rowid())
    }

    pub fn remove_highlight(&self, id: i64) -> Res<()> {
        if self.conn().execute("DELETE FROM highlights WHERE id = ?1", params![id])? == 0 {
            return Err(CoreError::NotFound(format!("highlight {id} not found")));
        }
        Ok(())
    }

    pub fn list_all_highlights(&self, book_id: i64) -> Res<Vec<EmphasisSpan>> {
        let conn = self.conn();
        book_meta(&conn, book_id)?;
        let mut stmt = conn.prepare(&format!(
            "SELECT {EMPHASIS_COLS} FROM highlights h JOIN chapters c ON c.book_id = h.book_id AND c.path = h.chapter_path \
             WHERE h.book_id = ?1 ORDER BY c.ord, h.paragraph_index, h.start_byte, h.id"
        ))?;
        let rows = stmt.query_map(params![book_id], emphasis_row)?;
        Ok(rows.collect::<Result<_, _>>()?)
    }

    /// Sets the user's translation of a paragraph; None or blank drops it (the imported
    /// translation, if any, shows again).
    pub fn update_paragraph_translation(&self, book_id: i64, path: &str, index: u32, text: Option<String>) -> Res<()> {
        let conn = self.conn();
        book_meta(&conn, book_id)?;
        let text = text.filter(|t| !t.trim().is_empty());
        let n = conn.execute(
            "UPDATE paragraphs SET user_translation = ?4 WHERE book_id = ?1 AND chapter_path = ?2 AND idx = ?3",
            params![book_id, path, index, text],
        )?;
        if n == 0 {
            return Err(CoreError::NotFound(format!("paragraph {index} of '{path}' not found")));
        }
        Ok(())
    }

    /// Case-insensitive substring search over originals and translations in reading order,
    /// one hit per paragraph.
    pub fn search_in_book(&self, book_id: i64, query: &str, limit: u32) -> Res<Vec<ParagraphHit>> {
        let conn = self.conn();
        book_meta(&conn, book_id)?;
        let hits = search(&conn, Some(book_id), query, limit)?;
        Ok(hits
            .into_iter()
            .map(|(_, _, (chapter_path, paragraph_index, original, translation, ..))| ParagraphHit {
                chapter_path,
                paragraph_index,
                original,
                translation,
            })
            .collect())
    }

    /// Like search_in_book over the whole library, books in list order.
    pub fn search_all_books(&self, query: &str, limit: u32) -> Res<Vec<GlobalSearchHit>> {
        let hits = search(&self.conn(), None, query, limit)?;
        Ok(hits
            .into_iter()
            .map(|(book_id, book_title, (chapter_path, paragraph_index, original, translation, ..))| GlobalSearchHit {
                book_id,
                book_title,
                chapter_path,
                paragraph_index,
                original,
                translation,
            })
            .collect())
    }

    /// The chapter from `start` to its end, skipping image and blank paragraphs. A paragraph
    /// without a translation is spoken once in the source language whatever the mode.
    pub fn build_tts_queue(&self, book_id: i64, path: &str, start: u32, mode: NarratorMode) -> Res<Vec<TtsItem>> {
        let conn = self.conn();
        let meta = book_meta(&conn, book_id)?;
        chapter_title(&conn, book_id, path)?;
        let order: &[bool] = match mode {
            NarratorMode::SOURCE => &[false],
            NarratorMode::TRANSLATION => &[true],
            NarratorMode::SOURCE_AND_TRANSLATION => &[false, true],
            NarratorMode::TRANSLATION_AND_SOURCE => &[true, false],
            NarratorMode::SOURCE_TRANSLATION_SOURCE => &[false, true, false],
        };
        let mut stmt = conn.prepare(&format!(
            "SELECT {PARA_COLS} FROM paragraphs p WHERE p.book_id = ?1 AND p.chapter_path = ?2 AND p.idx >= ?3 ORDER BY p.idx"
        ))?;
        let mut out = Vec::new();
        for row in stmt.query_map(params![book_id, path, start], para_row)? {
            let (_, index, original, translation, image, _) = row?;
            if image.is_some() || original.trim().is_empty() {
                continue;
            }
            let item = |text: &str, lang: &str| TtsItem {
                chapter_path: path.to_string(),
                paragraph_index: index,
                text: text.to_string(),
                language: lang.to_string(),
            };
            match translation.filter(|t| !t.trim().is_empty()) {
                None => out.push(item(&original, &meta.source_lang)),
                Some(tr) => out.extend(order.iter().map(|&t| {
                    if t {
                        item(&tr, &meta.target_lang)
                    } else {
                        item(&original, &meta.source_lang)
                    }
                })),
            }
        }
        Ok(out)
    }

    pub fn get_reader_settings(&self) -> Res<ReaderSettings> {
        let blob: Option<Vec<u8>> =
            self.conn().query_row("SELECT value FROM settings WHERE key = 'reader'", [], |r| r.get(0)).optional()?;
        Ok(blob.and_then(|b| ReaderSettings::read(&mut Reader::new(&b)).ok()).unwrap_or_else(default_settings))
    }

    pub fn save_reader_settings(&self, settings: &ReaderSettings) -> Res<()> {
        self.conn()
            .execute("INSERT OR REPLACE INTO settings(key, value) VALUES ('reader', ?1)", params![to_wire(settings)])?;
        Ok(())
    }
}

/// Matching paragraphs as (book id, book title, row), at most `limit`.
fn search(conn: &Connection, book: Option<i64>, query: &str, limit: u32) -> Res<Vec<(i64, String, ParaRow)>> {
    let q = query.trim().to_lowercase();
    if q.is_empty() || limit == 0 {
        return Ok(vec![]);
    }
    let mut stmt = conn.prepare(&format!(
        "SELECT b.id, b.title, {PARA_COLS} FROM paragraphs p \
         JOIN chapters c ON c.book_id = p.book_id AND c.path = p.chapter_path JOIN books b ON b.id = p.book_id \
         WHERE ?1 IS NULL OR b.id = ?1 \
         ORDER BY b.last_read_at DESC, b.added_at DESC, b.id DESC, c.ord, p.idx"
    ))?;
    let rows = stmt.query_map(params![book], |r| {
        Ok((r.get(0)?, r.get(1)?, (r.get(2)?, r.get(3)?, r.get(4)?, r.get(5)?, r.get(6)?, r.get(7)?)))
    })?;
    let mut out = Vec::new();
    for row in rows {
        let row: (i64, String, ParaRow) = row?;
        let p = &row.2;
        if p.2.to_lowercase().contains(&q) || p.3.as_ref().map_or(false, |t| t.to_lowercase().contains(&q)) {
            out.push(row);
            if out.len() >= limit as usize {
                break;
            }
        }
    }
    Ok(out)
}
