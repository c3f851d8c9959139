/*
 * Persists the app's translation settings, provider API keys, model choices, server addresses and
 * onboarding flag in one preferences file, preferring an encrypted store. The store is chosen
 * once, at construction. load() maps each key back into an AppSettings and supplies a default for
 * any missing value. save() trims every field and writes the whole object back in one batch.
 * Language codes are also lowercased on save, so after any round trip load() returns normalised
 * codes.
 */
package com.solsabex.rs

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import uniffi.solsabex_core.FfiByokConfig

class SettingsStore(context: Context) {
    /**
     * Built from the application context, and every load and save goes through this one instance.
     */
    private val prefs: SharedPreferences = createPrefs(context.applicationContext)

    /**
     * Each getString is followed by ?: because its result type is nullable. Only the OTA URL also
     * rejects a stored blank value, so an empty entry still yields its default, while the other
     * text fields come back blank as stored.
     */
    fun load(): AppSettings = AppSettings(
        sourceLang = prefs.getString(KEY_SOURCE_LANG, "en") ?: "en",
        targetLang = prefs.getString(KEY_TARGET_LANG, "uk") ?: "uk",
        deeplKey = prefs.getString(KEY_DEEPL, "") ?: "",
        openaiKey = prefs.getString(KEY_OPENAI, "") ?: "",
        openaiModel = prefs.getString(KEY_OPENAI_MODEL, "gpt-4o-mini") ?: "gpt-4o-mini",
        claudeKey = prefs.getString(KEY_CLAUDE, "") ?: "",
        claudeModel = prefs.getString(KEY_CLAUDE_MODEL, "claude-3-5-haiku-latest") ?: "claude-3-5-haiku-latest",
        openrouterKey = prefs.getString(KEY_OPENROUTER, "") ?: "",
        openrouterModel = prefs.getString(KEY_OPENROUTER_MODEL, "openai/gpt-4o-mini")
            ?: "openai/gpt-4o-mini",
        localServerUrl = prefs.getString(KEY_LOCAL_SERVER_URL, "") ?: "",
        otaServerUrl = prefs.getString(KEY_OTA_SERVER_URL, "https://ota.example")
            ?.takeIf { it.isNotBlank() }
            ?: "https://ota.example",
        onboardingCompleted = prefs.getBoolean(KEY_ONBOARDING_DONE, false),
    )

    /**
     * apply() writes to disk in the background but updates the in-memory values at once, so a
     * load() right after save() sees the new values. Example: a source language of " EN " is
     * stored as "en". A blank OTA URL is replaced by the same default that load() uses.
     */
    fun save(settings: AppSettings) {
        prefs.edit()
            .putString(KEY_SOURCE_LANG, settings.sourceLang.trim().lowercase())
            .putString(KEY_TARGET_LANG, settings.targetLang.trim().lowercase())
            .putString(KEY_DEEPL, settings.deeplKey.trim())
            .putString(KEY_OPENAI, settings.openaiKey.trim())
            .putString(KEY_OPENAI_MODEL, settings.openaiModel.trim())
            .putString(KEY_CLAUDE, settings.claudeKey.trim())
            .putString(KEY_CLAUDE_MODEL, settings.claudeModel.trim())
            .putString(KEY_OPENROUTER, settings.openrouterKey.trim())
            .putString(KEY_OPENROUTER_MODEL, settings.openrouterModel.trim())
            .putString(KEY_LOCAL_SERVER_URL, settings.localServerUrl.trim())
            .putString(
                KEY_OTA_SERVER_URL,
                settings.otaServerUrl.trim().ifBlank { "https://ota.example" },
            )
            .putBoolean(KEY_ONBOARDING_DONE, settings.onboardingCompleted)
            .apply()
    }

    // Falls back to plain preferences when the encrypted store cannot be created.
    private fun createPrefs(context: Context): SharedPreferences {
        // Catching Throwable rather than Exception also covers Errors raised while the key or
        // store is created. The choice is made once, so an instance stays either encrypted or
        // plain for its whole lifetime.
        return try {
            val masterKey = MasterKey.Builder(context)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build()
            // Key names use AES256_SIV, which is deterministic, so a given preference name always
            // maps to the same stored entry. Values use AES256_GCM.
            EncryptedSharedPreferences.create(
                context,
                PREFS_NAME,
                masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
            )
        } catch (_: Throwable) {
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        }
    }

    /**
     * These are the names under which the values are stored. Renaming one leaves the old value
     * unread, and load() then returns that field's default.
     */
    private companion object {
        const val PREFS_NAME = "solsabex_secure_settings"

        const val KEY_SOURCE_LANG = "source_lang"
        const val KEY_TARGET_LANG = "target_lang"
        const val KEY_DEEPL = "deepl_key"
        const val KEY_OPENAI = "openai_key"
        const val KEY_OPENAI_MODEL = "openai_model"
        const val KEY_CLAUDE = "claude_key"
        const val KEY_CLAUDE_MODEL = "claude_model"
        const val KEY_OPENROUTER = "openrouter_key"
        const val KEY_OPENROUTER_MODEL = "openrouter_model"
        const val KEY_LOCAL_SERVER_URL = "local_server_url"
        const val KEY_OTA_SERVER_URL = "ota_server_url"
        const val KEY_ONBOARDING_DONE = "onboarding_completed"
    }
}

/**
 * Converts saved settings into the per-provider key configurations handed to the native core. One
 * entry is added for each provider whose key is not blank, always in the same order. Keys are
 * trimmed, a model that trims to empty becomes null, and the first provider never carries a model.
 */
fun AppSettings.buildFfiByokConfigs(): List<FfiByokConfig> = buildList {
    if (deeplKey.isNotBlank()) {
        add(FfiByokConfig(provider = "deepl", apiKey = deeplKey.trim(), model = null))
    }
    if (openaiKey.isNotBlank()) {
        add(
            FfiByokConfig(
                provider = "openai",
                apiKey = openaiKey.trim(),
                model = openaiModel.trim().ifEmpty { null },
            ),
        )
    }
    if (claudeKey.isNotBlank()) {
        add(
            FfiByokConfig(
                provider = "claude",
                apiKey = claudeKey.trim(),
                model = claudeModel.trim().ifEmpty { null },
            ),
        )
    }
    if (openrouterKey.isNotBlank()) {
        add(
            FfiByokConfig(
                provider = "openrouter",
                apiKey = openrouterKey.trim(),
                model = openrouterModel.trim().ifEmpty { null },
            ),
        )
    }
}
