/*
 * Puts a reloaded engine into the shared engine state and posts a fixed confirmation message for
 * the settings screen.
 */
package com.solsabex.rs

import androidx.compose.runtime.MutableState
import uniffi.solsabex_core.SolsaBexEngine

fun reloadEngineStatus(
    reloaded: SolsaBexEngine,
    engineState: MutableState<SolsaBexEngine>,
    settingsStatusState: MutableState<String?>,
) {
    engineState.value = reloaded
    settingsStatusState.value = "Settings saved and engine reloaded."
}
