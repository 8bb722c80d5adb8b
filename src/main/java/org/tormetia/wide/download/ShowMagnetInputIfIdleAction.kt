/*
 * Sets the magnet input dialog flag to true only while no magnet fetch is in progress. When the
 * progress flag is true, the click leaves both flags unchanged, so a second link cannot be entered
 * during a fetch.
 */
package org.tormetia.wide.download

import androidx.compose.runtime.MutableState

internal class ShowMagnetInputIfIdleAction(
    private val showMagnetFetchProgress: MutableState<Boolean>,
    private val showMagnetInputDialog: MutableState<Boolean>
) :
    () -> Unit {

    override fun invoke() {
        if (!getShowMagnetFetchProgress(showMagnetFetchProgress)) {
            setShowMagnetInputDialog(showMagnetInputDialog, true)
        }
    }
}
