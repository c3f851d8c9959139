/*
 * A fixed-value supplier that returns the captured progress on every call.
 */
package com.solsabex.rs.ui

internal class ProgressSupplier(
    private val progress: Float,
) : Function0<Float> {
    override fun invoke(): Float = progress
}
