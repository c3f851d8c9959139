/*
 * Filter choices for the library list, each with its display label.
 */
package com.solsabex.rs.ui

internal enum class LibraryFilter(val label: String) {
    ALL("All"),
    PARALLEL("Parallel"),
    UNREAD("Unread"),
    FINISHED("Finished")
}
