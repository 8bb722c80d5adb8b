/*
 * Uses a handle's info hash as its lazy list key; keys must be unique, so two handles with the
 * same hash would clash.
 */
package org.tormetia.wide.download

internal object TorrentInfoHashSelector : (TorrentDownloadHandle) -> Any {
    override fun invoke(handle: TorrentDownloadHandle): Any {
        return handle.infoHash
    }

}
