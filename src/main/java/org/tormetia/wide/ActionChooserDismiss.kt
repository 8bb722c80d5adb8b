/*
 * A callable that closes the external magnet-link action chooser by setting its shared visibility
 * flag to false.
 */
package org.tormetia.wide

import androidx.compose.runtime.MutableState

class ActionChooserDismiss(
    private val showActionChooserDialog: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        showActionChooserDialog.value = false
    }
}
