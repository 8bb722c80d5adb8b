/*
 * Dismiss handler that sets the shared showShutDownDialog flag to false through
 * setShowShutDownDialog.
 */
package org.tormetia.wide.download

import androidx.compose.runtime.MutableState

internal class HideShutDownDialogAction(private val showShutDownDialog: MutableState<Boolean>) : () -> Unit {

    override fun invoke() {
        setShowShutDownDialog(showShutDownDialog, false)
    }

}
