package com.solsabex.rs.ui

/** A book from the starter catalog. */
internal data class StarterCatalogEntry(
    val slug: String,
    val title: String,
    val author: String,
    val level: String,
    val sourceLang: String,
    val targetLang: String,
    val sbJson: String
)
