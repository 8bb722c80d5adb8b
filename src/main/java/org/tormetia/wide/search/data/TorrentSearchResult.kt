/*
 * Holds one search hit with its fields as received, and turns category and size into display text
 * on request.
 */
package org.tormetia.wide.search.data

import org.tormetia.wide.Constants

data class TorrentSearchResult(
    val id: String,
    val name: String,
    val info_hash: String,
    val leechers: String,
    val seeders: String,
    val num_files: String,
    val size: Long,
    val username: String,
    val added: String,
    val status: String,
    val category: Int,
    val imdb: String
){
    /**
     * Returns unknown for any category id that is not in ApiBayCategories.
     */
    fun getReadableCategory(): String {
        return mapCategory(category)
    }

    fun getReadableSize(): String {
        return Constants.bytesToHumanReadable(size)
    }
}
