/*
 * Turns an import failure into a notice through showNotice, with the throwable's message in the
 * text.
 */
package com.solsabex.rs

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope

internal fun importFailureNotice(
    err: Throwable,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
) {
    showNotice(scope, snackbarHostState, "Parallator failed: ${err.message}")
}
