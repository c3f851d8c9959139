/*
 * Shows a snackbar notice starting with "Delete failed:" and the throwable's message.
 */
package com.solsabex.rs

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope

suspend fun showDeleteFailure(
    err: Throwable,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState
) {
    // If the throwable has no message, the template inserts the text "null".
    showNotice(scope, snackbarHostState, "Delete failed: ${err.message}")
}
