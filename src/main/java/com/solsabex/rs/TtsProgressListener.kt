/*
 * Turns TextToSpeech utterance callbacks into Compose state. The numeric tail of each id becomes
 * the highlighted paragraph, and the tagged last utterance or any error ends playback. Every write
 * is posted to the UI thread.
 */
package com.solsabex.rs

import android.speech.tts.UtteranceProgressListener

import androidx.compose.runtime.MutableState

internal class TtsProgressListener(
    private val activity: MainActivity,
    private val activeTtsParagraphIndex: MutableState<UInt?>,
    private val isTtsPlaying: MutableState<Boolean>
) : UtteranceProgressListener() {
    override fun onStart(utteranceId: String?) {
        // "path:3" yields 3, and so does the last utterance's "path:3:last" once its tag is
        // dropped; a non-numeric tail yields null and clears the highlight.
        val paraIdx = utteranceId?.removeSuffix(":last")?.substringAfterLast(':')?.toUIntOrNull()
        activity.runOnUiThread { activeTtsParagraphIndex.value = paraIdx }
    }

    override fun onDone(utteranceId: String?) {
        if (utteranceId?.endsWith(":last") == true) {
            activity.runOnUiThread {
                isTtsPlaying.value = false
                activeTtsParagraphIndex.value = null
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onError(utteranceId: String?) {
        activity.runOnUiThread {
            isTtsPlaying.value = false
            activeTtsParagraphIndex.value = null
        }
    }
}
