/*
 * One paragraph's text and language, addressed by chapter path and paragraph index.
 */
package uniffi.solsabex_core

data class FfiTtsItem (
    var `chapterPath`: kotlin.String, 
    var `paragraphIndex`: kotlin.UInt, 
    var `text`: kotlin.String, 
    var `language`: kotlin.String
) {
    companion object
}
