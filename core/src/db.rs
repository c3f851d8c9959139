//! The SQLite schema; everything, media blobs included, lives in the one database file.

use crate::Res;
use rusqlite::Connection;

const SCHEMA: &str = "
CREATE TABLE IF NOT EXISTS books(
    id INTEGER PRIMARY KEY,
    title TEXT NOT NULL,
    author TEXT NOT NULL,
    filename TEXT NOT NULL,
    format INTEGER NOT NULL,
    source_lang TEXT NOT NULL,
    target_lang TEXT NOT NULL,
    total_words INTEGER NOT NULL,
    total_chapters INTEGER NOT NULL,
    is_parallel INTEGER NOT NULL,
    cover TEXT,
    added_at INTEGER NOT NULL,
    last_read_at INTEGER NOT NULL DEFAULT 0);
CREATE TABLE IF NOT EXISTS chapters(
    book_id INTEGER NOT NULL,
    ord INTEGER NOT NULL,
    path TEXT NOT NULL,
    title TEXT NOT NULL,
    words INTEGER NOT NULL,
    PRIMARY KEY(book_id, path));
CREATE TABLE IF NOT EXISTS paragraphs(
    book_id INTEGER NOT NULL,
    chapter_path TEXT NOT NULL,
    idx INTEGER NOT NULL,
    original TEXT NOT NULL,
    translation TEXT,
    user_translation TEXT,
    image_ref TEXT,
    is_heading INTEGER NOT NULL,
    PRIMARY KEY(book_id, chapter_path, idx));
CREATE TABLE IF NOT EXISTS media(
    book_id INTEGER NOT NULL,
    id TEXT NOT NULL,
    mime TEXT,
    bytes BLOB NOT NULL,
    PRIMARY KEY(book_id, id));
CREATE TABLE IF NOT EXISTS bookmarks(
    book_id INTEGER PRIMARY KEY,
    chapter_path TEXT NOT NULL,
    paragraph_index INTEGER NOT NULL,
    scroll_px INTEGER NOT NULL,
    updated_at INTEGER NOT NULL);
CREATE TABLE IF NOT EXISTS reading_stats(
    book_id INTEGER PRIMARY KEY,
    total_seconds INTEGER NOT NULL DEFAULT 0,
    words_read INTEGER NOT NULL DEFAULT 0,
    translation_clicks INTEGER NOT NULL DEFAULT 0,
    finished INTEGER NOT NULL DEFAULT 0);
CREATE TABLE IF NOT EXISTS highlights(
    id INTEGER PRIMARY KEY,
    book_id INTEGER NOT NULL,
    chapter_path TEXT NOT NULL,
    paragraph_index INTEGER NOT NULL,
    start_byte INTEGER NOT NULL,
    end_byte INTEGER NOT NULL,
    color TEXT NOT NULL,
    note TEXT);
CREATE TABLE IF NOT EXISTS word_status(
    normalized TEXT NOT NULL,
    source_lang TEXT NOT NULL,
    status INTEGER NOT NULL,
    updated_at INTEGER NOT NULL,
    PRIMARY KEY(normalized, source_lang));
CREATE TABLE IF NOT EXISTS cards(
    id INTEGER PRIMARY KEY,
    word TEXT NOT NULL,
    normalized TEXT NOT NULL,
    translation TEXT NOT NULL,
    transcription TEXT,
    context TEXT,
    source_lang TEXT NOT NULL,
    target_lang TEXT NOT NULL,
    book_id INTEGER,
    created_at INTEGER NOT NULL,
    review_count INTEGER NOT NULL DEFAULT 0,
    correct_count INTEGER NOT NULL DEFAULT 0,
    next_review INTEGER NOT NULL);
CREATE TABLE IF NOT EXISTS dictionary(
    word TEXT NOT NULL,
    source_lang TEXT NOT NULL,
    target_lang TEXT NOT NULL,
    translation TEXT NOT NULL,
    ipa TEXT,
    pos TEXT,
    PRIMARY KEY(word, source_lang, target_lang));
CREATE TABLE IF NOT EXISTS translation_cache(
    text TEXT NOT NULL,
    source_lang TEXT NOT NULL,
    target_lang TEXT NOT NULL,
    provider TEXT NOT NULL,
    single INTEGER NOT NULL,
    answer TEXT NOT NULL,
    PRIMARY KEY(text, source_lang, target_lang, provider, single));
CREATE TABLE IF NOT EXISTS settings(
    key TEXT PRIMARY KEY,
    value BLOB NOT NULL);
";

pub fn open(path: &str) -> Res<Connection> {
    let conn = Connection::open(path)?;
    conn.busy_timeout(std::time::Duration::from_secs(5))?;
    conn.execute_batch(SCHEMA)?;
    Ok(conn)
}
