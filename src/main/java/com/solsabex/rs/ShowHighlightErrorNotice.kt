/*
 * Shows a highlight failure as a snackbar notice through showNotice, and a null exception message
 * appears as the text null.
 */
package com.solsabex.rs

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope

fun showHighlightErrorNotice(err: Throwable, scope: CoroutineScope, snackbarHostState: SnackbarHostState) {
    showNotice(scope, snackbarHostState, "Highlight error: ${err.message}")
}
