/*
 * Shows a refresh failure as a notice; a null message appears as "null".
 */
package com.solsabex.rs

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope

internal suspend fun showRefreshError(
    err: Throwable,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
) {
    showNotice(scope, snackbarHostState, "Refresh error: ${err.message}")
}
