package uniffi.solsabex_core

// Placeholder used to construct objects without a native pointer.
object NoPointer
