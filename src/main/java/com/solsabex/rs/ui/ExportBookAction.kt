/*
 * On click, closes the menu, then passes the captured book's id to the export handler.
 */
package com.solsabex.rs.ui

import androidx.compose.runtime.MutableState
import uniffi.solsabex_core.FfiBookMeta

internal class ExportBookAction(
    private val onExportBookSb: (Long) -> Unit,
    private val book: FfiBookMeta,
    private val menuExpanded: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        menuExpanded.value = false
        onExportBookSb(book.id)
    }
}
