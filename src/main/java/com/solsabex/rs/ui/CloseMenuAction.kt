/*
 * A callback that collapses the menu by setting the shared state to false.
 */
package com.solsabex.rs.ui

import androidx.compose.runtime.MutableState

internal class CloseMenuAction(
    private val menuExpanded: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        menuExpanded.value = false
    }
}
