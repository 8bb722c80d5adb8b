/*
 * Describes one bottom navigation entry as a label, a drawable id and a route, and builds the
 * fixed list of four entries whose routes come from NavRoutes.
 */
package org.tormetia.wide.navigation

import org.tormetia.wide.R

data class BottomNavItem(
    val label: String = "",
    val iconId: Int = R.drawable.rounded_stream_24,
    val route: String = ""
) {
    /**
     * Ignores the receiver's own fields, so any instance, even the all-default one, returns the
     * same list in the order Stream, Download, Search, Menu.
     */
    fun bottomNavItems(): List<BottomNavItem> {
        return listOf(
            BottomNavItem(
                label = "Stream",
                iconId = R.drawable.rounded_stream_24,
                route = NavRoutes.Stream.route
            ),
            BottomNavItem(
                label = "Download",
                iconId = R.drawable.rounded_download_24,
                route = NavRoutes.Download.route
            ),
            BottomNavItem(
                label = "Search",
                iconId = R.drawable.round_search_24,
                route = NavRoutes.Search.route
            ),
            BottomNavItem(
                label = "Menu",
                iconId = R.drawable.rounded_menu_24,
                route = NavRoutes.Menu.route
            )
        )
    }
}
