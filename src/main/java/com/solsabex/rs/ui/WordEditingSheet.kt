/*
 * Shows a modal bottom sheet for creating a new word card or editing an existing one, keeping
 * term, translation, transcription and context as local Compose state seeded from the card. The
 * Translate button runs the suspending onAutoTranslate callback in a coroutine and writes its
 * result back into that state. Save and Delete report to the caller through callbacks and then
 * always call onDismiss, so the sheet never hides itself and relies on the caller to remove it. A
 * new card is saved with a term typed by the user, while an existing card's term is shown
 * read-only.
 */
package com.solsabex.rs.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.VolumeUp
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.launch

import uniffi.solsabex_core.FfiTranslationOutcome
import uniffi.solsabex_core.FfiWordCard

/**
 * Bottom sheet for adding or editing a vocabulary word.
 *
 * Supports auto-translation and manual editing.
 *
 * @param existingCard The existing word card to edit, or null for a new word.
 * @param onAutoTranslate Callback to auto-translate a word. Takes the word, returns outcome.
 * @param onSpeakText Callback to pronounce the word. Takes the trimmed word.
 * @param onSave Callback when the user saves. Takes (term, translation, transcription, context).
 * @param onDelete Callback when the user deletes an existing card. Takes the card ID.
 * @param onDismiss Callback when the sheet is dismissed.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WordEditingSheet(
    existingCard: FfiWordCard?,
    onAutoTranslate: suspend (String) -> FfiTranslationOutcome?,
    onSpeakText: (String) -> Unit,
    onSave: (term: String, translation: String, transcription: String?, context: String?) -> Unit,
    onDelete: ((cardId: Long) -> Unit)? = null,
    onDismiss: () -> Unit,
) {
    // This scope is tied to the composition, so a translation still running is cancelled when the
    // sheet leaves the composition.
    val scope = rememberCoroutineScope()
    // Keyed on the card id, so opening a different card, or switching to a new word (id null),
    // re-seeds every field. If only the card object changes but the id stays the same, the user's
    // unsaved edits are kept.
    var term by remember(existingCard?.id) { mutableStateOf(existingCard?.word ?: "") }
    var translation by remember(existingCard?.id) { mutableStateOf(existingCard?.translation ?: "") }
    var transcription by remember(existingCard?.id) { mutableStateOf(existingCard?.transcription ?: "") }
    var contextSentence by remember(existingCard?.id) { mutableStateOf(existingCard?.contextSentence ?: "") }
    // Not keyed on the card, so a translation in flight keeps the button disabled even if the
    // shown card changes.
    var isTranslating by remember { mutableStateOf(false) }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 10.dp),
        ) {
            Text(
                text = if (existingCard != null) "Edit Word" else "Add Word",
                style = MaterialTheme.typography.titleLarge,
            )
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                modifier = Modifier.fillMaxWidth(),
            ) {
                // Speaks the trimmed term, so "  run " is played as "run". The button is disabled
                // for empty or whitespace-only input.
                IconButton(
                    onClick = { onSpeakText(term.trim()) },
                    enabled = term.isNotBlank(),
                ) {
                    Icon(
                        imageVector = Icons.Outlined.VolumeUp,
                        contentDescription = "Play pronunciation",
                        modifier = Modifier.size(20.dp),
                    )
                }

                // Editable only for a new word. An existing card's term is fixed, and only its
                // other fields can change.
                OutlinedTextField(
                    value = term,
                    onValueChange = { term = it },
                    label = { Text("Word in English") },
                    enabled = existingCard == null,
                    singleLine = true,
                    modifier = Modifier.weight(1f),
                )
                // isTranslating is set before the launch, so the next recomposition disables this
                // button and a second tap can't start a parallel request.
                Button(
                    onClick = {
                        isTranslating = true
                        scope.launch {
                            // The trimmed term is sent. The outcome is nullable, and null means
                            // there is nothing to apply.
                            val outcome = onAutoTranslate(term.trim())
                            // A null outcome leaves all fields untouched. A non-null outcome
                            // overwrites the translation, even one the user typed by hand.
                            if (outcome != null) {
                                translation = outcome.primaryTranslation
                                // The transcription is replaced only by a non-blank value, so a
                                // hand-typed transcription survives an outcome that has none. The
                                // elvis is needed because the property isn't smart-cast to a
                                // non-null String.
                                if (!outcome.transcription.isNullOrBlank()) {
                                    transcription = outcome.transcription ?: ""
                                }
                            }
                            // Re-enables the button once a result has been applied or skipped.
                            isTranslating = false
                        }
                    },
                    enabled = term.isNotBlank() && !isTranslating,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = SolsaBexColors.BrandBlue,
                    ),
                ) {
                    // While a request runs, the label is "..." in place of "Translate".
                    Text(if (isTranslating) "..." else "Translate")
                }
            }

            HorizontalDivider(thickness = 0.5.dp, color = SolsaBexColors.CardBorder)

            // Not single-line, so a longer translation can wrap onto more lines.
            OutlinedTextField(
                value = translation,
                onValueChange = { translation = it },
                label = { Text("Translation in Serbian") },
                modifier = Modifier.fillMaxWidth(),
            )

            OutlinedTextField(
                value = transcription,
                onValueChange = { transcription = it },
                label = { Text("Phonetic spelling (e.g., wur-duh)") },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
            )

            // Grows up to four lines; longer text scrolls inside the field.
            OutlinedTextField(
                value = contextSentence,
                onValueChange = { contextSentence = it },
                label = { Text("Usage example or context (optional)") },
                modifier = Modifier.fillMaxWidth(),
                maxLines = 4,
            )

            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                modifier = Modifier.fillMaxWidth(),
            ) {
                // Delete appears only when editing and a handler was given. Otherwise Save is the
                // only weighted child and fills the whole row.
                if (existingCard != null && onDelete != null) {
                    // Deletes by card id and then asks the caller to close the sheet.
                    OutlinedButton(
                        onClick = {
                            onDelete(existingCard.id)
                            onDismiss()
                        },
                        modifier = Modifier.weight(1f),
                    ) {
                        // No content description, because the "Delete" text beside the icon
                        // already labels the button.
                        Icon(
                            imageVector = Icons.Outlined.Delete,
                            contentDescription = null,
                        )
                        Spacer(modifier = Modifier.width(6.dp))
                        Text("Delete")
                    }
                }

                // All fields are trimmed. Blank optional fields become null, so a transcription of
                // "   " is sent as null, while " wur-duh " is sent as "wur-duh". The button is
                // enabled only when term and translation are non-blank, so their trimmed values
                // are never empty. onDismiss runs right after onSave.
                Button(
                    onClick = {
                        onSave(
                            term.trim(),
                            translation.trim(),
                            transcription.trim().takeIf { it.isNotEmpty() },
                            contextSentence.trim().takeIf { it.isNotEmpty() },
                        )
                        onDismiss()
                    },
                    enabled = term.isNotBlank() && translation.isNotBlank(),
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = SolsaBexColors.BrandBlue,
                    ),
                ) {
                    Text("Save")
                }
            }
            // Extra space below the buttons before the bottom edge of the sheet.
            Spacer(modifier = Modifier.height(12.dp))
        }
    }
}
