/*
 * Adds to the torrent listener a callback that receives the stream server's ready URL.
 */
package org.tormetia.wide.stream.server;

import org.tormetia.wide.stream.torrents.listeners.TorrentListener;

public interface TorrentServerListener extends TorrentListener {
    void onServerReady(String url);
}
