/*
 * Holds a mutable record of a colored, optionally annotated byte range within one paragraph of a
 * chapter.
 */
package uniffi.solsabex_core

data class FfiEmphasisSpan (
    var `id`: kotlin.Long,
    var `chapterPath`: kotlin.String,
    var `paragraphIndex`: kotlin.UInt,
    var `startByte`: kotlin.UInt,
    var `endByte`: kotlin.UInt,
    var `colorHex`: kotlin.String,
    var `note`: kotlin.String?
) {
    companion object
}
