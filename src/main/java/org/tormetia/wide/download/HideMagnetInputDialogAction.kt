/*
 * Dismiss handler that sets the shared showMagnetInputDialog flag to false through
 * setShowMagnetInputDialog.
 */
package org.tormetia.wide.download

import androidx.compose.runtime.MutableState

internal class HideMagnetInputDialogAction(private val showMagnetInputDialog: MutableState<Boolean>) :
    () -> Unit {
    override fun invoke() {
        setShowMagnetInputDialog(showMagnetInputDialog, false)
    }
}
