/*
 * Queues a chapter's TTS items on a TextToSpeech engine and shows failures as snackbar notices;
 * TtsProgressListener reads the utterance ids built here.
 */
package com.solsabex.rs

import android.speech.tts.TextToSpeech

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import com.solsabex.rs.ui.ReaderPreferences

import kotlinx.coroutines.CoroutineScope

import uniffi.solsabex_core.FfiTtsItem

internal fun startTtsPlayback(
    queue: List<FfiTtsItem>,
    tts: TextToSpeech,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
    readerPreferences: MutableState<ReaderPreferences>,
    isTtsPlaying: MutableState<Boolean>
) {
    // An empty queue only shows a notice: the engine is not stopped and isTtsPlaying keeps its old
    // value.
    if (queue.isEmpty()) {
        showNotice(scope, snackbarHostState, "Nothing to read in this chapter")
        return
    }
    // Stopping first clears earlier utterances, so the QUEUE_ADD calls below start a fresh queue.
    tts.stop()
    tts.setSpeechRate(readerPreferences.value.ttsSpeechRate)
    isTtsPlaying.value = true
    queue.forEachIndexed { i, item ->
        // The final utterance is tagged so the progress listener can detect the end of playback
        val suffix = if (i == queue.lastIndex) ":last" else ""
        // Ids look like "text/ch1:4", and the final item looks like "text/ch1:9:last".
        tts.speak(item.text, TextToSpeech.QUEUE_ADD, null, "${item.chapterPath}:${item.paragraphIndex}$suffix")
    }
}

internal fun reportTtsFailure(
    err: Throwable,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState
) {
    showNotice(scope, snackbarHostState, "TTS failed: ${err.message}")
}
