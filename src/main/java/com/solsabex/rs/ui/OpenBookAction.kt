/*
 * A reusable click callback that opens the captured book by its id.
 */
package com.solsabex.rs.ui

import uniffi.solsabex_core.FfiBookMeta

internal class OpenBookAction(
    private val onOpenBook: (Long) -> Unit,
    private val book: FfiBookMeta,
) : Function0<Unit> {
    override fun invoke() {
        onOpenBook(book.id)
    }
}
