/*
 * Check-box handler that first writes the new value into the shared Compose state, then passes the
 * same value on to the supplied callback.
 */
package org.tormetia.wide.home

import androidx.compose.runtime.MutableState

class DontShowAgainCheckedHandler(
    private val onDontShowAgainChecked: (Boolean) -> Unit,
    private val dontShowAgainChecked: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(newValue: Boolean) {
        dontShowAgainChecked.value = newValue
        onDontShowAgainChecked(newValue)
    }
}
