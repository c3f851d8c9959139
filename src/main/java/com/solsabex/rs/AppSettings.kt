/*
 * Immutable settings value covering the translation language pair, per-provider API keys and model
 * names, server addresses and onboarding state, with a default for every field.
 */
package com.solsabex.rs

/**
 * Updates are made with copy(), since every field is a val.
 */
data class AppSettings(
    val sourceLang: String = "en",
    val targetLang: String = "uk",
    val deeplKey: String = "",
    val openaiKey: String = "",
    val openaiModel: String = "gpt-4o-mini",
    val claudeKey: String = "",
    val claudeModel: String = "claude-3-5-haiku-latest",
    val openrouterKey: String = "",
    val openrouterModel: String = "openai/gpt-4o-mini",
    // Адреса локального сервера. Порожнє = вимкнено.
    val localServerUrl: String = "",
    // Адреса віддаленого OTA-сервера.
    val otaServerUrl: String = "https://ota.example",
    // Чи користувач завершив onboarding.
    val onboardingCompleted: Boolean = false,
)
