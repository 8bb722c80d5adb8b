package org.tormetia.wide

import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.navigation.NavGraph.Companion.findStartDestination
import org.tormetia.wide.navigation.BottomNavItem

/**
 * The bottom navigation bar; the item whose route is the current one is selected.
 */
@Composable
fun BottomBarContent(currentRoute: String?, activity: MainActivity) {
    NavigationBar {
        BottomNavItem().bottomNavItems().forEach { item ->
            NavigationBarItem(
                selected = currentRoute == item.route,
                onClick = {
                    activity.navController!!.navigate(item.route) {
                        popUpTo(activity.navController!!.graph.findStartDestination().id) {
                            saveState = true
                        }
                        launchSingleTop = true
                        restoreState = true
                    }
                },
                icon = { Icon(painter = painterResource(id = item.iconId), contentDescription = item.label) },
                label = { Text(text = item.label) }
            )
        }
    }
}
