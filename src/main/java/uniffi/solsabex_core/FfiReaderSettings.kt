/*
 * Gathers the reader's display, narration and default-language preferences into one mutable value
 * object.
 */
package uniffi.solsabex_core

/**
 * Nothing here checks fontSizeSp, lineHeight or narratorSpeed, so any Float, including zero,
 * negative or NaN, is stored as given.
 */
data class FfiReaderSettings (
    var `theme`: FfiReaderTheme, 
    var `fontSizeSp`: kotlin.Float, 
    var `lineHeight`: kotlin.Float, 
    var `isPageMode`: kotlin.Boolean, 
    var `showParallel`: kotlin.Boolean, 
    var `narratorMode`: FfiNarratorMode, 
    var `narratorSpeed`: kotlin.Float, 
    var `defaultSourceLang`: kotlin.String, 
    var `defaultTargetLang`: kotlin.String
) {
    companion object
}
