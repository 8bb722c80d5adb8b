/*
 * Defines navigation route strings as a closed set of objects, two of them patterns with
 * placeholder segments.
 */
package org.tormetia.wide.navigation

const val INFO_HASH_ARG_KEY = "infoHash"

sealed class NavRoutes(val route: String) {
    data object Stream : NavRoutes("home")

    data object Download : NavRoutes("download")

    data object Search : NavRoutes("search")

    data object Menu : NavRoutes("menu")

    data object DuckDuckGoSearch : NavRoutes("webview/{url}")

    data object PlaybackScreen : NavRoutes("playback")

    data object TorrentDownloadItemDetails : NavRoutes("torrentDownloadItemDetails/{$INFO_HASH_ARG_KEY}") {
        /**
         * Fills the placeholder directly, e.g. createRoute("abc") gives
         * "torrentDownloadItemDetails/abc".
         */
        fun createRoute(torrentId: String) = "torrentDownloadItemDetails/$torrentId"
    }
}
