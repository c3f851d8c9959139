/*
 * Passes an engine object across the boundary as a native pointer. lower takes the engine's
 * pointer through uniffiClonePointer, lift wraps a pointer in a new SolsaBexEngine, and read and
 * write store that pointer as an eight-byte long.
 */
package uniffi.solsabex_core

import com.sun.jna.Pointer
import java.nio.ByteBuffer

object FfiConverterTypeSolsaBexEngine:FfiConverter<SolsaBexEngine, Pointer> {
    override fun lower(value: SolsaBexEngine): Pointer = value.uniffiClonePointer()

    override fun lift(value: Pointer): SolsaBexEngine {
        return SolsaBexEngine(value)
    }

    override fun read(buf: ByteBuffer): SolsaBexEngine {
        // Pointers are serialized as 8 bytes.
        return lift(Pointer(buf.getLong()))
    }

    override fun allocationSize(value: SolsaBexEngine) = 8UL

    override fun write(value: SolsaBexEngine, buf: ByteBuffer) {
        // Pointers are serialized as 8 bytes.
        buf.putLong(Pointer.nativeValue(lower(value)))
    }
}
