/*
 * Declares a single release hook, plus a companion helper that releases several values at once.
 */
package uniffi.solsabex_core

interface Disposable {
    fun destroy()

    companion object {
        // Destroys every argument that is a Disposable and skips the rest.
        fun destroy(vararg args: Any?) {
            // Null arguments fail the type check, so they are skipped.
            args.filterIsInstance<Disposable>()
                .forEach(Disposable::destroy)
        }
    }
}
