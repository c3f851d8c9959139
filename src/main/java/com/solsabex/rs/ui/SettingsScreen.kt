/*
 * Renders an editable settings form that works on a local draft copy of AppSettings. Every field,
 * chip and toggle replaces the draft with a `copy()` that has one property changed. Only the Save
 * button hands the draft back to the caller. The dictionary count, provider latencies, status
 * message, installed version and OTA state come in as read-only parameters and are only displayed.
 * LangChipRow draws one chip per entry in SUPPORTED_LANGS and is used twice, once for the source
 * language and once for the target language.
 */
package com.solsabex.rs.ui

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.solsabex.rs.AppSettings
import com.solsabex.rs.ota.OtaUiState
import uniffi.solsabex_core.FfiProviderLatency

/**
 * Stateless apart from the draft. Callers own persistence, importing and update checks, and pass
 * back new values through the parameters when those finish.
 */
@Composable
fun SettingsScreen(
    initialSettings: AppSettings,
    offlineDictCount: Long,
    providerStatuses: List<FfiProviderLatency>,
    statusMessage: String?,
    installedVersionLabel: String,
    otaUiState: OtaUiState,
    onSaveSettings: (AppSettings) -> Unit,
    onImportOfflineDict: () -> Unit,
    onCheckForUpdates: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // Keying remember on initialSettings resets the draft whenever the caller passes a value that
    // is not equal to the previous one, which discards any unsaved edits. Recompositions with an
    // equal value keep the user's edits.
    var draft by remember(initialSettings) { mutableStateOf(initialSettings) }

    // verticalScroll comes before padding, so the 16dp padding belongs to the scrolled content and
    // scrolls with it instead of staying fixed at the viewport edges.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "Translation & Dictionary Settings",
            style = MaterialTheme.typography.titleLarge
        )

        // The card is skipped only when the message is null. An empty string still draws an empty
        // card.
        if (statusMessage != null) {
            Card(modifier = Modifier.fillMaxWidth()) {
                Text(
                    text = statusMessage,
                    modifier = Modifier.padding(12.dp),
                    color = MaterialTheme.colorScheme.primary
                )
            }
        }

        Card(modifier = Modifier.fillMaxWidth()) {
            Column(
                modifier = Modifier.padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text("Default Language Pair", style = MaterialTheme.typography.titleMedium)

                Text("Source language (book language):", style = MaterialTheme.typography.labelMedium)
                // Each row writes only its own property, so the source and target can be set
                // independently. Nothing here stops both from holding the same code.
                LangChipRow(
                    selected = draft.sourceLang,
                    onSelect = { draft = draft.copy(sourceLang = it) }
                )

                Text("Target language (translation):", style = MaterialTheme.typography.labelMedium)
                LangChipRow(
                    selected = draft.targetLang,
                    onSelect = { draft = draft.copy(targetLang = it) }
                )
            }
        }

        Card(modifier = Modifier.fillMaxWidth()) {
            Column(
                modifier = Modifier.padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text("Offline Dictionary", style = MaterialTheme.typography.titleMedium)
                // The language pair shown comes from the draft, but the count is whatever the
                // caller passed in. If the chips change before saving, this label shows the new
                // pair next to the caller's count.
                Text(
                    text = "Entries for ${draft.sourceLang} -> ${draft.targetLang}: $offlineDictCount",
                    style = MaterialTheme.typography.bodyMedium
                )
                // The callback takes no arguments. Choosing and reading the file is left entirely
                // to the caller.
                OutlinedButton(
                    onClick = onImportOfflineDict,
                    content = { Text("Import Dictionary (CSV/JSON)") }
                )
            }
        }

        Card(modifier = Modifier.fillMaxWidth()) {
            Column(
                modifier = Modifier.padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text("BYOK Providers (Encrypted Keystore)", style = MaterialTheme.typography.titleMedium)

                // PasswordVisualTransformation only masks what is drawn on screen. The draft still
                // holds the key as a plain String and passes it on unchanged when saved.
                OutlinedTextField(
                    value = draft.deeplKey,
                    onValueChange = { draft = draft.copy(deeplKey = it) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("DeepL API key") },
                    visualTransformation = PasswordVisualTransformation(),
                    singleLine = true
                )

                OutlinedTextField(
                    value = draft.openaiKey,
                    onValueChange = { draft = draft.copy(openaiKey = it) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("OpenAI API key") },
                    visualTransformation = PasswordVisualTransformation(),
                    singleLine = true
                )

                // Model fields are not masked. The fallback named in the label is not applied
                // here: an empty field stays empty in the draft and is saved that way.
                OutlinedTextField(
                    value = draft.openaiModel,
                    onValueChange = { draft = draft.copy(openaiModel = it) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("OpenAI model (fallback: gpt-4o-mini)") },
                    singleLine = true
                )

                OutlinedTextField(
                    value = draft.claudeKey,
                    onValueChange = { draft = draft.copy(claudeKey = it) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Claude (Anthropic) API key") },
                    visualTransformation = PasswordVisualTransformation(),
                    singleLine = true
                )

                OutlinedTextField(
                    value = draft.claudeModel,
                    onValueChange = { draft = draft.copy(claudeModel = it) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Claude model (fallback: claude-3-5-haiku-latest)") },
                    singleLine = true
                )

                OutlinedTextField(
                    value = draft.openrouterKey,
                    onValueChange = { draft = draft.copy(openrouterKey = it) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("OpenRouter API key") },
                    visualTransformation = PasswordVisualTransformation(),
                    singleLine = true
                )

                OutlinedTextField(
                    value = draft.openrouterModel,
                    onValueChange = { draft = draft.copy(openrouterModel = it) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("OpenRouter model (example: openai/gpt-4o-mini)") },
                    singleLine = true
                )

                OutlinedTextField(
                    value = draft.localServerUrl,
                    onValueChange = { draft = draft.copy(localServerUrl = it) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Local translation server URL") },
                    placeholder = { Text("https://my-server.example or http://10.0.2.2:8080 for emulator") },
                    singleLine = true
                )

                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    FilterChip(
                        selected = draft.localServerUrl == "http://10.0.2.2:8080",
                        onClick = { 
                            // Toggles between the emulator host address and an empty URL
                            val next = if (draft.localServerUrl == "http://10.0.2.2:8080") "" else "http://10.0.2.2:8080"
                            draft = draft.copy(localServerUrl = next)
                        },
                        label = { Text("Emulator (localhost)") }
                    )
                }

                OutlinedTextField(
                    value = draft.otaServerUrl,
                    onValueChange = { draft = draft.copy(otaServerUrl = it) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("OTA server URL") },
                    placeholder = { Text("https://updates.example") },
                    singleLine = true
                )

                // Adds a little extra space above the Save button, on top of the column's 8dp
                // spacing.
                Spacer(modifier = Modifier.height(4.dp))
                // This is the only path by which edits leave the composable. The whole draft is
                // passed, key fields included, so nothing typed above is kept until this button is
                // pressed.
                Button(
                    onClick = { onSaveSettings(draft) },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text("Save Settings")
                }
            }
        }

        Card(modifier = Modifier.fillMaxWidth()) {
            Column(
                modifier = Modifier.padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text("App Updates (OTA)", style = MaterialTheme.typography.titleMedium)
                Text("Installed version: $installedVersionLabel", style = MaterialTheme.typography.bodyMedium)
                // The `when` must cover every OtaUiState case because its result is assigned. A
                // new state type will not compile until a line is added here.
                val statusText = when (otaUiState) {
                    // ifBlank also treats whitespace-only text as blank, so "   " shows the
                    // default address. Only this displayed text falls back, while the check button
                    // still sends the raw draft value.
                    OtaUiState.Idle -> "OTA source: ${draft.otaServerUrl.ifBlank { "https://updates.example" }}"
                    OtaUiState.Checking -> "Checking for updates..."
                    is OtaUiState.UpToDate -> "Up to date (v${otaUiState.versionName}, build ${otaUiState.versionCode})"
                    is OtaUiState.Available -> "Update available: v${otaUiState.manifest.versionName} (${otaUiState.manifest.versionCode})"
                    is OtaUiState.Downloading -> "Downloading update: ${otaUiState.progressPercent}%"
                    is OtaUiState.ReadyToInstall -> "Ready to install v${otaUiState.manifest.versionName}"
                    is OtaUiState.Error -> "Update check error: ${otaUiState.message}"
                }
                Text(statusText, style = MaterialTheme.typography.bodySmall)
                // The button is disabled only while a check or a download is in progress. In the
                // Error, Available and ReadyToInstall states it stays enabled, so the user can
                // check again.
                val enabled = otaUiState !is OtaUiState.Checking && otaUiState !is OtaUiState.Downloading
                // Uses the draft URL, so an OTA address that was typed but not saved is still used
                // for this check.
                OutlinedButton(
                    onClick = { onCheckForUpdates(draft.otaServerUrl) },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = enabled,
                    content = { Text("Check for Updates") }
                )
            }
        }

        Card(modifier = Modifier.fillMaxWidth()) {
            Column(
                modifier = Modifier.padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text("Active Translation Pipeline", style = MaterialTheme.typography.titleMedium)
                // One line is drawn per provider, in the order of the list. An empty list leaves
                // only the heading.
                providerStatuses.forEach { provider ->
                    Text(
                        text = "${provider.providerId}: avg ${provider.avgMs} ms | failures: ${provider.failureCount}",
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        }
    }
}

/**
 * Selection ignores case, so a stored "EN" highlights the "en" chip. Tapping a chip always emits
 * the lowercase code from SUPPORTED_LANGS. A stored code that is not in the list leaves every chip
 * unselected.
 */
@Composable
private fun LangChipRow(
    selected: String,
    onSelect: (String) -> Unit
) {
    // Horizontal scrolling keeps all eight chips reachable on narrow screens instead of clipping
    // them.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top
    ) {
        SUPPORTED_LANGS.forEach { code ->
            FilterChip(
                selected = selected.equals(code, ignoreCase = true),
                onClick = { onSelect(code) },
                label = { Text(code.uppercase()) }
            )
        }
    }
}

/**
 * The order of this list sets the chip order in both rows. Adding a code here adds a chip to both
 * the source and target rows.
 */
private val SUPPORTED_LANGS = listOf("en", "uk", "de", "fr", "es", "it", "pl", "pt")
