/*
 * Fetches a book's cover bytes by passing its id to the loader.
 */
package com.solsabex.rs.ui

import uniffi.solsabex_core.FfiBookMeta

internal suspend fun loadCoverBytesFor(
    loadCoverBytes: suspend (Long) -> ByteArray?,
    book: FfiBookMeta,
): ByteArray? = loadCoverBytes(book.id)
