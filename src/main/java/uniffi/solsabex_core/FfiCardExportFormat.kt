/*
 * Chooses the text layout used when exporting cards: CSV, tab-separated for Anki, or plain text.
 */
package uniffi.solsabex_core

/**
 * 卡片导出格式。
 */
enum class FfiCardExportFormat {
    
    /**
     * 逗号分隔值。
     */
    CSV,
    /**
     * Anki 可导入的 TSV（制表符分隔）。
     */
    ANKI_TSV,
    /**
     * 纯文本。
     */
    TXT;
    companion object
}
