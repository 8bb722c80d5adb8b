/*
 * Stores a torrent's encoded metadata bytes and magnet link in Realm, keyed by info hash, and
 * rebuilds a libtorrent4j TorrentInfo from the stored bytes on demand.
 */
package org.tormetia.wide.db.data

import io.realm.kotlin.types.RealmObject
import io.realm.kotlin.types.annotations.PrimaryKey
import org.libtorrent4j.TorrentInfo

open class TorrentInfoData: RealmObject {
    @PrimaryKey
    var infoHash: String = ""
    var torrentInfoBytes: ByteArray = ByteArray(0)
    var magnetLink: String = ""

    /**
     * Returns null instead of throwing when the stored bytes cannot be decoded, so callers must
     * handle a missing TorrentInfo.
     */
    fun toTorrentInfoObject(): TorrentInfo? {
        return try {
            TorrentInfo.bdecode(torrentInfoBytes)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
