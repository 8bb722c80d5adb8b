/*
 * Click handler that builds the details route from the bound handle's info hash and navigates
 * there, so the details screen knows which torrent it is for.
 */
package org.tormetia.wide.download

import androidx.navigation.NavHostController
import org.tormetia.wide.navigation.NavRoutes

internal class OpenTorrentDetailsAction(
    private val navController: NavHostController,
    private val handle: TorrentDownloadHandle
) :
    () -> Unit {

    override fun invoke() {
        navController.navigate(NavRoutes.TorrentDownloadItemDetails.createRoute(handle.infoHash))
    }
}
