/*
 * Click handler that sets the shared showShutDownDialog flag to true through
 * setShowShutDownDialog.
 */
package org.tormetia.wide.download

import androidx.compose.runtime.MutableState

internal class ShowShutDownDialogAction(private val showShutDownDialog: MutableState<Boolean>) :
    () -> Unit {
    override fun invoke() {
        setShowShutDownDialog(showShutDownDialog, true)
    }
}
