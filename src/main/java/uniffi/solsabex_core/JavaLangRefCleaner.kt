/*
 * Adapts java.lang.ref.Cleaner to UniffiCleaner by wrapping each registration.
 */
package uniffi.solsabex_core

internal class JavaLangRefCleaner : UniffiCleaner {
    /**
     * Cleaner.create starts a cleaner thread for each instance.
     */
    val cleaner = java.lang.ref.Cleaner.create()

    override fun register(value: Any, cleanUpTask: Runnable): UniffiCleaner.Cleanable =
        JavaLangRefCleanable(cleaner.register(value, cleanUpTask))
}
