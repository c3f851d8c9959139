/*
 * Converts saved settings into the per-provider key configurations handed to the native core. One
 * entry is added for each provider whose key is not blank, always in the same order. Keys are
 * trimmed, a model that trims to empty becomes null, and the first provider never carries a model.
 */
@file:JvmName("SettingsStoreKt")

package com.solsabex.rs

import uniffi.solsabex_core.FfiByokConfig

fun buildFfiByokConfigs(settings: AppSettings): List<FfiByokConfig> = buildList {
    if (settings.deeplKey.isNotBlank()) {
        add(FfiByokConfig(provider = "deepl", apiKey = settings.deeplKey.trim(), model = null))
    }
    if (settings.openaiKey.isNotBlank()) {
        add(
            FfiByokConfig(
                provider = "openai",
                apiKey = settings.openaiKey.trim(),
                model = settings.openaiModel.trim().ifEmpty { null },
            ),
        )
    }
    if (settings.claudeKey.isNotBlank()) {
        add(
            FfiByokConfig(
                provider = "claude",
                apiKey = settings.claudeKey.trim(),
                model = settings.claudeModel.trim().ifEmpty { null },
            ),
        )
    }
    if (settings.openrouterKey.isNotBlank()) {
        add(
            FfiByokConfig(
                provider = "openrouter",
                apiKey = settings.openrouterKey.trim(),
                model = settings.openrouterModel.trim().ifEmpty { null },
            ),
        )
    }
}
