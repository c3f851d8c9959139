/*
 * Defines the sealed error family raised by calls into the core, so when-expressions over it can
 * be exhaustive. Each case carries a detail string that becomes its message. The companion turns a
 * returned error buffer into an exception.
 */
package uniffi.solsabex_core

sealed class FfiException: kotlin.Exception() {
    
    class TranslationUnavailable(
        val `detail`: kotlin.String
    ) : FfiException() {
        /**
         * The message is rebuilt from detail on every read and formatted as detail=<text>, for
         * example detail=missing file.
         */
        override val message
            get() = "detail=${ `detail` }"
    }
    
    class Internal(
        val `detail`: kotlin.String
    ) : FfiException() {
        override val message
            get() = "detail=${ `detail` }"
    }
    
    class NotFound(
        val `detail`: kotlin.String
    ) : FfiException() {
        override val message
            get() = "detail=${ `detail` }"
    }
    
    class Storage(
        val `detail`: kotlin.String
    ) : FfiException() {
        override val message
            get() = "detail=${ `detail` }"
    }
    
    class InvalidFormat(
        val `detail`: kotlin.String
    ) : FfiException() {
        override val message
            get() = "detail=${ `detail` }"
    }
    
    class InvalidInput(
        val `detail`: kotlin.String
    ) : FfiException() {
        override val message
            get() = "detail=${ `detail` }"
    }
    

    /**
     * Decoding of the error buffer is delegated to FfiConverterTypeFfiError, which produces the
     * FfiException to throw.
     */
    companion object ErrorHandler : UniffiRustCallStatusErrorHandler<FfiException> {
        override fun lift(error_buf: RustBuffer.ByValue): FfiException = FfiConverterTypeFfiError.lift(error_buf)
    }

}
