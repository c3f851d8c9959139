/*
 * Reports a failure through showNotice as an "Import failed:" message that carries the throwable's
 * text.
 */
package com.solsabex.rs

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope

internal fun showImportError(
    err: Throwable,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
) {
    // If the throwable has no message, the text reads null.
    showNotice(scope, snackbarHostState, "Import failed: ${err.message}")
}
