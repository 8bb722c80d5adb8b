/*
 * Callback that opens the clear-recent dialog, whose flag ClearRecentAction sets back to false.
 */
package org.tormetia.wide.home

import androidx.compose.runtime.MutableState

class ShowClearRecentDialogAction(
    private val showClearRecentDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showClearRecentDialog.value = true
    }
}
