/*
 * Sort orders for the library list, each paired with its display label.
 */
package com.solsabex.rs.ui

internal enum class LibrarySort(val label: String) {
    RECENT("Recent"),
    TITLE("Title A–Z"),
    AUTHOR("Author"),
    WORDS("Length")
}
