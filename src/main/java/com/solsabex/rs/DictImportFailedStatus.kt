/*
 * Sets the settings status to the failure text; a null message prints as "null".
 */
package com.solsabex.rs

import androidx.compose.runtime.MutableState

internal fun reportDictImportFailed(err: Throwable, settingsStatus: MutableState<String?>) {
    settingsStatus.value = "Dictionary import failed: ${err.message}"
}
