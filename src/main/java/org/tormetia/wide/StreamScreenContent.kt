package org.tormetia.wide

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import org.tormetia.wide.home.HomeScreen

/**
 * Content of the Stream route: the home screen with the stream history.
 */
fun StreamScreenContent(activity: MainActivity): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    HomeScreen(navController = activity.navController!!)
}
