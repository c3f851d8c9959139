//! Book import (format sniffing and the SB, SB2, EPUB, FB2, TXT and SRT readers) and the library:
//! list, settings, delete, SB export, cover and media.
//!
//! SB is the app's JSON: `{"name", "author", "direction": "src-tgt", "chapters": [{"chapterName",
//! "paragraphs": [{"en": original, "ru": translation}]}]}`; a paragraph may instead name an image
//! with `{"image": "<media id>"}`. SB2 is a zip holding one such JSON file (`.sb` or `.json`) plus
//! the image files its paragraphs name (paths relative to the JSON file; an optional top-level
//! `"cover"` names the cover image the same way).

use crate::model::{BookFormat, BookMeta};
use crate::xml::{self, Ev};
use crate::{now_ms, words, CoreError, Engine, Res};
use rusqlite::{params, Connection, OptionalExtension};
use serde_json::{json, Map, Value};
use std::io::{Cursor, Read};

pub struct Para {
    pub text: String,
    pub translation: Option<String>,
    pub image: Option<String>,
    pub heading: bool,
}

struct Chapter {
    path: String,
    title: String,
    paras: Vec<Para>,
}

struct Media {
    id: String,
    mime: Option<String>,
    bytes: Vec<u8>,
}

struct Parsed {
    format: BookFormat,
    title: String,
    author: String,
    lang: Option<String>,
    target: Option<String>,
    chapters: Vec<Chapter>,
    media: Vec<Media>,
    cover: Option<String>,
}

impl Parsed {
    fn new(format: BookFormat, title: String) -> Self {
        Parsed {
            format,
            title,
            author: String::new(),
            lang: None,
            target: None,
            chapters: vec![],
            media: vec![],
            cover: None,
        }
    }
}

type Zip<'a> = zip::ZipArchive<Cursor<&'a [u8]>>;

fn invalid(msg: impl Into<String>) -> CoreError {
    CoreError::InvalidFormat(msg.into())
}

pub fn not_found_book(id: i64) -> CoreError {
    CoreError::NotFound(format!("book {id} not found"))
}

/// A lowercase primary language code: "en-US" → "en".
pub fn lang_code(s: &str) -> String {
    s.trim().split(['-', '_']).next().unwrap_or("").to_lowercase()
}

fn text_para(text: String) -> Para {
    Para { text, translation: None, image: None, heading: false }
}

fn collapse_ws(s: &str) -> String {
    s.split_whitespace().collect::<Vec<_>>().join(" ")
}

fn mime_of(name: &str) -> Option<String> {
    let ext = name.rsplit('.').next()?.to_lowercase();
    Some(
        match ext.as_str() {
            "jpg" | "jpeg" => "image/jpeg",
            "png" => "image/png",
            "gif" => "image/gif",
            "webp" => "image/webp",
            "svg" => "image/svg+xml",
            "bmp" => "image/bmp",
            _ => return None,
        }
        .into(),
    )
}

/// Joins a relative href to a directory inside the zip, resolving `..` and `%20`.
fn resolve(dir: &str, href: &str) -> String {
    let href = href.split('#').next().unwrap_or("");
    let mut parts: Vec<String> = dir.split('/').filter(|p| !p.is_empty()).map(String::from).collect();
    if href.starts_with('/') {
        parts.clear();
    }
    for p in href.split('/') {
        match p {
            "" | "." => {}
            ".." => {
                parts.pop();
            }
            _ => parts.push(percent_decode(p)),
        }
    }
    parts.join("/")
}

fn dir_of(path: &str) -> &str {
    path.rfind('/').map_or("", |i| &path[..i])
}

fn percent_decode(s: &str) -> String {
    let b = s.as_bytes();
    let mut out = Vec::with_capacity(b.len());
    let mut i = 0;
    while i < b.len() {
        let hex = if b[i] == b'%' && i + 2 < b.len() {
            std::str::from_utf8(&b[i + 1..i + 3]).ok().and_then(|h| u8::from_str_radix(h, 16).ok())
        } else {
            None
        };
        match hex {
            Some(v) => {
                out.push(v);
                i += 3;
            }
            None => {
                out.push(b[i]);
                i += 1;
            }
        }
    }
    String::from_utf8_lossy(&out).into_owned()
}

fn read_entry(zip: &mut Zip, name: &str) -> Option<Vec<u8>> {
    let mut f = zip.by_name(name).ok()?;
    let mut v = Vec::new();
    f.read_to_end(&mut v).ok()?;
    Some(v)
}

fn read_text(zip: &mut Zip, name: &str) -> Option<String> {
    read_entry(zip, name).map(|b| String::from_utf8_lossy(&b).into_owned())
}

/// Text from bytes: BOM-aware, UTF-8 (lossy); content with NUL bytes is not text.
fn decode_text(bytes: &[u8]) -> Res<String> {
    if let Some((enc, _)) = encoding_rs::Encoding::for_bom(bytes) {
        return Ok(enc.decode_with_bom_removal(bytes).0.into_owned());
    }
    if bytes.contains(&0) {
        return Err(invalid("not a text or book file"));
    }
    Ok(String::from_utf8_lossy(bytes).into_owned())
}

/// Decodes XML honouring the encoding in its declaration (FB2 files are often windows-1251).
fn decode_xml(bytes: &[u8]) -> String {
    let head = String::from_utf8_lossy(&bytes[..bytes.len().min(200)]).to_lowercase();
    let label = head.find("encoding=").and_then(|i| head[i + 9..].split(['"', '\'']).nth(1).map(str::to_string));
    let enc = label.and_then(|l| encoding_rs::Encoding::for_label(l.as_bytes())).unwrap_or(encoding_rs::UTF_8);
    enc.decode(bytes).0.into_owned()
}

fn parse(filename: &str, bytes: &[u8]) -> Res<Parsed> {
    let base = filename.rsplit(['/', '\\']).next().unwrap_or(filename);
    let stem = base.split('.').next().filter(|s| !s.trim().is_empty()).unwrap_or("Untitled").trim();
    if bytes.starts_with(b"PK\x03\x04") {
        return parse_zip(stem, bytes);
    }
    let head = &bytes[..bytes.len().min(4096)];
    if head.windows(12).any(|w| w == b"<FictionBook") {
        return parse_fb2(bytes);
    }
    let text = decode_text(bytes)?;
    let t = text.trim_start();
    if t.starts_with('{') {
        return parse_sb(stem, t, BookFormat::SB, None);
    }
    let mut lines = t.lines();
    let srt = lines.next().map_or(false, |l| !l.trim().is_empty() && l.trim().chars().all(|c| c.is_ascii_digit()))
        && lines.next().map_or(false, |l| l.contains("-->"));
    let mut book = Parsed::new(if srt { BookFormat::SRT } else { BookFormat::TXT }, stem.to_string());
    let paras = if srt { srt_paragraphs(t) } else { txt_paragraphs(t) };
    book.chapters.push(Chapter { path: "ch1".into(), title: stem.to_string(), paras });
    Ok(book)
}

/// Paragraphs separated by blank lines (lines joined); without blank lines, one per line.
fn txt_paragraphs(t: &str) -> Vec<Para> {
    let lines: Vec<&str> = t.lines().map(str::trim).collect();
    let blocks: Vec<String> = if lines.iter().any(|l| l.is_empty()) {
        lines.split(|l| l.is_empty()).map(|b| b.join(" ")).collect()
    } else {
        lines.iter().map(|l| l.to_string()).collect()
    };
    blocks.into_iter().map(|b| collapse_ws(&b)).filter(|b| !b.is_empty()).map(text_para).collect()
}

fn srt_paragraphs(t: &str) -> Vec<Para> {
    let lines: Vec<&str> = t.lines().map(str::trim).collect();
    lines
        .split(|l| l.is_empty())
        .map(|cue| {
            let text: Vec<&str> =
                cue.iter().copied().filter(|l| !l.contains("-->") && !l.chars().all(|c| c.is_ascii_digit())).collect();
            collapse_ws(&strip_tags(&text.join(" ")))
        })
        .filter(|s| !s.is_empty())
        .map(text_para)
        .collect()
}

fn strip_tags(s: &str) -> String {
    let mut out = String::new();
    let mut in_tag = false;
    for c in s.chars() {
        match c {
            '<' => in_tag = true,
            '>' if in_tag => in_tag = false,
            _ if !in_tag => out.push(c),
            _ => {}
        }
    }
    out
}

fn parse_sb(stem: &str, text: &str, format: BookFormat, mut zip: Option<(&mut Zip, &str)>) -> Res<Parsed> {
    let v: Value = serde_json::from_str(text).map_err(|e| invalid(format!("bad SB JSON: {e}")))?;
    let s = |v: &Value| v.as_str().map(str::trim).unwrap_or("").to_string();
    let name = s(&v["name"]);
    let mut book = Parsed::new(format, if name.is_empty() { stem.to_string() } else { name });
    book.author = s(&v["author"]);
    let direction = s(&v["direction"]);
    let (src, tgt) = direction.split_once('-').unwrap_or((&direction, ""));
    let (src, tgt) = (lang_code(src), lang_code(tgt));
    book.lang = Some(src.clone()).filter(|l| !l.is_empty());
    book.target = Some(tgt.clone()).filter(|l| !l.is_empty());
    let chapters = v["chapters"].as_array().ok_or_else(|| invalid("SB JSON has no chapters"))?;
    let mut images = Vec::new();
    for (i, ch) in chapters.iter().enumerate() {
        let mut paras = Vec::new();
        for p in ch["paragraphs"].as_array().map(Vec::as_slice).unwrap_or(&[]) {
            let Value::Object(m) = p else { continue };
            let image = m.get("image").and_then(Value::as_str).map(str::to_string);
            let keys: Vec<&String> = m.keys().filter(|k| *k != "image").collect();
            let pick = |want: &str, not: Option<&String>| keys.iter().copied().find(|k| *k == want && Some(*k) != not);
            let orig = pick(&src, None).or_else(|| pick("en", None)).or_else(|| keys.first().copied());
            let tr = pick(&tgt, orig)
                .or_else(|| pick("ru", orig))
                .or_else(|| keys.iter().copied().find(|k| Some(*k) != orig));
            let text = orig.map(|k| s(&m[k])).unwrap_or_default();
            let translation = tr.map(|k| s(&m[k])).filter(|t| !t.is_empty());
            if text.is_empty() && image.is_none() {
                continue;
            }
            if let Some(img) = &image {
                images.push(img.clone());
            }
            paras.push(Para { text, translation, image, heading: false });
        }
        let title = s(&ch["chapterName"]);
        let title = if title.is_empty() { format!("Chapter {}", i + 1) } else { title };
        book.chapters.push(Chapter { path: format!("ch{}", i + 1), title, paras });
    }
    if let Some((zip, dir)) = zip.as_mut() {
        let cover = v["cover"].as_str().map(str::to_string);
        for id in images.into_iter().chain(cover.clone()) {
            if book.media.iter().any(|m| m.id == id) {
                continue;
            }
            if let Some(bytes) = read_entry(zip, &resolve(dir, &id)) {
                book.media.push(Media { mime: mime_of(&id), id, bytes });
            }
        }
        book.cover = cover.filter(|c| book.media.iter().any(|m| &m.id == c));
    }
    Ok(book)
}

fn parse_zip(stem: &str, bytes: &[u8]) -> Res<Parsed> {
    let mut zip = zip::ZipArchive::new(Cursor::new(bytes)).map_err(|e| invalid(format!("bad zip archive: {e}")))?;
    let names: Vec<String> = zip.file_names().map(String::from).collect();
    let has = |suffix: &str| names.iter().find(|n| n.to_lowercase().ends_with(suffix)).cloned();
    if names.iter().any(|n| n == "META-INF/container.xml") {
        return parse_epub(&mut zip);
    }
    if let Some(name) = has(".fb2") {
        let data = read_entry(&mut zip, &name).ok_or_else(|| invalid("unreadable .fb2 entry"))?;
        return parse_fb2(&data);
    }
    if let Some(name) = has(".sb").or_else(|| has(".json")) {
        let text = read_text(&mut zip, &name).ok_or_else(|| invalid("unreadable SB entry"))?;
        return parse_sb(stem, &text, BookFormat::SB2, Some((&mut zip, dir_of(&name))));
    }
    Err(invalid("zip archive holds no EPUB, FB2 or SB book"))
}

/// Paragraphs from (X)HTML or FB2 body events: block elements end paragraphs, headings are
/// flagged, images become image paragraphs.
#[derive(Default)]
struct Blocks {
    paras: Vec<Para>,
    buf: String,
    heading: usize,
    skip: usize,
}

const BLOCK: &[&str] = &[
    "p",
    "div",
    "h1",
    "h2",
    "h3",
    "h4",
    "h5",
    "h6",
    "li",
    "blockquote",
    "tr",
    "dt",
    "dd",
    "pre",
    "br",
    "hr",
    "section",
    "body",
    "title",
    "subtitle",
    "v",
    "text-author",
    "stanza",
    "poem",
    "epigraph",
    "cite",
    "table",
    "ul",
    "ol",
    "figure",
    "figcaption",
    "td",
    "th",
];
const HEADING: &[&str] = &["h1", "h2", "h3", "h4", "h5", "h6", "title", "subtitle"];
const SKIP: &[&str] = &["head", "script", "style", "binary"];

impl Blocks {
    fn flush(&mut self) {
        let text = collapse_ws(&self.buf);
        self.buf.clear();
        if !text.is_empty() {
            self.paras.push(Para { text, translation: None, image: None, heading: self.heading > 0 });
        }
    }

    fn feed(&mut self, ev: &Ev, image: &dyn Fn(&str) -> String) {
        match ev {
            Ev::Start { name, empty, .. } => {
                if SKIP.contains(&name.as_str()) {
                    if !*empty {
                        self.skip += 1;
                    }
                    return;
                }
                if self.skip > 0 {
                    return;
                }
                if name == "img" || name == "image" {
                    if let Some(src) = ev.attr("src").or_else(|| ev.attr("href")) {
                        self.flush();
                        self.paras.push(Para {
                            text: String::new(),
                            translation: None,
                            image: Some(image(src)),
                            heading: false,
                        });
                    }
                } else if BLOCK.contains(&name.as_str()) {
                    self.flush();
                    if HEADING.contains(&name.as_str()) && !*empty {
                        self.heading += 1;
                    }
                }
            }
            Ev::End(name) => {
                if SKIP.contains(&name.as_str()) {
                    self.skip = self.skip.saturating_sub(1);
                } else if self.skip == 0 && BLOCK.contains(&name.as_str()) {
                    self.flush();
                    if HEADING.contains(&name.as_str()) {
                        self.heading = self.heading.saturating_sub(1);
                    }
                }
            }
            Ev::Text(t) if self.skip == 0 => self.buf.push_str(t),
            Ev::Text(_) => {}
        }
    }
}

/// The text between the first `<tag>` and its end.
fn text_of(evs: &[Ev], tag: &str) -> Option<String> {
    let start = evs.iter().position(|e| e.is_start(tag))?;
    let mut out = String::new();
    for e in &evs[start + 1..] {
        match e {
            Ev::Text(t) => out.push_str(t),
            Ev::End(n) if n == tag => break,
            _ => {}
        }
    }
    Some(collapse_ws(&out)).filter(|s| !s.is_empty())
}

fn first_heading(paras: &[Para]) -> Option<String> {
    paras.iter().find(|p| p.heading).map(|p| p.text.clone())
}

fn parse_epub(zip: &mut Zip) -> Res<Parsed> {
    let container = read_text(zip, "META-INF/container.xml").ok_or_else(|| invalid("unreadable container.xml"))?;
    let opf_path = xml::parse(&container)
        .iter()
        .find(|e| e.is_start("rootfile"))
        .and_then(|e| e.attr("full-path").map(str::to_string))
        .ok_or_else(|| invalid("EPUB container names no package file"))?;
    let opf = read_text(zip, &opf_path).ok_or_else(|| invalid("EPUB package file is missing"))?;
    let base = dir_of(&opf_path);
    let evs = xml::parse(&opf);
    let mut book = Parsed::new(BookFormat::EPUB, text_of(&evs, "title").unwrap_or_else(|| "Untitled".into()));
    book.author = text_of(&evs, "creator").unwrap_or_default();
    book.lang = text_of(&evs, "language");
    // manifest: id → (zip path, media type, properties)
    let items: Vec<(String, String, String, String)> = evs
        .iter()
        .filter(|e| e.is_start("item"))
        .map(|e| {
            let a = |k| e.attr(k).unwrap_or("").to_string();
            (a("id"), resolve(base, &a("href")), a("media-type"), a("properties"))
        })
        .collect();
    let cover_id =
        evs.iter().find(|e| e.is_start("meta") && e.attr("name") == Some("cover")).and_then(|e| e.attr("content"));
    for (id, path, mime, props) in &items {
        if !mime.starts_with("image/") {
            continue;
        }
        if let Some(bytes) = read_entry(zip, path) {
            if props.split_whitespace().any(|p| p == "cover-image") || Some(id.as_str()) == cover_id {
                book.cover = Some(path.clone());
            }
            book.media.push(Media { id: path.clone(), mime: Some(mime.clone()), bytes });
        }
    }
    let spine = evs.iter().filter(|e| e.is_start("itemref")).filter_map(|e| e.attr("idref"));
    for idref in spine {
        let Some((_, path, mime, _)) = items.iter().find(|i| i.0 == idref) else { continue };
        if !mime.contains("html") {
            continue;
        }
        let Some(html) = read_text(zip, path) else { continue };
        let dir = dir_of(path);
        let mut blocks = Blocks::default();
        for ev in xml::parse(&html) {
            blocks.feed(&ev, &|src| resolve(dir, src));
        }
        blocks.flush();
        if !blocks.paras.is_empty() {
            let n = book.chapters.len() + 1;
            let title = first_heading(&blocks.paras).unwrap_or_else(|| format!("Chapter {n}"));
            book.chapters.push(Chapter { path: path.clone(), title, paras: blocks.paras });
        }
    }
    Ok(book)
}

fn parse_fb2(bytes: &[u8]) -> Res<Parsed> {
    let text = decode_xml(bytes);
    let evs = xml::parse(&text);
    if !evs.iter().any(|e| e.is_start("fictionbook")) {
        return Err(invalid("not an FB2 book"));
    }
    let mut book = Parsed::new(BookFormat::FB2, text_of(&evs, "book-title").unwrap_or_else(|| "Untitled".into()));
    if let Some(a) = evs.iter().position(|e| e.is_start("author")) {
        let end = evs[a..].iter().position(|e| matches!(e, Ev::End(n) if n == "author")).map_or(evs.len(), |i| a + i);
        let part = &evs[a..end];
        let names: Vec<String> =
            ["first-name", "middle-name", "last-name"].iter().filter_map(|t| text_of(part, t)).collect();
        book.author = names.join(" ");
    }
    book.lang = text_of(&evs, "lang");
    if let Some(c) = evs.iter().position(|e| e.is_start("coverpage")) {
        book.cover = evs[c..]
            .iter()
            .find(|e| e.is_start("image"))
            .and_then(|e| e.attr("href"))
            .map(|h| h.trim_start_matches('#').to_string());
    }
    for (i, e) in evs.iter().enumerate() {
        if !e.is_start("binary") {
            continue;
        }
        let data: String = evs[i + 1..]
            .iter()
            .take_while(|e| !matches!(e, Ev::End(_)))
            .filter_map(|e| if let Ev::Text(t) = e { Some(t.as_str()) } else { None })
            .collect::<String>()
            .split_whitespace()
            .collect();
        if let (Some(id), Ok(bytes)) = (e.attr("id"), base64::decode(data)) {
            book.media.push(Media { id: id.to_string(), mime: e.attr("content-type").map(str::to_string), bytes });
        }
    }
    book.cover = book.cover.filter(|c| book.media.iter().any(|m| &m.id == c));
    // The first <body> only (later bodies hold notes). Each innermost <section> is a chapter;
    // headings of enclosing sections lead into the chapter that follows them.
    let start = evs.iter().position(|e| e.is_start("body")).ok_or_else(|| invalid("FB2 book has no body"))?;
    let mut blocks = Blocks::default();
    let mut title_from = 0;
    let fb2_image = |h: &str| h.trim_start_matches('#').to_string();
    let finish = |paras: Vec<Para>, title_from: usize, chapters: &mut Vec<Chapter>| {
        if !paras.is_empty() {
            let n = chapters.len() + 1;
            let title = first_heading(&paras[title_from.min(paras.len())..])
                .or_else(|| first_heading(&paras))
                .unwrap_or_else(|| format!("Chapter {n}"));
            chapters.push(Chapter { path: format!("section{n}"), title, paras });
        }
    };
    for ev in &evs[start + 1..] {
        if matches!(ev, Ev::End(n) if n == "body") {
            break;
        }
        blocks.feed(ev, &fb2_image);
        match ev {
            Ev::Start { name, empty: false, .. } if name == "section" => {
                if blocks.paras.iter().any(|p| !p.heading) {
                    finish(std::mem::take(&mut blocks.paras), title_from, &mut book.chapters);
                }
                title_from = blocks.paras.len();
            }
            Ev::End(name) if name == "section" => {
                finish(std::mem::take(&mut blocks.paras), title_from, &mut book.chapters);
                title_from = 0;
            }
            _ => {}
        }
    }
    blocks.flush();
    finish(blocks.paras, title_from, &mut book.chapters);
    Ok(book)
}

const BOOK_COLS: &str = "id, title, author, filename, format, source_lang, target_lang, total_words, total_chapters, \
                         is_parallel, cover, added_at";

fn meta_row(r: &rusqlite::Row) -> rusqlite::Result<BookMeta> {
    Ok(BookMeta {
        id: r.get(0)?,
        title: r.get(1)?,
        author: r.get(2)?,
        filename: r.get(3)?,
        format: BookFormat::from_code(r.get(4)?).unwrap_or(BookFormat::TXT),
        source_lang: r.get(5)?,
        target_lang: r.get(6)?,
        total_words: r.get(7)?,
        total_chapters: r.get(8)?,
        is_parallel: r.get(9)?,
        cover_path: r.get(10)?,
        added_at_epoch_ms: r.get(11)?,
    })
}

pub fn book_meta(conn: &Connection, id: i64) -> Res<BookMeta> {
    conn.query_row(&format!("SELECT {BOOK_COLS} FROM books WHERE id = ?1"), params![id], meta_row)
        .optional()?
        .ok_or_else(|| not_found_book(id))
}

impl Engine {
    pub fn import_book_bytes(&self, filename: &str, bytes: &[u8], default_src: &str, target: &str) -> Res<BookMeta> {
        let mut book = parse(filename, bytes)?;
        book.chapters.retain(|c| !c.paras.is_empty());
        if book.chapters.is_empty() {
            return Err(invalid("the file holds no readable text"));
        }
        let src =
            book.lang.as_deref().map(lang_code).filter(|l| !l.is_empty()).unwrap_or_else(|| lang_code(default_src));
        let tgt = book.target.as_deref().map(lang_code).filter(|l| !l.is_empty()).unwrap_or_else(|| lang_code(target));
        let words: Vec<usize> =
            book.chapters.iter().map(|c| c.paras.iter().map(|p| words::tokens(&p.text).len()).sum()).collect();
        let parallel = book.chapters.iter().flat_map(|c| &c.paras).any(|p| p.translation.is_some());
        let mut conn = self.conn();
        let tx = conn.transaction()?;
        tx.execute(
            "INSERT INTO books(title, author, filename, format, source_lang, target_lang, total_words, total_chapters, \
             is_parallel, cover, added_at) VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11)",
            params![
                book.title,
                book.author,
                filename,
                book.format.code(),
                src,
                tgt,
                words.iter().sum::<usize>() as i64,
                book.chapters.len() as i64,
                parallel,
                book.cover,
                now_ms()
            ],
        )?;
        let id = tx.last_insert_rowid();
        for (ord, (ch, w)) in book.chapters.iter().zip(&words).enumerate() {
            tx.execute(
                "INSERT INTO chapters(book_id, ord, path, title, words) VALUES (?1, ?2, ?3, ?4, ?5)",
                params![id, ord as i64, ch.path, ch.title, *w as i64],
            )?;
            let mut stmt = tx.prepare_cached(
                "INSERT INTO paragraphs(book_id, chapter_path, idx, original, translation, image_ref, is_heading) \
                 VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7)",
            )?;
            for (i, p) in ch.paras.iter().enumerate() {
                stmt.execute(params![id, ch.path, i as i64, p.text, p.translation, p.image, p.heading])?;
            }
        }
        for m in &book.media {
            tx.execute(
                "INSERT OR REPLACE INTO media(book_id, id, mime, bytes) VALUES (?1, ?2, ?3, ?4)",
                params![id, m.id, m.mime, m.bytes],
            )?;
        }
        tx.commit()?;
        book_meta(&conn, id)
    }

    /// Most recently read first, then the newest imports.
    pub fn list_books(&self) -> Res<Vec<BookMeta>> {
        let conn = self.conn();
        let mut stmt =
            conn.prepare(&format!("SELECT {BOOK_COLS} FROM books ORDER BY last_read_at DESC, added_at DESC, id DESC"))?;
        let rows = stmt.query_map([], meta_row)?;
        Ok(rows.collect::<Result<_, _>>()?)
    }

    /// Blank title or languages keep the current ones.
    pub fn update_book_settings(&self, id: i64, title: &str, src: &str, tgt: &str, parallel: bool) -> Res<BookMeta> {
        let conn = self.conn();
        let n = conn.execute(
            "UPDATE books SET title = COALESCE(NULLIF(?2, ''), title), source_lang = COALESCE(NULLIF(?3, ''), source_lang), \
             target_lang = COALESCE(NULLIF(?4, ''), target_lang), is_parallel = ?5 WHERE id = ?1",
            params![id, title.trim(), lang_code(src), lang_code(tgt), parallel],
        )?;
        if n == 0 {
            return Err(not_found_book(id));
        }
        book_meta(&conn, id)
    }

    /// Removes the book with its chapters, media, bookmark, stats and highlights; word cards
    /// made from it stay in the vocabulary without the book link.
    pub fn delete_book(&self, id: i64) -> Res<()> {
        let mut conn = self.conn();
        let tx = conn.transaction()?;
        if tx.execute("DELETE FROM books WHERE id = ?1", params![id])? == 0 {
            return Err(not_found_book(id));
        }
        for table in ["chapters", "paragraphs", "media", "bookmarks", "reading_stats", "highlights"] {
            tx.execute(&format!("DELETE FROM {table} WHERE book_id = ?1"), params![id])?;
        }
        tx.execute("UPDATE cards SET book_id = NULL WHERE book_id = ?1", params![id])?;
        tx.commit()?;
        Ok(())
    }

    /// SB JSON with language-keyed paragraphs (`{"<src>": original, "<tgt>": translation}`),
    /// which the importer maps back through the direction.
    pub fn export_book_sb_json(&self, id: i64) -> Res<String> {
        let conn = self.conn();
        let meta = book_meta(&conn, id)?;
        let src = if meta.source_lang.is_empty() { "en".to_string() } else { meta.source_lang.clone() };
        let tgt = if meta.target_lang.is_empty() || meta.target_lang == src {
            "translation".into()
        } else {
            meta.target_lang.clone()
        };
        let mut chapters = Vec::new();
        let mut stmt = conn.prepare("SELECT path, title FROM chapters WHERE book_id = ?1 ORDER BY ord")?;
        let chs: Vec<(String, String)> =
            stmt.query_map(params![id], |r| Ok((r.get(0)?, r.get(1)?)))?.collect::<Result<_, _>>()?;
        let mut pstmt = conn.prepare(
            "SELECT original, COALESCE(user_translation, translation), image_ref FROM paragraphs \
             WHERE book_id = ?1 AND chapter_path = ?2 ORDER BY idx",
        )?;
        for (path, title) in chs {
            let rows = pstmt.query_map(params![id, path], |r| {
                Ok((r.get::<_, String>(0)?, r.get::<_, Option<String>>(1)?, r.get::<_, Option<String>>(2)?))
            })?;
            let mut paras = Vec::new();
            for row in rows {
                let (original, translation, image) = row?;
                let mut p = Map::new();
                if let Some(img) = image {
                    p.insert("image".into(), json!(img));
                }
                if !original.is_empty() {
                    p.insert(src.clone(), json!(original));
                }
                if let Some(t) = translation {
                    p.insert(tgt.clone(), json!(t));
                }
                paras.push(Value::Object(p));
            }
            chapters.push(json!({"chapterName": title, "paragraphs": paras}));
        }
        let doc = json!({
            "name": meta.title,
            "author": meta.author,
            "direction": format!("{}-{}", meta.source_lang, meta.target_lang),
            "chapters": chapters,
        });
        Ok(serde_json::to_string_pretty(&doc).unwrap_or_default())
    }

    pub fn get_book_cover(&self, id: i64) -> Res<Option<Vec<u8>>> {
        let conn = self.conn();
        let cover = book_meta(&conn, id)?.cover_path;
        Ok(conn
            .query_row("SELECT bytes FROM media WHERE book_id = ?1 AND id = ?2", params![id, cover], |r| r.get(0))
            .optional()?)
    }

    pub fn get_book_media(&self, id: i64, media_id: &str) -> Res<Option<crate::model::MediaAsset>> {
        let conn = self.conn();
        book_meta(&conn, id)?;
        Ok(conn
            .query_row("SELECT id, mime, bytes FROM media WHERE book_id = ?1 AND id = ?2", params![id, media_id], |r| {
                Ok(crate::model::MediaAsset {
                    id: r.get(0)?,
                    mime_type: r.get(1)?,
                    bytes: crate::model::Bytes(r.get(2)?),
                })
            })
            .optional()?)
    }
}
