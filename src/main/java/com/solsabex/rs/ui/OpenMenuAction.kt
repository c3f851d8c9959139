/*
 * A callback that expands the menu by setting the shared state to true.
 */
package com.solsabex.rs.ui

import androidx.compose.runtime.MutableState

internal class OpenMenuAction(
    private val menuExpanded: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        menuExpanded.value = true
    }
}
