/*
 * On click, closes the menu and records the captured book in the shared state that holds the book
 * chosen for deletion.
 */
package com.solsabex.rs.ui

import androidx.compose.runtime.MutableState
import uniffi.solsabex_core.FfiBookMeta

internal class DeleteBookAction(
    private val book: FfiBookMeta,
    private val menuExpanded: MutableState<Boolean>,
    private val bookToDelete: MutableState<FfiBookMeta?>,
) : Function0<Unit> {
    override fun invoke() {
        menuExpanded.value = false
        bookToDelete.value = book
    }
}
