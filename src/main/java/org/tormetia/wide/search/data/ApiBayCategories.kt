/*
 * Maps numeric category ids to readable type/subtype labels, and falls back to "unknown" for any
 * id not listed.
 */
package org.tormetia.wide.search.data

object ApiBayCategories {
    /**
     * Ids are grouped by hundreds: 1xx audio, 2xx video, 3xx application, 4xx games and 6xx other,
     * with x99 as the catch-all subtype in each group. No 5xx ids exist, so those resolve to
     * unknown.
     */
    val categories = mapOf(
        101 to "audio/music",
        102 to "audio/audio_books",
        103 to "audio/sound_clips",
        104 to "audio/FLAC",
        199 to "audio/other",
        201 to "video/movies",
        202 to "video/movies_dvdr",
        207 to "video/hd_movies",
        203 to "video/music_videos",
        204 to "video/movie_clips",
        205 to "video/tv_shows",
        208 to "video/hd_tv_shows",
        206 to "video/handheld",
        209 to "video/3d",
        299 to "video/other",
        301 to "application/windows",
        302 to "application/mac",
        303 to "application/UNIX",
        304 to "application/handheld",
        305 to "application/IOS",
        306 to "application/android",
        399 to "application/other",
        401 to "games/PC",
        402 to "games/mac",
        403 to "games/psx",
        404 to "games/xbox360",
        405 to "games/wii",
        406 to "games/handheld",
        407 to "games/IOS",
        408 to "games/android",
        499 to "games/other",
        601 to "other/ebooks",
        602 to "other/comics",
        603 to "other/pictures",
        604 to "other/covers",
        605 to "other/physibles",
        699 to "other/other",
    )
}

/**
 * Looks the id up in the map; for example 207 gives video/hd_movies, while 0 or 500 gives unknown.
 */
fun mapCategory(categoryId: Int): String {
    return ApiBayCategories.categories[categoryId] ?: "unknown"
}
