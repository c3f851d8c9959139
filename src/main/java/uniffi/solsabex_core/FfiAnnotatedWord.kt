/*
 * Carries one annotated word: its source byte range, surface and normalized text, and status.
 */
package uniffi.solsabex_core

/**
 * 词汇标注（源范围 + 归一化形式 + 状态）。
 */
data class FfiAnnotatedWord (
    var startByte: kotlin.UInt, 
    var endByte: kotlin.UInt, 
    var surface: kotlin.String, 
    var normalized: kotlin.String, 
    var status: FfiWordStatus
) {
    companion object
}
