/*
 * Realm record for one file of a torrent and its playback timings, keyed by one string built from
 * the info hash and file index.
 */
package org.tormetia.wide.db.data

import io.realm.kotlin.types.RealmObject
import io.realm.kotlin.types.annotations.PrimaryKey

class TorrentStreamData : RealmObject {
    @PrimaryKey
    var compositeKey: String = ""

    var infoHash: String = ""
    var magnetLink: String = ""
    var streamFileIndex: Int = 0
    var streamFileTitle: String = ""
    var currentPlaybackDuration: Long = 0
    var totalPlaybackDuration: Long = 0
    var lastPlayed: Long = 0

    /**
     * Sets all three key fields together so they stay consistent, e.g. hash abc with index 2 gives
     * key abc-2.
     */
    fun setCompositeKey(infoHash: String, streamFileIndex: Int) {
        this.infoHash = infoHash
        this.streamFileIndex = streamFileIndex
        this.compositeKey = "$infoHash-$streamFileIndex"
    }
}
