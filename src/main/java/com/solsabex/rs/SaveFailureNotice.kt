/*
 * Turns a failed save or reopen into a notice that carries the exception message.
 */
package com.solsabex.rs

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope

/**
 * Shows a notice with the failure message when saveWordCard/openChapter fails.
 */
internal fun saveFailureNotice(
    e: Throwable,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
) {
    // A null message is interpolated as text, giving "Save card failed: null".
    showNotice(scope, snackbarHostState, "Save card failed: ${e.message}")
}
