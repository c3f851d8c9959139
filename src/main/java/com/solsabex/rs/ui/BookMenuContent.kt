/*
 * Builds the three dropdown entries for one book, each wired to an action object that first
 * collapses the menu through menuExpanded. Configure and delete only hand the book to shared state
 * for other UI to act on, while export calls its handler with the book's id.
 */
package com.solsabex.rs.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import uniffi.solsabex_core.FfiBookMeta

/** Items of a book's dropdown menu: configure, export and delete. */
@Composable
internal fun ColumnScope.BookMenuContent(
    menuExpanded: MutableState<Boolean>,
    book: FfiBookMeta,
    onExportBookSb: (Long) -> Unit,
    bookToConfigure: MutableState<FfiBookMeta?>,
    bookToDelete: MutableState<FfiBookMeta?>,
) {
    DropdownMenuItem(
        text = { Text("Configure") },
        onClick = remember(menuExpanded, book) {
            ConfigureBookAction(book = book, menuExpanded = menuExpanded, bookToConfigure = bookToConfigure)
        },
    )
    DropdownMenuItem(
        text = { Text("Export") },
        onClick = remember(menuExpanded, onExportBookSb, book) {
            ExportBookAction(onExportBookSb = onExportBookSb, book = book, menuExpanded = menuExpanded)
        },
    )
    DropdownMenuItem(
        text = { Text("Delete") },
        onClick = remember(menuExpanded, book) {
            DeleteBookAction(book = book, menuExpanded = menuExpanded, bookToDelete = bookToDelete)
        },
    )
}
