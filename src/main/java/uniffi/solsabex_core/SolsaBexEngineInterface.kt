/*
 * Declares engine operations on books, chapters, reading progress, highlights, word cards, offline
 * dictionaries, search, translation and speech queues as plain Kotlin calls over Ffi records. Long
 * ids select books, cards and highlights, and unsigned types mark indexes, counts and limits that
 * can never be negative. Several calls come in pairs where one variant adds a single argument, and
 * methods with nullable returns leave the caller to handle an absent value.
 */
package uniffi.solsabex_core

public interface SolsaBexEngineInterface {
    
    /**
     * The span is given by paragraphIndex, startByte and endByte, all UInt, and the call returns a
     * Long.
     */
    fun `addHighlight`(`bookId`: kotlin.Long, `chapterPath`: kotlin.String, `paragraphIndex`: kotlin.UInt, `startByte`: kotlin.UInt, `endByte`: kotlin.UInt, `colorHex`: kotlin.String, `note`: kotlin.String?): kotlin.Long
    
    /**
     * Same inputs as buildTtsQueueWithMode minus the FfiNarratorMode argument.
     */
    fun `buildTtsQueue`(`bookId`: kotlin.Long, `chapterPath`: kotlin.String, `startParagraph`: kotlin.UInt): List<FfiTtsItem>
    
    fun `buildTtsQueueWithMode`(`bookId`: kotlin.Long, `chapterPath`: kotlin.String, `startParagraph`: kotlin.UInt, `mode`: FfiNarratorMode): List<FfiTtsItem>
    
    /**
     * Returns ULong, unlike the UInt count from importOfflineDictionaryBytes, so this total is not
     * capped at 4294967295.
     */
    fun `countOfflineDictionaryEntries`(`sourceLang`: kotlin.String?, `targetLang`: kotlin.String?): kotlin.ULong
    
    fun `deleteBook`(`bookId`: kotlin.Long)
    
    fun `deleteWordCard`(`cardId`: kotlin.Long)
    
    fun `explainInContext`(`text`: kotlin.String, `sourceLang`: kotlin.String, `targetLang`: kotlin.String, `contextSentence`: kotlin.String?, `mode`: FfiExplainMode): kotlin.String
    
    fun `exportBookSbJson`(`bookId`: kotlin.Long): kotlin.String
    
    fun `exportWordCards`(`sourceLang`: kotlin.String?, `format`: FfiCardExportFormat): kotlin.String
    
    /**
     * A null result is a legal outcome, so callers must handle a book with no cover bytes.
     */
    fun `getBookCover`(`bookId`: kotlin.Long): kotlin.ByteArray?
    
    fun `getBookMedia`(`bookId`: kotlin.Long, `mediaId`: kotlin.String): FfiMediaAsset?
    
    fun `getGlobalReadingStats`(): FfiGlobalReadingStats
    
    /**
     * Returns the saved settings, or the defaults while none are saved; saveReaderSettings takes
     * the same record type.
     */
    fun `getReaderSettings`(): FfiReaderSettings
    
    fun `getReadingStats`(`bookId`: kotlin.Long): FfiReadingStats
    
    fun `importBookBytes`(`filename`: kotlin.String, `bytes`: kotlin.ByteArray, `defaultSourceLang`: kotlin.String, `targetLang`: kotlin.String): FfiBookMeta
    
    fun `importOfflineDictionaryBytes`(`filename`: kotlin.String, `bytes`: kotlin.ByteArray, `sourceLang`: kotlin.String, `targetLang`: kotlin.String): kotlin.UInt
    
    /**
     * Returns FfiEmphasisSpan records for the given book id.
     */
    fun `listAllHighlights`(`bookId`: kotlin.Long): List<FfiEmphasisSpan>
    
    fun `listAllReadingStats`(): List<FfiReadingStats>
    
    fun `listBooks`(): List<FfiBookMeta>
    
    /**
     * Shares its parameters with listWordCards, a language code and a UInt limit.
     */
    fun `listDueReviewCards`(`sourceLang`: kotlin.String?, `limit`: kotlin.UInt): List<FfiWordCard>
    
    fun `listToc`(`bookId`: kotlin.Long): List<FfiChapterConfig>
    
    fun `listWordCards`(`sourceLang`: kotlin.String?, `limit`: kotlin.UInt): List<FfiWordCard>
    
    fun `listWordStatuses`(`sourceLang`: kotlin.String): List<FfiKnownWord>
    
    fun `markWordStatus`(`word`: kotlin.String, `sourceLang`: kotlin.String, `status`: FfiWordStatus)
    
    fun `openChapter`(`bookId`: kotlin.Long, `chapterPath`: kotlin.String?): FfiReaderChapterView
    
    fun `providerStatus`(): List<FfiProviderLatency>
    
    /**
     * Takes the card id and a Boolean outcome and returns a whole FfiWordCard, whose reviewCount,
     * correctCount and nextReviewEpochMs can be read from the result.
     */
    fun `recordCardReview`(`cardId`: kotlin.Long, `remembered`: kotlin.Boolean): FfiWordCard
    
    fun `removeHighlight`(`emphasisId`: kotlin.Long)
    
    /**
     * deltaSeconds is ULong while wordsRead is UInt, and the returned FfiReadingStats is non-null.
     */
    fun `saveProgress`(`bookId`: kotlin.Long, `chapterPath`: kotlin.String, `paragraphIndex`: kotlin.UInt, `scrollOffsetPx`: kotlin.Int, `deltaSeconds`: kotlin.ULong, `wordsRead`: kotlin.UInt, `finished`: kotlin.Boolean): FfiReadingStats
    
    fun `saveReaderSettings`(`settings`: FfiReaderSettings)
    
    /**
     * transcription, contextSentence and bookId are optional.
     */
    fun `saveWordCard`(`word`: kotlin.String, `translation`: kotlin.String, `transcription`: kotlin.String?, `contextSentence`: kotlin.String?, `sourceLang`: kotlin.String, `targetLang`: kotlin.String, `bookId`: kotlin.Long?): FfiWordCard
    
    fun `searchAllBooks`(`query`: kotlin.String, `limit`: kotlin.UInt): List<FfiGlobalSearchHit>
    
    fun `searchInBook`(`bookId`: kotlin.Long, `query`: kotlin.String, `limit`: kotlin.UInt): List<FfiParagraphHit>
    
    /**
     * Each FfiWordFrequency entry pairs an occurrence count with an FfiWordStatus.
     */
    fun `topUnknownWords`(`bookId`: kotlin.Long, `limit`: kotlin.UInt): List<FfiWordFrequency>
    
    /**
     * Differs from translateTextWithProvider only by the missing providerId String.
     */
    fun `translateText`(`text`: kotlin.String, `sourceLang`: kotlin.String, `targetLang`: kotlin.String, `contextSentence`: kotlin.String?, `bookId`: kotlin.Long?, `isSingleWord`: kotlin.Boolean): FfiTranslationOutcome
    
    fun `translateTextWithProvider`(`text`: kotlin.String, `sourceLang`: kotlin.String, `targetLang`: kotlin.String, `contextSentence`: kotlin.String?, `bookId`: kotlin.Long?, `isSingleWord`: kotlin.Boolean, `providerId`: kotlin.String?): FfiTranslationOutcome
    
    /**
     * Returns an FfiBookMeta, the same type importBookBytes and listBooks produce.
     */
    fun `updateBookSettings`(`bookId`: kotlin.Long, `title`: kotlin.String, `sourceLang`: kotlin.String, `targetLang`: kotlin.String, `isParallel`: kotlin.Boolean): FfiBookMeta
    
    fun `updateParagraphTranslation`(`bookId`: kotlin.Long, `chapterPath`: kotlin.String, `paragraphIndex`: kotlin.UInt, `translation`: kotlin.String?)
    
    /**
     * Unlike saveWordCard, this takes no word or languages, only the card id and three text
     * fields.
     */
    fun `updateWordCard`(`cardId`: kotlin.Long, `translation`: kotlin.String, `transcription`: kotlin.String?, `contextSentence`: kotlin.String?): FfiWordCard
    
    companion object
}
