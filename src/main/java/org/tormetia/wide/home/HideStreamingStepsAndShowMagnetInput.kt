/*
 * Callback that hides the desktop streaming steps and opens the magnet input dialog by setting the
 * first flag false and the second true.
 */
package org.tormetia.wide.home

import androidx.compose.runtime.MutableState

class HideStreamingStepsAndShowMagnetInput(
    private val showDesktopStreamingSteps: MutableState<Boolean>,
    private val showMagnetInputDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDesktopStreamingSteps.value = false
        showMagnetInputDialog.value = true
    }
}
