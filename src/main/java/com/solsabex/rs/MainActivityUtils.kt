/*
 * Flattens a chapter tree in pre-order, so [A[A1,A2],B] becomes A, A1, A2, B.
 */
package com.solsabex.rs

import uniffi.solsabex_core.FfiChapterConfig

internal fun flattenToc(nodes: List<FfiChapterConfig>): List<FfiChapterConfig> {
    val out = mutableListOf<FfiChapterConfig>()
    for (node in nodes) {
        out += node
        if (node.subChapters.isNotEmpty()) out += flattenToc(node.subChapters)
    }
    return out
}
