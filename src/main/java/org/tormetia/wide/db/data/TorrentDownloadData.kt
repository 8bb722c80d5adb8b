/*
 * Realm-stored record of one torrent download, keyed by info hash, holding display data, progress,
 * the bencoded torrent info and per-file priorities. Priorities are saved as a comma-separated
 * string that setTorrentPriority writes and getTorrentPriority reads back.
 */
package org.tormetia.wide.db.data

import io.realm.kotlin.types.RealmObject
import io.realm.kotlin.types.annotations.PrimaryKey
import org.libtorrent4j.Priority
import org.libtorrent4j.TorrentInfo

class TorrentDownloadData : RealmObject {

    @PrimaryKey
    var infoHash: String = ""
    var torrentName: String = ""
    var magnetLink: String = ""
    var addedData: Long = 0L
    var isPaused: Boolean = false
    var progress: Float = 0F
    var totalSize: Long = 0L

    // Bencoded TorrentInfo, stored as ByteArray
    var torrentInfoBytes: ByteArray = byteArrayOf()

    // Comma-separated file priorities: "0" = ignore, "1" = default
    var priority: String = ""

    // Helper to get the TorrentInfo object
    fun getTorrentInfoObject(): TorrentInfo? {
        return try {
            TorrentInfo.bdecode(torrentInfoBytes)
        } catch (e: Exception) {
            // A decode failure is logged and turned into null, so callers must handle a missing
            // TorrentInfo.
            e.printStackTrace()
            null
        }
    }

    fun getTorrentPriority(): Array<Priority> {
        // The string is read by position, so "0,1,1" gives IGNORE, DEFAULT, DEFAULT for files 0 to
        // 2.
        return priority.split(",").map {
            if (it == "0")
                Priority.IGNORE
            else
                Priority.DEFAULT
        }.toTypedArray()
    }

    fun setTorrentPriority(lt4jPriority: Array<Priority>) {
        // Any priority other than IGNORE is stored as "1", so it is read back as DEFAULT.
        priority =
            lt4jPriority.joinToString(",") { if (it == Priority.IGNORE) "0" else "1" }
    }

}
