/*
 * JNA structure for a native byte span, a length and a data pointer.
 */
package uniffi.solsabex_core

import com.sun.jna.Pointer
import com.sun.jna.Structure

/**
 * This field order fixes the native memory layout.
 */
@Structure.FieldOrder("len", "data")
internal open class ForeignBytes : Structure() {
    @JvmField var len: Int = 0
    @JvmField var data: Pointer? = null

    class ByValue: ForeignBytes(), Structure.ByValue
}
