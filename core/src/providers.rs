//! HTTP clients for the translation providers (Google, Lingva, MyMemory, Reverso, DeepL) and the
//! LLM chat APIs (OpenAI, Anthropic Claude, OpenRouter) that translate text and explain words.
//! Each provider has one small function that sends its public API's request and reads its answer.
//! `base_url`, when given, replaces the provider's host (same path and body), so a self-hosted or
//! stand-in server (stubs/provider_server.py) can answer.

use serde_json::{json, Value};
use std::sync::Arc;
use std::time::Duration;

#[derive(Debug, Clone, Copy)]
pub struct TranslateRequest<'a> {
    pub text: &'a str,
    pub source_lang: &'a str,
    pub target_lang: &'a str,
    pub context: Option<&'a str>,
    pub is_single_word: bool,
}

#[derive(Debug, Clone)]
pub struct ProviderAnswer {
    pub primary: String,
    pub transcription: Option<String>,
    /// (part of speech, translations), e.g. (Some("noun"), ["дім", "будинок"]).
    pub variants: Vec<(Option<String>, Vec<String>)>,
}

const TIMEOUT: Duration = Duration::from_secs(15);
const USER_AGENT: &str = "Mozilla/5.0 (Linux; Android 14) SolsaBex";

/// provider_id: google_direct, lingva_direct, mymemory_direct, reverso_direct, deepl_byok,
/// openai_byok, claude_byok, openrouter_byok.
/// api_key/model: from the byok config for *_byok ids (None for *_direct). base_url: when Some,
/// every request goes to that base URL instead of the provider's own host, with the same path
/// and body, so a self-hosted server answers.
pub fn translate(
    provider_id: &str,
    api_key: Option<&str>,
    model: Option<&str>,
    base_url: Option<&str>,
    req: &TranslateRequest,
) -> Result<ProviderAnswer, String> {
    if req.text.trim().is_empty() {
        return Err("nothing to translate".into());
    }
    let key = || -> Result<&str, String> {
        api_key.map(str::trim).filter(|k| !k.is_empty()).ok_or_else(|| format!("{provider_id}: API key is missing"))
    };
    let answer = match provider_id {
        "google_direct" => google(base_url, req),
        "lingva_direct" => lingva(base_url, req),
        "mymemory_direct" => mymemory(base_url, req),
        "reverso_direct" => reverso(base_url, req),
        "deepl_byok" => deepl(key()?, base_url, req),
        "openai_byok" | "claude_byok" | "openrouter_byok" => {
            let provider = provider_id.trim_end_matches("_byok");
            let (system, user) = translate_prompt(req);
            llm_chat(provider, key()?, model, base_url, &system, &user).map(|t| parse_llm_translation(&t, req.is_single_word))
        }
        other => return Err(format!("unknown provider: {other}")),
    };
    answer.map_err(|e| format!("{provider_id}: {e}"))
}

/// provider: "openai" | "claude" | "openrouter"; mode: "EXPLANATION","DEFINITIONS","EXAMPLES",
/// "SYNONYMS","GRAMMAR","INITIAL_FORM","ETYMOLOGY","TRANSCRIPTION"
#[allow(clippy::too_many_arguments)]
pub fn explain(
    provider: &str,
    api_key: &str,
    model: Option<&str>,
    base_url: Option<&str>,
    text: &str,
    source_lang: &str,
    target_lang: &str,
    context: Option<&str>,
    mode: &str,
) -> Result<String, String> {
    if api_key.trim().is_empty() {
        return Err(format!("{provider}: API key is missing"));
    }
    let task = match mode {
        "EXPLANATION" => "explain what the text means, in simple words",
        "DEFINITIONS" => "give its dictionary definitions, numbered, one per line",
        "EXAMPLES" => "give 3 short example sentences using it, each followed by its translation",
        "SYNONYMS" => "list its synonyms (and antonyms, if any) in the source language",
        "GRAMMAR" => "explain its grammar: part of speech, form, and how it is used in this sentence",
        "INITIAL_FORM" => "give its dictionary form (lemma) and say which form the text is",
        "ETYMOLOGY" => "give its etymology in a few sentences",
        "TRANSCRIPTION" => "give its IPA transcription and a short pronunciation hint",
        other => return Err(format!("unknown explain mode: {other}")),
    };
    let mut system = format!(
        "You are a language tutor. Task ({mode}): for the text in the user message, written in {}, {task}. \
         Write your answer in {}. Be concise; plain text, no Markdown.",
        lang_label(source_lang),
        lang_label(target_lang)
    );
    if let Some(c) = context.filter(|c| !c.trim().is_empty()) {
        system.push_str(&format!("\nThe text appears in this passage: \"{}\"", c.trim()));
    }
    let answer = llm_chat(provider, api_key.trim(), model, base_url, &system, text.trim())
        .map_err(|e| format!("{provider}: {e}"))?;
    let answer = answer.trim().to_string();
    if answer.is_empty() { Err(format!("{provider}: empty answer")) } else { Ok(answer) }
}

// ---------------------------------------------------------------- shared helpers

/// Percent-encodes everything except RFC 3986 unreserved characters (UTF-8 bytes as %XX).
fn pct(s: &str) -> String {
    let mut out = String::with_capacity(s.len() * 3);
    for b in s.bytes() {
        if b.is_ascii_alphanumeric() || matches!(b, b'-' | b'_' | b'.' | b'~') {
            out.push(b as char);
        } else {
            out.push_str(&format!("%{b:02X}"));
        }
    }
    out
}

/// `base_url` (if any) or `https://{host}`, followed by `path` (which starts with '/').
fn endpoint(base_url: Option<&str>, host: &str, path: &str) -> String {
    match base_url.map(str::trim).filter(|b| !b.is_empty()) {
        Some(b) => format!("{}{}", b.trim_end_matches('/'), path),
        None => format!("https://{host}{path}"),
    }
}

fn query(pairs: &[(&str, &str)]) -> String {
    pairs.iter().map(|(k, v)| format!("{}={}", pct(k), pct(v))).collect::<Vec<_>>().join("&")
}

fn agent() -> ureq::Agent {
    let mut builder = ureq::AgentBuilder::new().timeout(TIMEOUT).user_agent(USER_AGENT);
    if let Ok(tls) = native_tls::TlsConnector::new() {
        builder = builder.tls_connector(Arc::new(tls));
    }
    builder.build()
}

fn get(url: &str) -> ureq::Request {
    agent().get(url)
}

fn post(url: &str) -> ureq::Request {
    agent().post(url)
}

/// Sends the request (with an optional JSON body) and parses the JSON answer; HTTP and network
/// failures become short readable messages.
fn fetch_json(req: ureq::Request, body: Option<Value>) -> Result<Value, String> {
    let result = match body {
        Some(b) => req.set("Accept", "application/json").send_json(b),
        None => req.set("Accept", "application/json").call(),
    };
    match result {
        Ok(resp) => {
            let text = resp.into_string().map_err(|e| format!("reading answer failed: {e}"))?;
            serde_json::from_str(&text).map_err(|_| format!("unexpected answer: {}", clip(&text, 120)))
        }
        Err(ureq::Error::Status(code, resp)) => {
            let text = resp.into_string().unwrap_or_default();
            let msg = serde_json::from_str::<Value>(&text)
                .ok()
                .and_then(|v| {
                    [&v["error"]["message"], &v["message"], &v["error"], &v["responseDetails"], &v["detail"]]
                        .into_iter()
                        .find_map(|m| m.as_str().map(str::to_string))
                })
                .unwrap_or_else(|| clip(&text, 120));
            let hint = match code {
                401 | 403 => " (check the API key)",
                429 => " (rate limited, try later)",
                _ => "",
            };
            Err(format!("HTTP {code}{hint}: {}", clip(&msg, 160)).trim_end_matches(": ").to_string())
        }
        Err(ureq::Error::Transport(t)) => Err(format!("network error: {}", clip(&t.to_string(), 160))),
    }
}

fn clip(s: &str, max: usize) -> String {
    let s = s.trim();
    if s.chars().count() <= max { s.to_string() } else { format!("{}…", s.chars().take(max).collect::<String>()) }
}

fn str_at(v: &Value) -> Option<String> {
    v.as_str().map(str::trim).filter(|s| !s.is_empty()).map(str::to_string)
}

fn strings(v: &Value) -> Vec<String> {
    v.as_array().map(|a| a.iter().filter_map(str_at).collect()).unwrap_or_default()
}

fn answer(primary: String, transcription: Option<String>, variants: Vec<(Option<String>, Vec<String>)>) -> Result<ProviderAnswer, String> {
    let primary = primary.trim().to_string();
    if primary.is_empty() {
        return Err("empty translation".into());
    }
    let variants = variants.into_iter().filter(|(_, w)| !w.is_empty()).collect();
    Ok(ProviderAnswer { primary, transcription: transcription.filter(|t| !t.trim().is_empty()), variants })
}

fn is_auto(lang: &str) -> bool {
    lang.is_empty() || lang.eq_ignore_ascii_case("auto")
}

fn lang_label(code: &str) -> String {
    let name = match code.to_ascii_lowercase().as_str() {
        "en" => "English", "uk" => "Ukrainian", "de" => "German", "fr" => "French", "es" => "Spanish",
        "it" => "Italian", "pl" => "Polish", "pt" => "Portuguese", "nl" => "Dutch", "cs" => "Czech",
        "ja" => "Japanese", "zh" => "Chinese", "ko" => "Korean", "tr" => "Turkish", "ar" => "Arabic",
        "he" => "Hebrew", "sv" => "Swedish", "ro" => "Romanian", "hu" => "Hungarian", "ru" => "Russian",
        _ if is_auto(code) => return "the language it is written in (auto)".into(),
        _ => return format!("the language with code ({code})"),
    };
    format!("{name} ({code})")
}

// ---------------------------------------------------------------- direct providers

/// GET /translate_a/single?client=gtx&sl=..&tl=..&dt=t&dt=bd&dt=rm&q=..
/// Answer: [[[translated, original, ...], ..., [null, null, target_translit, source_translit]],
///          [[pos, [words], ...], ...] (dictionary, with dt=bd), detected_lang, ...]
fn google(base_url: Option<&str>, req: &TranslateRequest) -> Result<ProviderAnswer, String> {
    let sl = if is_auto(req.source_lang) { "auto" } else { req.source_lang };
    let q = query(&[("client", "gtx"), ("sl", sl), ("tl", req.target_lang), ("dt", "t"), ("dt", "bd"), ("dt", "rm"), ("q", req.text)]);
    let v = fetch_json(get(&endpoint(base_url, "translate.googleapis.com", &format!("/translate_a/single?{q}"))), None)?;
    let segments = v[0].as_array().cloned().unwrap_or_default();
    let primary: String = segments.iter().filter_map(|s| s[0].as_str()).collect();
    let transcription = segments.iter().find(|s| s[0].is_null() && s[1].is_null()).and_then(|s| str_at(&s[3]));
    let variants = v[1]
        .as_array()
        .map(|d| d.iter().map(|e| (str_at(&e[0]), strings(&e[1]))).collect())
        .unwrap_or_default();
    answer(primary, transcription, variants)
}

/// GET /api/v1/{source}/{target}/{text}
/// Answer: {"translation": "..", "info": {"pronunciation": {"query": ".."},
///          "extraTranslations": [{"type": "noun", "list": [{"word": "..", ...}]}]}}
fn lingva(base_url: Option<&str>, req: &TranslateRequest) -> Result<ProviderAnswer, String> {
    let sl = if is_auto(req.source_lang) { "auto" } else { req.source_lang };
    let path = format!("/api/v1/{}/{}/{}", pct(sl), pct(req.target_lang), pct(req.text));
    let v = fetch_json(get(&endpoint(base_url, "lingva.ml", &path)), None)?;
    if let Some(e) = str_at(&v["error"]) {
        return Err(e);
    }
    let info = &v["info"];
    let variants = info["extraTranslations"]
        .as_array()
        .map(|a| {
            a.iter()
                .map(|e| (str_at(&e["type"]), e["list"].as_array().map(|l| l.iter().filter_map(|w| str_at(&w["word"])).collect()).unwrap_or_default()))
                .collect()
        })
        .unwrap_or_default();
    answer(v["translation"].as_str().unwrap_or_default().to_string(), str_at(&info["pronunciation"]["query"]), variants)
}

/// GET /get?q=..&langpair=src|tgt
/// Answer: {"responseData": {"translatedText": "..", "match": 1}, "responseStatus": 200, "responseDetails": "", "matches": [...]}
fn mymemory(base_url: Option<&str>, req: &TranslateRequest) -> Result<ProviderAnswer, String> {
    let sl = if is_auto(req.source_lang) { "autodetect" } else { req.source_lang };
    let q = query(&[("q", req.text), ("langpair", &format!("{sl}|{}", req.target_lang))]);
    let v = fetch_json(get(&endpoint(base_url, "api.mymemory.translated.net", &format!("/get?{q}"))), None)?;
    let status = v["responseStatus"].as_i64().or_else(|| v["responseStatus"].as_str().and_then(|s| s.parse().ok())).unwrap_or(200);
    if status != 200 {
        return Err(format!("error {status}: {}", clip(v["responseDetails"].as_str().unwrap_or(""), 160)));
    }
    let primary = v["responseData"]["translatedText"].as_str().unwrap_or_default().to_string();
    let mut words: Vec<String> = str_at(&v["responseData"]["translatedText"]).into_iter().collect();
    for m in v["matches"].as_array().into_iter().flatten() {
        if let Some(t) = str_at(&m["translation"]) {
            if !words.iter().any(|w| w.to_lowercase() == t.to_lowercase()) {
                words.push(t);
            }
        }
    }
    let variants = if req.is_single_word && words.len() > 1 { vec![(None, words)] } else { vec![] };
    answer(primary, None, variants)
}

/// Reverso's three-letter language codes.
fn reverso_lang(code: &str) -> String {
    match code.to_ascii_lowercase().as_str() {
        "en" => "eng", "uk" => "ukr", "de" => "ger", "fr" => "fra", "es" => "spa", "it" => "ita",
        "pl" => "pol", "pt" => "por", "nl" => "dut", "ja" => "jpn", "zh" => "chi", "ko" => "kor",
        "tr" => "tur", "ar" => "ara", "he" => "heb", "sv" => "swe", "ro" => "rum", "hu" => "hun",
        "cs" => "cze", "ru" => "rus", "el" => "gre", "da" => "dan", "fi" => "fin", "hi" => "hin",
        other => return other.to_string(),
    }
    .to_string()
}

/// POST /translate/v1/translation, JSON {"format":"text","from":"eng","to":"ukr","input":"..","options":{..}}
/// Answer: {"translation": [".."], "contextResults": {"results": [{"translation": "..", "partOfSpeech": ".."}]}}
fn reverso(base_url: Option<&str>, req: &TranslateRequest) -> Result<ProviderAnswer, String> {
    let from = if is_auto(req.source_lang) { "eng".to_string() } else { reverso_lang(req.source_lang) };
    let body = json!({
        "format": "text", "from": from, "to": reverso_lang(req.target_lang), "input": req.text,
        "options": { "sentenceSplitter": true, "origin": "translation.web", "contextResults": true,
                     "languageDetection": is_auto(req.source_lang) }
    });
    let v = fetch_json(post(&endpoint(base_url, "api.reverso.net", "/translate/v1/translation")), Some(body))?;
    let primary = strings(&v["translation"]).join(" ");
    let mut variants: Vec<(Option<String>, Vec<String>)> = Vec::new();
    for r in v["contextResults"]["results"].as_array().into_iter().flatten() {
        let Some(word) = str_at(&r["translation"]) else { continue };
        let pos = str_at(&r["partOfSpeech"]);
        match variants.iter_mut().find(|(p, _)| *p == pos) {
            Some((_, words)) if !words.contains(&word) => words.push(word),
            Some(_) => {}
            None => variants.push((pos, vec![word])),
        }
    }
    answer(primary, None, variants)
}

/// POST /v2/translate with Authorization: DeepL-Auth-Key KEY, JSON {"text":[..],"target_lang":"UK","source_lang":"EN","context":".."}
/// Free keys (ending ":fx") go to api-free.deepl.com, others to api.deepl.com.
/// Answer: {"translations": [{"detected_source_language": "EN", "text": ".."}]}
fn deepl(key: &str, base_url: Option<&str>, req: &TranslateRequest) -> Result<ProviderAnswer, String> {
    let host = if key.ends_with(":fx") { "api-free.deepl.com" } else { "api.deepl.com" };
    let target = match req.target_lang.to_ascii_lowercase().as_str() {
        "en" => "EN-US".to_string(),
        "pt" => "PT-PT".to_string(),
        other => other.to_ascii_uppercase(),
    };
    let mut body = json!({ "text": [req.text], "target_lang": target });
    if !is_auto(req.source_lang) {
        body["source_lang"] = json!(req.source_lang.split('-').next().unwrap_or("").to_ascii_uppercase());
    }
    if let Some(c) = req.context.filter(|c| !c.trim().is_empty()) {
        body["context"] = json!(c);
    }
    let request = post(&endpoint(base_url, host, "/v2/translate")).set("Authorization", &format!("DeepL-Auth-Key {key}"));
    let v = fetch_json(request, Some(body))?;
    let primary: Vec<String> = v["translations"].as_array().into_iter().flatten().filter_map(|t| str_at(&t["text"])).collect();
    answer(primary.join(" "), None, vec![])
}

// ---------------------------------------------------------------- LLM providers

fn translate_prompt(req: &TranslateRequest) -> (String, String) {
    let mut system = format!(
        "You are a translator. Translate the text in the user message from {} to {}.",
        lang_label(req.source_lang),
        lang_label(req.target_lang)
    );
    if req.is_single_word {
        system.push_str(
            " The text is a single word. Reply with compact JSON only, no Markdown: \
             {\"translation\":\"best translation\",\"transcription\":\"IPA of the source word\",\
             \"variants\":[{\"pos\":\"part of speech\",\"words\":[\"translation\",\"...\"]}]}",
        );
    } else {
        system.push_str(" Reply with the translation only, without comments or quotes.");
    }
    if let Some(c) = req.context.filter(|c| !c.trim().is_empty()) {
        system.push_str(&format!("\nFor context only (do not translate it), the text appears in: \"{}\"", c.trim()));
    }
    (system, req.text.trim().to_string())
}

/// Reads the single-word JSON answer leniently; anything else is the plain translation.
fn parse_llm_translation(text: &str, single_word: bool) -> ProviderAnswer {
    let plain = || ProviderAnswer {
        primary: text.trim().trim_matches('`').trim().trim_matches('"').trim().to_string(),
        transcription: None,
        variants: vec![],
    };
    let (Some(start), Some(end)) = (text.find('{'), text.rfind('}')) else { return plain() };
    if !single_word || end < start {
        return plain();
    }
    let Ok(v) = serde_json::from_str::<Value>(&text[start..=end]) else { return plain() };
    let Some(primary) = str_at(&v["translation"]) else { return plain() };
    let variants = match &v["variants"] {
        Value::Array(a) => a.iter().map(|e| (str_at(&e["pos"]), strings(&e["words"]))).collect(),
        Value::Object(o) => o.iter().map(|(pos, w)| (Some(pos.clone()), strings(w))).collect(),
        _ => vec![],
    };
    let variants: Vec<_> = variants.into_iter().filter(|(_, w): &(Option<String>, Vec<String>)| !w.is_empty()).collect();
    ProviderAnswer { primary, transcription: str_at(&v["transcription"]), variants }
}

/// One chat turn: system + user message. OpenAI and OpenRouter use /v1/chat/completions and
/// /api/v1/chat/completions (Bearer key, answer in choices[0].message.content); Claude uses
/// /v1/messages (x-api-key, anthropic-version; answer in content[].text).
fn llm_chat(provider: &str, key: &str, model: Option<&str>, base_url: Option<&str>, system: &str, user: &str) -> Result<String, String> {
    let model = model.map(str::trim).filter(|m| !m.is_empty());
    let v = match provider {
        "claude" => {
            let body = json!({
                "model": model.unwrap_or("claude-3-5-haiku-latest"), "max_tokens": 1024, "temperature": 0.2,
                "system": system, "messages": [{ "role": "user", "content": user }]
            });
            let request = post(&endpoint(base_url, "api.anthropic.com", "/v1/messages"))
                .set("x-api-key", key)
                .set("anthropic-version", "2023-06-01");
            let v = fetch_json(request, Some(body))?;
            let text: String = v["content"].as_array().into_iter().flatten().filter_map(|c| c["text"].as_str()).collect();
            Value::String(text)
        }
        "openai" | "openrouter" => {
            let (host, path, default_model) = if provider == "openai" {
                ("api.openai.com", "/v1/chat/completions", "gpt-4o-mini")
            } else {
                ("openrouter.ai", "/api/v1/chat/completions", "openai/gpt-4o-mini")
            };
            let body = json!({
                "model": model.unwrap_or(default_model), "temperature": 0.2,
                "messages": [{ "role": "system", "content": system }, { "role": "user", "content": user }]
            });
            let mut request = post(&endpoint(base_url, host, path)).set("Authorization", &format!("Bearer {key}"));
            if provider == "openrouter" {
                request = request.set("X-Title", "SolsaBex");
            }
            let v = fetch_json(request, Some(body))?;
            v["choices"][0]["message"]["content"].clone()
        }
        other => return Err(format!("unknown LLM provider: {other}")),
    };
    match v.as_str().map(str::trim) {
        Some(t) if !t.is_empty() => Ok(t.to_string()),
        _ => Err("empty answer".into()),
    }
}
