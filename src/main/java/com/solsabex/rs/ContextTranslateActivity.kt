/*
 * Translates text that another app hands over through the process-text intent and shows the result
 * in a dialog-like card. The selection and the saved settings are read once in onCreate. A
 * LaunchedEffect then runs the translation off the main thread and writes into four Compose state
 * holders (loading, outcome, error, saved), and the card reads these to decide what to draw.
 * Saving a word card runs on a remembered coroutine scope and sets saved, which disables the
 * button; a failed save sets error instead.
 */
package com.solsabex.rs

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import uniffi.solsabex_core.FfiTranslationOutcome

/**
 * Receives text selected in other apps via `ACTION_PROCESS_TEXT` and shows
 * a translation card for it.
 */
class ContextTranslateActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing intent or extra falls through orEmpty to an empty string, and trimming turns a
        // whitespace-only selection into a blank one, so both reach the blank check below.
        val selected =
            intent
                ?.getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT)
                ?.toString()
                ?.trim()
                .orEmpty()
        // The languages are read only here, so settings changed while this screen is open are not
        // used until the activity is recreated.
        val settings = SettingsStore(this).load()
        val engine = EngineProvider.get(this)

        setContent {
            MaterialTheme {
                val scope = rememberCoroutineScope()
                var loading by remember { mutableStateOf(true) }
                var outcome by remember { mutableStateOf<FfiTranslationOutcome?>(null) }
                var error by remember { mutableStateOf<String?>(null) }
                var saved by remember { mutableStateOf(false) }

                // Keyed on selected, which is fixed for the activity's lifetime, so the
                // translation runs once when the content first composes.
                LaunchedEffect(selected) {
                    // A blank selection shows a message and stops the spinner without calling the
                    // engine.
                    if (selected.isBlank()) {
                        error = "No text selected."
                        loading = false
                        return@LaunchedEffect
                    }
                    // runCatching turns any exception from the engine into error text, using a
                    // fixed message when the exception has none. Only one of outcome or error is
                    // set here.
                    withContext(Dispatchers.IO) {
                        runCatching {
                            // Only a single token is translated as a word: "apple" has no
                            // whitespace and passes true, while "red apple" passes false.
                            engine.translateText(
                                text = selected,
                                sourceLang = settings.sourceLang,
                                targetLang = settings.targetLang,
                                contextSentence = null,
                                bookId = null,
                                isSingleWord = !selected.contains(Regex("\\s")),
                            )
                        }.onSuccess { outcome = it }
                            .onFailure { error = it.message ?: "Translation failed" }
                        // Cleared after either result, so the spinner always gives way to the
                        // error or the outcome.
                        loading = false
                    }
                }

                Card(
                    modifier = Modifier.fillMaxWidth().padding(20.dp),
                ) {
                    Column(
                        modifier = Modifier.padding(20.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        Text(text = "SolsaBex Translate", style = MaterialTheme.typography.titleMedium)
                        Text(text = selected, style = MaterialTheme.typography.titleLarge)
                        // Branch order matters: loading wins over everything, then error, then
                        // outcome. When none apply, only the title and the selection are shown.
                        when {
                            loading -> CircularProgressIndicator()
                            error != null -> Text(text = error!!, color = MaterialTheme.colorScheme.error)
                            outcome != null -> {
                                // Copied to a non-null local, so the save lambda below captures
                                // this exact result rather than rereading the state.
                                val result = outcome!!
                                result.transcription?.let {
                                    Text(text = "[$it]", style = MaterialTheme.typography.bodySmall)
                                }
                                Text(
                                    text = result.primaryTranslation,
                                    style = MaterialTheme.typography.headlineSmall,
                                    color = MaterialTheme.colorScheme.primary,
                                )
                                // At most three variants are shown, each with an optional
                                // part-of-speech prefix; for example, part "noun" with
                                // translations house and home renders as "(noun) house, home".
                                result.variants.take(3).forEach { variant ->
                                    val pos = variant.partOfSpeech?.let { "($it) " }.orEmpty()
                                    Text(text = pos + variant.translations.joinToString(", "))
                                }
                                Spacer(Modifier.height(4.dp))
                                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                                    Button(
                                        onClick = {
                                            scope.launch(Dispatchers.IO) {
                                                // The card stores the engine's echoed source text
                                                // and the primary translation, with no context
                                                // sentence and no book link.
                                                runCatching {
                                                    engine.saveWordCard(
                                                        word = result.sourceText,
                                                        translation = result.primaryTranslation,
                                                        transcription = result.transcription,
                                                        contextSentence = null,
                                                        sourceLang = settings.sourceLang,
                                                        targetLang = settings.targetLang,
                                                        bookId = null,
                                                    )
                                                }
                                                    // Switches back to the main dispatcher before
                                                    // setting saved, which disables the button and
                                                    // relabels it "Saved". A failed save shows its
                                                    // error in place of the outcome.
                                                    .onSuccess { withContext(Dispatchers.Main) { saved = true } }
                                                    .onFailure {
                                                        withContext(Dispatchers.Main) { error = it.message ?: "Save failed" }
                                                    }
                                            }
                                        },
                                        enabled = !saved,
                                    ) { Text(if (saved) "Saved" else "Save Card") }
                                    // Close only finishes the activity, which returns the user to
                                    // the app that sent the text.
                                    OutlinedButton(onClick = { finish() }) { Text("Close") }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
