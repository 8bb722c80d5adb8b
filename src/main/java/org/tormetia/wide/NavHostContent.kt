/*
 * Builds the main screen: a scaffold with a bottom bar and a navigation host whose routes show the
 * stream, download, menu, search and torrent details screens. MainActivityScreen creates the nav
 * controller and stores it on the activity, and every route and action reads it back through
 * activity.navController. A link chosen for download travels through addMagnetLinkDownload: the
 * chooser's download action fills it, and the download route passes it to DownloadScreen once and
 * then clears it. The release notes dialog and the magnet-link chooser are composed after the
 * scaffold while their flags are true, and each of their callbacks sets its flag back to false.
 */
package org.tormetia.wide

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import org.tormetia.wide.download.DownloadScreen
import org.tormetia.wide.download.TorrentDownloadItemDetailsScreen
import org.tormetia.wide.menu.MenuScreen
import org.tormetia.wide.navigation.INFO_HASH_ARG_KEY
import org.tormetia.wide.navigation.NavRoutes
import org.tormetia.wide.search.SearchScreen

class NavHostContent(
    private val activity: MainActivity,
    private val addMagnetLinkDownload: MutableState<String>
) {


    @Composable
    operator fun invoke(paddingValues: PaddingValues){
        // All four transitions are None, so changing routes happens without animation in either
        // direction.
        NavHost(
            navController = activity.navController!!,
            startDestination = NavRoutes.Stream.route,
            modifier = Modifier.padding(paddingValues = paddingValues),
            enterTransition = { EnterTransition.None },
            exitTransition = { ExitTransition.None },
            popEnterTransition = { EnterTransition.None },
            popExitTransition = { ExitTransition.None },
            builder = {
                composable(route = NavRoutes.Stream.route, content = StreamScreenContent(activity))
                composable(route = NavRoutes.Download.route){
                    // A non-empty value means a download was just picked in the chooser, so
                    // DownloadScreen receives it as the link to add.
                    if(addMagnetLinkDownload.value.isNotEmpty()){
                        DownloadScreen(
                            navController = activity.navController!!,
                            downloadScreenViewModel = activity.downloadScreenViewModel,
                            addMagnetLink = addMagnetLinkDownload.value
                        )
                        // Cleared right after use, so a later recomposition or a return to this
                        // route gives DownloadScreen an empty link rather than the same one again.
                        addMagnetLinkDownload.value = ""
                    }else{
                        DownloadScreen(
                            navController = activity.navController!!,
                            downloadScreenViewModel = activity.downloadScreenViewModel,
                            addMagnetLink = ""
                        )
                    }
                }
                composable(route = NavRoutes.Menu.route){
                    MenuScreen(navController = activity.navController!!, activity = activity)
                }
                composable(route = NavRoutes.Search.route){
                    SearchScreen(navController = activity.navController!!)
                }
                composable(route = NavRoutes.TorrentDownloadItemDetails.route) { navBackStackEntry ->
                    val infoHash = navBackStackEntry.arguments?.getString(INFO_HASH_ARG_KEY)

                    // Details are shown only when the back stack entry carries an info hash
                    // argument; without one this destination draws nothing.
                    if(infoHash != null){
                        TorrentDownloadItemDetailsScreen(
                            navController = activity.navController!!,
                            downloadScreenViewModel = activity.downloadScreenViewModel,
                            infoHash = infoHash
                        )
                    }
                }
            }
        )
    }

}

/**
 * The activity supplies the chooser flag, whether release notes start out shown, and the external
 * magnet link that the chooser's actions read.
 */
@Composable
fun MainActivityScreen(activity: MainActivity,
                       openActionChooser: MutableState<Boolean>,
                       currentReleaseShownCriteriaMet: Boolean,
                       externalMagnetLink: MutableState<String>) {
        // NewMagnetLinkState makes the hand-off start empty, and rememberSaveable keeps a pending
        // download link across configuration changes.
        val addMagnetLinkDownload = rememberSaveable(init = NewMagnetLinkState)
        // Seeded from the activity's flag, then kept across configuration changes
        val showReleaseDialog = rememberSaveable { mutableStateOf(currentReleaseShownCriteriaMet) }
        // Assigned on each composition, but rememberNavController returns the same controller
        // across recompositions, so the activity field keeps pointing at the one NavHost uses.
        activity.navController = rememberNavController()
        // Observed as state, so the bottom bar recomposes with the current route after each
        // navigation.
        val currentBackStackEntry by activity.navController!!.currentBackStackEntryAsState()
        val currentDestination = currentBackStackEntry?.destination
        Scaffold(modifier = Modifier.fillMaxSize(),
                bottomBar = { BottomBarContent(currentDestination?.route, activity) },
                content = { NavHostContent(activity, addMagnetLinkDownload)(it) })
        if (showReleaseDialog.value) {
            // Keyed on the flag object, so one dismiss callback is kept across recompositions for
            // as long as that state instance lives.
            val dismiss = remember(showReleaseDialog) { ReleaseDialogDismiss(showReleaseDialog) }
            ReleaseNotesDialog(dismiss)
        }
        if (openActionChooser.value) {
            val dismiss = remember(openActionChooser) { ActionChooserDismiss(openActionChooser) }
            // Unlike dismiss, both actions are rebuilt on every recomposition while the chooser is
            // open; they read the link's value only when invoked.
            val streamAction = PlayMagnetAction(activity, externalMagnetLink, openActionChooser)
            val downloadAction = DownloadNavigateAction(activity, externalMagnetLink, addMagnetLinkDownload,
                openActionChooser)
            activity.ExternalMagnetLinkActionChooser(dismiss, streamAction, downloadAction, externalMagnetLink.value)
        }
}
