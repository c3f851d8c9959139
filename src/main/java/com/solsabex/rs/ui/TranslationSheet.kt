/*
 * Shows one translation result, or one translation error, in a modal bottom sheet, and sends every
 * user action back to the caller through callbacks. The sheet keeps only two pieces of local
 * state: whether the current source text has been saved, and which explain mode was last picked.
 * Both reset whenever the source text changes. The caller supplies the outcome, the error and the
 * AI explanation, and reacts to speak, save, mark-known, explain, sentence-translate,
 * provider-switch and dismiss requests. The provider chip row at the bottom is always drawn, so
 * the user can retry with another translator after an error.
 */
package com.solsabex.rs.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BookmarkAdd
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import uniffi.solsabex_core.FfiExplainMode
import uniffi.solsabex_core.FfiTranslationOutcome

/**
 * Stateless toward its data: it never fetches or changes a translation itself, so a new outcome,
 * error or explanation only shows up when the caller recomposes with new arguments. The defaulted
 * callbacks do nothing when omitted, so their chips and buttons still appear but have no effect.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TranslationSheet(
    outcome: FfiTranslationOutcome?,
    error: String?,
    isSingleWord: Boolean,
    contextSentence: String?,
    aiExplanation: String? = null,
    onSpeakText: (String) -> Unit,
    onSaveCard: (FfiTranslationOutcome, context: String?) -> Unit,
    onMarkKnown: (String) -> Unit,
    onSwitchProvider: (String) -> Unit = {},
    onExplainInContext: (FfiExplainMode) -> Unit = {},
    onTranslateSentence: (String) -> Unit = {},
    onDismiss: () -> Unit
) {
    // With neither a result nor an error nothing is composed, so no sheet appears at all. When
    // both are non-null, the error branch below takes priority and the result is not shown.
    if (outcome == null && error == null) return

    val clipboard = LocalClipboardManager.current
    // Keyed on the source text, so a new word starts unsaved. A new outcome with the same source
    // text, such as one from another provider, keeps the saved flag. In the error case the key is
    // null.
    var savedLocally by remember(outcome?.sourceText) { mutableStateOf(false) }
    // Keyed the same way, so a new source text clears the selected explain chip.
    var activeExplainMode by remember(outcome?.sourceText) {
        mutableStateOf<FfiExplainMode?>(null)
    }

    // The sheet never hides itself; closing relies on the caller reacting to onDismiss, for
    // example by nulling both outcome and error.
    ModalBottomSheet(
        onDismissRequest = onDismiss
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            if (error != null) {
                // Only a leading "detail=" is stripped, then surrounding whitespace is trimmed, so
                // "detail= timeout " shows as "timeout"; text without that prefix is only trimmed.
                val clean = error.removePrefix("detail=").trim()
                Text(text = "Translation unavailable", style = MaterialTheme.typography.titleMedium)
                Text(text = clean, color = MaterialTheme.colorScheme.error)
                Text(
                    text = "Tip: You can configure DeepL / OpenAI / Claude keys or import an offline dictionary in Settings.",
                    style = MaterialTheme.typography.bodySmall,
                    color = SolsaBexColors.GrayText
                )
            } else if (outcome != null) {
                // Header: speak + source text + save + clipboard
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Speaks the source text, not the translation.
                    IconButton(onClick = { onSpeakText(outcome.sourceText) }) {
                        Icon(
                            painterResource(android.R.drawable.ic_lock_silent_mode_off),
                            contentDescription = "Speak"
                        )
                    }
                    Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(
                            text = outcome.sourceText,
                            style = if (isSingleWord) MaterialTheme.typography.titleLarge
                                     else MaterialTheme.typography.bodyLarge,
                            fontWeight = FontWeight.SemiBold,
                            textAlign = TextAlign.Center,
                        )
                        outcome.transcription?.let { tr ->
                            Text(
                                text = "[$tr]",
                                style = MaterialTheme.typography.bodySmall,
                                color = SolsaBexColors.GrayText,
                            )
                        }
                    }
                    // The header save icon and the larger save button further down both read and
                    // set savedLocally. Saving from either one disables both, so a card is
                    // requested at most once per source text while this state lives.
                    if (isSingleWord) {
                        // Passes the optional context sentence through unchanged, so the caller
                        // decides what a null context means.
                        IconButton(
                            onClick = {
                                onSaveCard(outcome, contextSentence)
                                savedLocally = true
                            },
                            enabled = !savedLocally
                        ) {
                            Icon(
                                if (savedLocally) Icons.Default.Check else Icons.Default.BookmarkAdd,
                                contentDescription = "Save Card",
                                tint = SolsaBexColors.BrandBlue
                            )
                        }
                    }
                    // Copies source and primary translation joined by " — ", e.g. "cat — gato".
                    IconButton(onClick = {
                        clipboard.setText(
                            AnnotatedString(outcome.sourceText + " — " + outcome.primaryTranslation)
                        )
                    }) {
                        Icon(
                            painterResource(android.R.drawable.ic_menu_share),
                            contentDescription = "Copy"
                        )
                    }
                }

                // Separates the header from the translation body.
                HorizontalDivider(thickness = 0.5.dp, color = SolsaBexColors.CardBorder)

                // Primary translation
                Text(
                    text = outcome.primaryTranslation,
                    style = if (isSingleWord) MaterialTheme.typography.headlineSmall
                            else MaterialTheme.typography.titleMedium,
                    color = SolsaBexColors.BrandBlue
                )

                // Variants
                outcome.variants.take(5).forEach { v ->
                    Text(
                        text = buildString {
                            // Each of the first five variants becomes one line, e.g. part of
                            // speech "noun" with translations ["gato", "gata"] gives "(noun) gato,
                            // gata"; with no part of speech only the list is shown.
                            v.partOfSpeech?.let { append("($it) ") }
                            append(v.translations.joinToString(", "))
                        },
                        style = MaterialTheme.typography.bodyMedium
                    )
                }

                // Attribution footer
                Text(
                    text = "Provider: ${outcome.providerId} • ${outcome.latencyMs}ms" +
                           if (outcome.fromCache) " (cached)" else "",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )

                // Explain in context section
                val modes = listOf(
                    FfiExplainMode.EXPLANATION to "Explanation",
                    FfiExplainMode.DEFINITIONS to "Definitions",
                    FfiExplainMode.EXAMPLES to "Examples",
                    FfiExplainMode.SYNONYMS to "Synonyms",
                    FfiExplainMode.GRAMMAR to "Grammar",
                    FfiExplainMode.INITIAL_FORM to "Initial form",
                    FfiExplainMode.ETYMOLOGY to "Etymology",
                    FfiExplainMode.TRANSCRIPTION to "Transcription"
                )
                // Scrolls sideways because eight chips rarely fit the sheet width.
                Row(
                    modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // A chip shows as selected only when it was the last one clicked and the
                    // caller has supplied some explanation. The explanation itself is not tied to
                    // a mode, so any non-null text marks the last clicked chip. Clicking records
                    // the mode before asking the caller for the explanation.
                    modes.forEach { (mode, label) ->
                        FilterChip(
                            selected = activeExplainMode == mode && aiExplanation != null,
                            onClick = {
                                activeExplainMode = mode
                                onExplainInContext(mode)
                            },
                            label = { Text(label) }
                        )
                    }
                }
                // Null or blank explanations draw no box. A blank but non-null explanation can
                // still leave a chip selected.
                if (!aiExplanation.isNullOrBlank()) {
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(8.dp),
                        color = SolsaBexColors.LightBackground,
                        border = BorderStroke(0.5.dp, SolsaBexColors.CardBorder)
                    ) {
                        Text(
                            text = aiExplanation,
                            style = MaterialTheme.typography.bodySmall,
                            modifier = Modifier.padding(10.dp),
                            color = MaterialTheme.colorScheme.onSurface
                        )
                    }
                }

                // Card, known-word and sentence actions apply only to single-word lookups; phrase
                // results show just the translation and explain chips.
                if (isSingleWord) {
                    Spacer(modifier = Modifier.height(4.dp))
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Sets the flag before calling onSaveCard; the header icon does the
                        // reverse, but both happen in the same click, so the visible result is the
                        // same.
                        Button(
                            onClick = {
                                savedLocally = true
                                onSaveCard(outcome, contextSentence)
                            },
                            enabled = !savedLocally
                        ) {
                            Icon(
                                if (savedLocally) Icons.Default.CheckCircle else Icons.Default.BookmarkAdd,
                                contentDescription = null,
                                modifier = Modifier.padding(end = 6.dp)
                            )
                            Text(if (savedLocally) "Saved" else "Save Card")
                        }

                        // Marking known changes no local state, so this button stays enabled and
                        // can be pressed repeatedly.
                        OutlinedButton(onClick = { onMarkKnown(outcome.sourceText) }) {
                            Icon(
                                painterResource(android.R.drawable.checkbox_on_background),
                                contentDescription = null,
                                modifier = Modifier.padding(end = 6.dp)
                            )
                            Text("Mark Known")
                        }
                    }

                    // Offered only when there is a non-blank sentence to translate; the sentence
                    // is passed as given.
                    if (!contextSentence.isNullOrBlank()) {
                        TextButton(
                            onClick = { onTranslateSentence(contextSentence) },
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            Icon(
                                painterResource(android.R.drawable.ic_menu_upload),
                                contentDescription = null,
                                modifier = Modifier.padding(end = 6.dp)
                            )
                            Text("Translate sentence in context")
                        }
                    }
                }
            }

            // Drawn outside the error/result branches, so the translator chips appear in both
            // states.
            HorizontalDivider(thickness = 0.5.dp, color = SolsaBexColors.CardBorder)

            // Translator switcher chips
            Text(
                text = "Translators",
                style = MaterialTheme.typography.labelMedium,
                color = SolsaBexColors.GrayText
            )
            // Each pair maps a provider id, which is sent to onSwitchProvider and compared with
            // outcome.providerId, to its chip label.
            val providers = listOf(
                "google_direct" to "Google",
                "lingva_direct" to "Google Dict",
                "mymemory_direct" to "MyMemory",
                "reverso_direct" to "Reverso",
                "deepl_byok" to "DeepL",
                "openai_byok" to "OpenAI",
                "claude_byok" to "Claude",
                "openrouter_byok" to "OpenRouter",
                "offline_dict" to "Offline"
            )
            Row(
                modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Selection follows the outcome's providerId. With a null outcome, as in a plain
                // error, no chip is selected. An id not in this list also leaves every chip
                // unselected.
                providers.forEach { (id, label) ->
                    FilterChip(
                        selected = outcome?.providerId == id,
                        onClick = { onSwitchProvider(id) },
                        label = { Text(label) }
                    )
                }
            }

            // Leaves room at the bottom of the sheet below the scrolling chip row.
            Spacer(modifier = Modifier.height(16.dp))
        }
    }
}
