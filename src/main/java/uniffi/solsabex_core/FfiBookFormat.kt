/*
 * Enumerates the book file formats, from ebook formats to SRT subtitles.
 */
package uniffi.solsabex_core

enum class FfiBookFormat {
    
    FB2,
    EPUB,
    TXT,
    SB,
    SB2,
    SRT;
    companion object
}
