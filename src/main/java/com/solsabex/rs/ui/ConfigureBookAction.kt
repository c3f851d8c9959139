/*
 * On click, closes the menu and marks the captured book as the one awaiting configuration in
 * shared state.
 */
package com.solsabex.rs.ui

import androidx.compose.runtime.MutableState
import uniffi.solsabex_core.FfiBookMeta

internal class ConfigureBookAction(
    private val book: FfiBookMeta,
    private val menuExpanded: MutableState<Boolean>,
    private val bookToConfigure: MutableState<FfiBookMeta?>,
) : Function0<Unit> {
    override fun invoke() {
        menuExpanded.value = false
        bookToConfigure.value = book
    }
}
