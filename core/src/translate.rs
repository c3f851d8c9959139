//! Translation: the offline dictionary (import, count, lookup), the provider pipeline with its
//! cache and latency stats, and explanations through a configured LLM.

use crate::books::lang_code;
use crate::model::{ByokConfig, ExplainMode, ProviderLatency, TranslationOutcome, TranslationVariant};
use crate::providers::{self, ProviderAnswer, TranslateRequest};
use crate::words::normalize;
use crate::{CoreError, Engine, Res};
use rusqlite::{params, Connection, OptionalExtension};
use serde_json::{json, Value};
use std::time::Instant;

const OFFLINE: &str = "offline_dict";
const BYOK: [&str; 4] = ["deepl", "openai", "claude", "openrouter"];
const LLM: [&str; 3] = ["openai", "claude", "openrouter"];
const DIRECT: [&str; 4] = ["google_direct", "lingva_direct", "mymemory_direct", "reverso_direct"];

struct Entry {
    word: String,
    translation: String,
    ipa: Option<String>,
    pos: Option<String>,
}

fn invalid(msg: &str) -> CoreError {
    CoreError::InvalidFormat(msg.into())
}

fn unavailable(msg: String) -> CoreError {
    CoreError::TranslationUnavailable(msg)
}

/// Rows of comma-separated values with `"quoted, ""escaped"""` fields.
fn csv_rows(text: &str) -> Vec<Vec<String>> {
    let (mut rows, mut row, mut field, mut quoted) = (vec![], vec![], String::new(), false);
    let mut chars = text.chars().peekable();
    while let Some(c) = chars.next() {
        match (quoted, c) {
            (true, '"') if chars.peek() == Some(&'"') => {
                field.push('"');
                chars.next();
            }
            (true, '"') => quoted = false,
            (true, _) => field.push(c),
            (false, '"') => quoted = true,
            (false, ',') => row.push(std::mem::take(&mut field)),
            (false, '\n') => {
                row.push(std::mem::take(&mut field));
                rows.push(std::mem::take(&mut row));
            }
            (false, '\r') => {}
            (false, _) => field.push(c),
        }
    }
    if !field.is_empty() || !row.is_empty() {
        row.push(field);
        rows.push(row);
    }
    rows
}

/// TSV `word<TAB>translation[<TAB>IPA[<TAB>pos]]`, CSV with the same columns, or a JSON array
/// of `{word, translation, transcription?, pos?}`.
fn parse_dictionary(filename: &str, text: &str) -> Res<Vec<Entry>> {
    let t = text.trim_start();
    let name = filename.to_lowercase();
    let rows: Vec<Vec<String>> = if t.starts_with('[') || t.starts_with('{') || name.ends_with(".json") {
        let v: Value = serde_json::from_str(t).map_err(|_| invalid("the dictionary is not valid JSON"))?;
        let items = v.as_array().ok_or_else(|| invalid("a JSON dictionary must be an array of entries"))?;
        let s = |e: &Value, k: &str| e[k].as_str().unwrap_or("").to_string();
        items.iter().map(|e| vec![s(e, "word"), s(e, "translation"), s(e, "transcription"), s(e, "pos")]).collect()
    } else if t.contains('\t') {
        t.lines().filter(|l| !l.starts_with('#')).map(|l| l.split('\t').map(String::from).collect()).collect()
    } else if t.contains(',') {
        csv_rows(t)
    } else {
        return Err(invalid("the dictionary is not TSV, CSV or JSON"));
    };
    let field = |r: &[String], i: usize| r.get(i).map(|f| f.trim().to_string()).filter(|f| !f.is_empty());
    let entries: Vec<Entry> = rows
        .iter()
        .enumerate()
        .filter_map(|(i, r)| {
            let (word, translation) = (field(r, 0)?, field(r, 1)?);
            if i == 0 && word.eq_ignore_ascii_case("word") {
                return None;
            }
            Some(Entry { word: normalize(&word), translation, ipa: field(r, 2), pos: field(r, 3) })
        })
        .filter(|e| !e.word.is_empty())
        .collect();
    if entries.is_empty() {
        return Err(invalid("no dictionary entries found"));
    }
    Ok(entries)
}

fn dictionary_lookup(conn: &Connection, text: &str, src: &str, tgt: &str) -> Res<Option<ProviderAnswer>> {
    let row = conn
        .query_row(
            "SELECT translation, ipa, pos FROM dictionary WHERE word = ?1 AND source_lang = ?2 AND target_lang = ?3",
            params![normalize(text), src, tgt],
            |r| Ok((r.get::<_, String>(0)?, r.get::<_, Option<String>>(1)?, r.get::<_, Option<String>>(2)?)),
        )
        .optional()?;
    Ok(row.map(|(translation, ipa, pos)| {
        let variants = translation.split([',', ';']).map(|t| t.trim().to_string()).filter(|t| !t.is_empty()).collect();
        ProviderAnswer { primary: translation, transcription: ipa, variants: vec![(pos, variants)] }
    }))
}

fn answer_json(a: &ProviderAnswer, provider: &str) -> String {
    let variants: Vec<Value> = a.variants.iter().map(|(pos, t)| json!({"pos": pos, "translations": t})).collect();
    json!({"primary": a.primary, "transcription": a.transcription, "variants": variants, "provider": provider})
        .to_string()
}

fn outcome(text: &str, v: &Value, from_cache: bool, latency_ms: u64) -> TranslationOutcome {
    let s = |v: &Value| v.as_str().map(str::to_string);
    let variants = v["variants"]
        .as_array()
        .map(Vec::as_slice)
        .unwrap_or(&[])
        .iter()
        .map(|x| TranslationVariant {
            part_of_speech: s(&x["pos"]),
            translations: x["translations"].as_array().map_or(vec![], |a| a.iter().filter_map(s).collect()),
            examples: vec![],
        })
        .collect();
    TranslationOutcome {
        source_text: text.to_string(),
        primary_translation: s(&v["primary"]).unwrap_or_default(),
        transcription: s(&v["transcription"]).filter(|t| !t.is_empty()),
        variants,
        provider_id: s(&v["provider"]).unwrap_or_default(),
        from_cache,
        latency_ms,
    }
}

impl Engine {
    /// Upserts on (word, source, target) and drops cached answers the dictionary may now give;
    /// returns the number of entries read.
    pub fn import_dictionary_bytes(&self, filename: &str, bytes: &[u8], src: &str, tgt: &str) -> Res<u32> {
        let bytes = bytes.strip_prefix(b"\xEF\xBB\xBF").unwrap_or(bytes);
        let text = std::str::from_utf8(bytes).map_err(|_| invalid("the dictionary is not UTF-8 text"))?;
        let entries = parse_dictionary(filename, text)?;
        let (src, tgt) = (lang_code(src), lang_code(tgt));
        let mut conn = self.conn();
        let tx = conn.transaction()?;
        {
            let mut stmt = tx.prepare(
                "INSERT INTO dictionary(word, source_lang, target_lang, translation, ipa, pos) VALUES (?1, ?2, ?3, ?4, ?5, ?6) \
                 ON CONFLICT(word, source_lang, target_lang) DO UPDATE SET translation = excluded.translation, \
                 ipa = excluded.ipa, pos = excluded.pos",
            )?;
            for e in &entries {
                stmt.execute(params![e.word, src, tgt, e.translation, e.ipa, e.pos])?;
            }
        }
        tx.execute("DELETE FROM translation_cache WHERE provider IN ('pipeline', ?1)", params![OFFLINE])?;
        tx.commit()?;
        Ok(entries.len() as u32)
    }

    pub fn count_dictionary_entries(&self, src: Option<String>, tgt: Option<String>) -> Res<u64> {
        let (src, tgt) = (src.map(|l| lang_code(&l)), tgt.map(|l| lang_code(&l)));
        let n: i64 = self.conn().query_row(
            "SELECT COUNT(*) FROM dictionary WHERE (?1 IS NULL OR source_lang = ?1) AND (?2 IS NULL OR target_lang = ?2)",
            params![src, tgt],
            |r| r.get(0),
        )?;
        Ok(n as u64)
    }

    fn byok_config(&self, provider: &str) -> Option<&ByokConfig> {
        self.byok.iter().find(|c| c.provider == provider)
    }

    /// Provider ids in the order they are tried: the offline dictionary (single words), the
    /// configured keys, then the direct services.
    fn pipeline(&self, single: bool) -> Vec<String> {
        let byok = BYOK.iter().filter(|p| self.byok_config(p).is_some()).map(|p| format!("{p}_byok"));
        single
            .then(|| OFFLINE.to_string())
            .into_iter()
            .chain(byok)
            .chain(DIRECT.iter().map(|d| d.to_string()))
            .collect()
    }

    /// Errors name the provider ("<id>: <reason>").
    fn run_provider(&self, id: &str, req: &TranslateRequest) -> Result<ProviderAnswer, String> {
        if id == OFFLINE {
            let found = dictionary_lookup(&self.conn(), req.text, req.source_lang, req.target_lang);
            let found = found.map_err(|_| format!("{OFFLINE}: dictionary unreadable"))?;
            return found.ok_or_else(|| format!("{OFFLINE}: no entry for this text"));
        }
        let cfg = id.strip_suffix("_byok").and_then(|p| self.byok_config(p));
        let (key, model) = (cfg.map(|c| c.api_key.as_str()), cfg.and_then(|c| c.model.as_deref()));
        providers::translate(id, key, model, self.base_url.as_deref(), req)
    }

    fn record(&self, id: &str, ms: u64, ok: bool) {
        let mut stats = self.stats.lock().unwrap_or_else(|e| e.into_inner());
        let s = stats.entry(id.to_string()).or_default();
        if ok {
            s.total_ms += ms;
            s.successes += 1;
        } else {
            s.failures += 1;
        }
    }

    fn count_lookup(&self, book_id: Option<i64>) -> Res<()> {
        if let Some(id) = book_id {
            self.conn().execute(
                "INSERT INTO reading_stats(book_id, translation_clicks) SELECT id, 1 FROM books WHERE id = ?1 \
                 ON CONFLICT(book_id) DO UPDATE SET translation_clicks = translation_clicks + 1",
                params![id],
            )?;
        }
        Ok(())
    }

    /// With a provider id only that provider is asked; without one the pipeline is tried in
    /// order. Answers are cached per (text, languages, provider or pipeline, single flag), and
    /// each lookup made from a book counts as a translation click of that book.
    #[allow(clippy::too_many_arguments)]
    pub fn translate_text(
        &self,
        text: &str,
        src: &str,
        tgt: &str,
        context: Option<String>,
        book_id: Option<i64>,
        single: bool,
        provider: Option<String>,
    ) -> Res<TranslationOutcome> {
        let started = Instant::now();
        let text = text.trim();
        if text.is_empty() {
            return Err(CoreError::InvalidInput("nothing to translate".into()));
        }
        let (src, tgt) = (lang_code(src), lang_code(tgt));
        let provider = provider.map(|p| p.trim().to_string()).filter(|p| !p.is_empty());
        let ids = match &provider {
            Some(p) if self.pipeline(true).contains(p) => vec![p.clone()],
            Some(p) if BYOK.iter().any(|b| p == &format!("{b}_byok")) => {
                return Err(unavailable(format!("{p} is not configured: add its API key in Settings")))
            }
            Some(p) => return Err(unavailable(format!("unknown translation provider '{p}'"))),
            None => self.pipeline(single),
        };
        let cache_key = provider.as_deref().unwrap_or("pipeline");
        let cached: Option<String> = self
            .conn()
            .query_row(
                "SELECT answer FROM translation_cache WHERE text = ?1 AND source_lang = ?2 AND target_lang = ?3 \
                 AND provider = ?4 AND single = ?5",
                params![text, src, tgt, cache_key, single],
                |r| r.get(0),
            )
            .optional()?;
        if let Some(v) = cached.and_then(|c| serde_json::from_str::<Value>(&c).ok()) {
            self.count_lookup(book_id)?;
            return Ok(outcome(text, &v, true, started.elapsed().as_millis() as u64));
        }
        let context = context.filter(|c| !c.trim().is_empty());
        let req = TranslateRequest {
            text,
            source_lang: &src,
            target_lang: &tgt,
            context: context.as_deref(),
            is_single_word: single,
        };
        let mut failures = Vec::new();
        for id in ids {
            let t0 = Instant::now();
            let res = self.run_provider(&id, &req).and_then(|a| {
                if a.primary.trim().is_empty() {
                    Err(format!("{id}: empty answer"))
                } else {
                    Ok(a)
                }
            });
            let ms = t0.elapsed().as_millis() as u64;
            self.record(&id, ms, res.is_ok());
            match res {
                Ok(answer) => {
                    let json = answer_json(&answer, &id);
                    self.conn().execute(
                        "INSERT OR REPLACE INTO translation_cache(text, source_lang, target_lang, provider, single, answer) \
                         VALUES (?1, ?2, ?3, ?4, ?5, ?6)",
                        params![text, src, tgt, cache_key, single, json],
                    )?;
                    self.count_lookup(book_id)?;
                    let v: Value = serde_json::from_str(&json).unwrap_or(Value::Null);
                    return Ok(outcome(text, &v, false, ms));
                }
                Err(e) => failures.push(e),
            }
        }
        Err(unavailable(format!(
            "no translation provider answered ({}); add a DeepL, OpenAI or Claude key or import an offline dictionary",
            failures.join("; ")
        )))
    }

    /// The pipeline in order with average latency and failures since the engine opened.
    pub fn provider_status(&self) -> Vec<ProviderLatency> {
        let stats = self.stats.lock().unwrap_or_else(|e| e.into_inner());
        self.pipeline(true)
            .into_iter()
            .map(|id| {
                let s = stats.get(&id).copied().unwrap_or_default();
                ProviderLatency {
                    avg_ms: s.total_ms.checked_div(s.successes).unwrap_or(0),
                    failure_count: s.failures,
                    provider_id: id,
                }
            })
            .collect()
    }

    /// Asks the first configured LLM (OpenAI, Claude, OpenRouter) about `text` in this mode.
    pub fn explain_in_context(
        &self,
        text: &str,
        src: &str,
        tgt: &str,
        context: Option<String>,
        mode: ExplainMode,
    ) -> Res<String> {
        let text = text.trim();
        if text.is_empty() {
            return Err(CoreError::InvalidInput("nothing to explain".into()));
        }
        let cfg = LLM.iter().find_map(|p| self.byok_config(p)).ok_or_else(|| {
            unavailable("no LLM provider configured: add an OpenAI, Claude or OpenRouter key in Settings".into())
        })?;
        let context = context.filter(|c| !c.trim().is_empty());
        let (src, tgt) = (lang_code(src), lang_code(tgt));
        providers::explain(
            &cfg.provider,
            &cfg.api_key,
            cfg.model.as_deref(),
            self.base_url.as_deref(),
            text,
            &src,
            &tgt,
            context.as_deref(),
            mode.name(),
        )
        .map_err(unavailable)
    }
}
