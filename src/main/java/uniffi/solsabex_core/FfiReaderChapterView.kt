/*
 * Carries one chapter ready for display, tying its ordered paragraphs to the book, the language
 * pair and a bookmark that may be null.
 */
package uniffi.solsabex_core

data class FfiReaderChapterView (
    var `bookId`: kotlin.Long, 
    var `chapterPath`: kotlin.String, 
    var `chapterTitle`: kotlin.String, 
    var `sourceLang`: kotlin.String, 
    var `targetLang`: kotlin.String, 
    var `isParallel`: kotlin.Boolean, 
    var `paragraphs`: List<FfiReaderParagraphView>, 
    var `bookmark`: FfiBookmark?
) {
    /**
     * The empty companion lets extension functions be attached to FfiReaderChapterView.Companion.
     */
    companion object
}
