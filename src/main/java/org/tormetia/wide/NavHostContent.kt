package org.tormetia.wide

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import org.tormetia.wide.download.DownloadScreen
import org.tormetia.wide.download.TorrentDownloadItemDetailsScreen
import org.tormetia.wide.menu.MenuScreen
import org.tormetia.wide.navigation.NavRoutes
import org.tormetia.wide.search.DuckDuckGoSearchScreen

/**
 * Builds the app's navigation graph. The shared magnet-link state hands a link picked elsewhere to
 * the Download screen once.
 */
class NavHostContent(
    private val activity: MainActivity,
    private val addMagnetLinkDownload: MutableState<String>
) {


    @Composable
    operator fun invoke(it: PaddingValues){
        NavHost(
            navController = activity.navController,
            startDestination = NavRoutes.Stream.route,
            modifier = Modifier.padding(paddingValues = it),
            route = null,
            enterTransition = { EnterTransition.None },
            exitTransition = { ExitTransition.None },
            popEnterTransition = { EnterTransition.None },
            popExitTransition = { ExitTransition.None },
            builder = {
                composable(route = NavRoutes.Stream.route, content = StreamScreenContent(activity))
                composable(route = NavRoutes.Download.route){
                    // A non-empty value means a link is waiting to be handed to DownloadScreen.
                    if(addMagnetLinkDownload.value.isNotEmpty()){
                        DownloadScreen(
                            navHostController = activity.navController,
                            downloadScreenViewModel = activity.downloadScreenViewModel,
                            magnetLink = addMagnetLinkDownload.value
                        )
                        // Clearing the link after handing it over makes it one-shot, so a later
                        // recomposition or return to Download passes an empty link, not the same
                        // one again.
                        addMagnetLinkDownload.value = ""
                    }else{
                        DownloadScreen(
                            navHostController = activity.navController,
                            downloadScreenViewModel = activity.downloadScreenViewModel,
                            magnetLink = ""
                        )
                    }
                }
                composable(route = NavRoutes.Menu.route){
                    MenuScreen(navController = activity.navController, activity = activity)
                }
                composable(route = NavRoutes.Search.route){
                    DuckDuckGoSearchScreen(navHostController = activity.navController)
                }
                composable(route = NavRoutes.TorrentDownloadItemDetails.route) { navBackStackEntry ->
                    val infoHash = navBackStackEntry.arguments?.getString("infoHash")

                    // With no infoHash argument, this destination shows nothing.
                    if(infoHash != null){
                        TorrentDownloadItemDetailsScreen(
                            navHostController = activity.navController,
                            downloadScreenViewModel = activity.downloadScreenViewModel,
                            infoHash = infoHash
                        )
                    }
                }
            }
        )
    }

}
