/*
 * Reports that a book could not be opened as a snackbar notice, including the error's message.
 */
package com.solsabex.rs

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope

fun showOpenBookFailure(
    err: Throwable,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState
) {
    showNotice(scope, snackbarHostState, "Cannot open book: ${err.message}")
}
