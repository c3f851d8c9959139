/*
 * Carries one book's metadata as a plain mutable record: id, title and author, file name and
 * format, source and target language, word and chapter counts, a parallel-text flag, an optional
 * cover path and when it was added.
 */
package uniffi.solsabex_core

/**
 * 书籍元数据。
 */
data class FfiBookMeta (
    var id: kotlin.Long, 
    var title: kotlin.String, 
    var author: kotlin.String, 
    /**
     * 文件名。
     */
    var filename: kotlin.String, 
    var format: FfiBookFormat, 
    var sourceLang: kotlin.String, 
    var targetLang: kotlin.String, 
    /**
     * 总词数。
     */
    var totalWords: kotlin.UInt, 
    var totalChapters: kotlin.UInt, 
    /**
     * 是否含双语段落。
     */
    var isParallel: kotlin.Boolean, 
    /**
     * 封面图路径；可为空。
     */
    var coverPath: kotlin.String?, 
    /**
     * 添加时间（epoch 毫秒）。
     */
    var addedAtEpochMs: kotlin.Long
) {
    companion object
}
