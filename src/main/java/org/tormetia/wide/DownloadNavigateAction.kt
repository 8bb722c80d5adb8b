/*
 * Handles the download choice in the magnet-link chooser: it copies the pending link into the
 * download hand-off state, moves to the download route, and then closes the chooser.
 */
package org.tormetia.wide

import androidx.compose.runtime.MutableState
import androidx.navigation.NavGraph.Companion.findStartDestination
import org.tormetia.wide.navigation.NavRoutes

class DownloadNavigateAction(
    private val activity: MainActivity,
    private val addMagnetLink: MutableState<String>,
    private val addMagnetLinkDownload: MutableState<String>,
    private val showActionChooserDialog: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        addMagnetLinkDownload.value = addMagnetLink.value
        // Pops back to the start destination while saving its state; launchSingleTop and
        // restoreState stop a second download entry from stacking and bring back that route's
        // saved state.
        activity.navController!!.navigate(NavRoutes.Download.route) {
            popUpTo(activity.navController!!.graph.findStartDestination().id) {
                saveState = true
            }
            launchSingleTop = true
            restoreState = true
        }
        showActionChooserDialog.value = false
    }
}
