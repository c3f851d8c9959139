/*
 * One entry of a book's table of contents: the chapter's path, title, word count and nested
 * chapters.
 */
package uniffi.solsabex_core

data class FfiChapterConfig (
    var `path`: kotlin.String, 
    var `title`: kotlin.String, 
    var `wordsCount`: kotlin.UInt, 
    var `subChapters`: List<FfiChapterConfig>
) {
    public companion object
}
