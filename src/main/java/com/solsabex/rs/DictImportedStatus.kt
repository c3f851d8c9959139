/*
 * Puts the count of imported entries into the settings status text.
 */
package com.solsabex.rs

import androidx.compose.runtime.MutableState

internal fun reportDictImported(imported: UInt, settingsStatus: MutableState<String?>) {
    settingsStatus.value = "Imported $imported dictionary entries."
}
