/*
 * Callback that closes both the desktop streaming steps and the magnet input dialog by setting
 * both shared flags to false.
 */
package org.tormetia.wide.home

import androidx.compose.runtime.MutableState

class HideStreamingStepsAndMagnetInput(
    private val showDesktopStreamingSteps: MutableState<Boolean>,
    private val showMagnetInputDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDesktopStreamingSteps.value = false
        showMagnetInputDialog.value = false
    }
}
