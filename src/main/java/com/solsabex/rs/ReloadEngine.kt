/*
 * Rebuilds the engine through EngineProvider on the caller's dispatcher, then switches to Main to
 * publish the new engine and its status message.
 */
package com.solsabex.rs

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import uniffi.solsabex_core.SolsaBexEngine

suspend fun reloadEngine(
    activity: MainActivity,
    engineState: MutableState<SolsaBexEngine>,
    settingsStatusState: MutableState<String?>,
) {
    val reloaded = EngineProvider.reload(activity)
    // Both state writes happen together on the main thread.
    withContext(Dispatchers.Main) {
        reloadEngineStatus(reloaded, engineState, settingsStatusState)
    }
}
