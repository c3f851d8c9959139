/*
 * Holds one paragraph's content for rendering, with its text plus per-word annotations and
 * emphasis spans; as a data class with var fields it compares by value but can still be changed
 * after construction.
 */
package uniffi.solsabex_core

/**
 * One paragraph in render order.
 *
 * `imageRef` is null for text paragraphs; otherwise it names the image
 * the paragraph refers to. `translation` may be null.
 */
data class FfiReaderParagraphView (
    var `index`: kotlin.UInt, 
    var `original`: kotlin.String, 
    var `translation`: kotlin.String?, 
    var `imageRef`: kotlin.String?, 
    var `isHeading`: kotlin.Boolean, 
    var `words`: List<FfiAnnotatedWord>, 
    var `emphases`: List<FfiEmphasisSpan>
) {
    /**
     * The empty companion gives a place to attach extension functions.
     */
    companion object
}
