/*
 * Reports a failed sample load as a snackbar notice; a null error message appears as "null".
 */
package com.solsabex.rs

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope

fun showSampleLoadFailure(
    err: Throwable,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState
) {
    showNotice(scope, snackbarHostState, "Sample load failed: ${err.message}")
}
