/*
 * Callback that shows both the desktop streaming steps and the magnet input dialog by setting both
 * shared flags to true.
 */
package org.tormetia.wide.home

import androidx.compose.runtime.MutableState

class ShowStreamingStepsAndMagnetInput(
    private val showDesktopStreamingSteps: MutableState<Boolean>,
    private val showMagnetInputDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDesktopStreamingSteps.value = true
        showMagnetInputDialog.value = true
    }
}
