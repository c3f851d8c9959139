//! solsabex_core: the native core of the SolsaBex reader app.
//!
//! It is loaded by the Kotlin bindings in `uniffi.solsabex_core` through JNA and keeps everything in
//! one SQLite database: books imported from SB/SB2/EPUB/FB2/TXT/SRT, reading progress and stats,
//! highlights, word statuses and cards, the offline dictionary and the translation cache.
//! `ffi` holds the exported C symbols and the wire format; the other modules add `Engine` methods.

mod books;
mod db;
mod ffi;
mod model;
mod providers;
mod reading;
mod translate;
mod words;
mod xml;

use model::ByokConfig;
use rusqlite::Connection;
use std::collections::HashMap;
use std::sync::{Mutex, MutexGuard};

/// The errors the bindings know (FfiException); the wire tag is the position + 1.
#[derive(Debug)]
pub enum CoreError {
    InvalidInput(String),
    InvalidFormat(String),
    NotFound(String),
    Storage(String),
    TranslationUnavailable(String),
    Internal(String),
}

pub type Res<T> = Result<T, CoreError>;

impl From<rusqlite::Error> for CoreError {
    fn from(e: rusqlite::Error) -> Self {
        CoreError::Storage(e.to_string())
    }
}

/// Average latency bookkeeping for one translation provider.
#[derive(Default, Clone, Copy)]
struct ProviderStat {
    total_ms: u64,
    successes: u64,
    failures: u32,
}

pub struct Engine {
    db: Mutex<Connection>,
    byok: Vec<ByokConfig>,
    base_url: Option<String>,
    stats: Mutex<HashMap<String, ProviderStat>>,
}

impl Engine {
    pub fn open(db_path: &str, byok: Vec<ByokConfig>, base_url: Option<String>) -> Res<Engine> {
        let byok = byok
            .into_iter()
            .filter(|c| !c.api_key.trim().is_empty())
            .map(|c| ByokConfig {
                provider: c.provider.trim().to_lowercase(),
                api_key: c.api_key.trim().to_string(),
                model: c.model.filter(|m| !m.trim().is_empty()),
            })
            .collect();
        let base_url = base_url.map(|u| u.trim().trim_end_matches('/').to_string()).filter(|u| !u.is_empty());
        Ok(Engine { db: Mutex::new(db::open(db_path)?), byok, base_url, stats: Mutex::new(HashMap::new()) })
    }

    /// The connection; a panic in another call must not lock the database forever.
    fn conn(&self) -> MutexGuard<'_, Connection> {
        self.db.lock().unwrap_or_else(|e| e.into_inner())
    }
}

pub fn now_ms() -> i64 {
    std::time::SystemTime::now().duration_since(std::time::UNIX_EPOCH).map(|d| d.as_millis() as i64).unwrap_or(0)
}
