package org.tormetia.wide.stream.torrents.listeners;

import org.tormetia.wide.stream.torrents.data.StreamStatus;
import org.tormetia.wide.stream.torrents.data.Torrent;

/** Steps of a stream: metadata in (prepared), file download started, buffer full (ready), progress, error, stop. */
public interface TorrentListener {
	void onStreamPrepared(Torrent torrent);

	void onStreamStarted(Torrent torrent);

	void onStreamReady(Torrent torrent);

	void onStreamError(Torrent torrent, Exception e);

	void onStreamProgress(Torrent torrent, StreamStatus status);

	void onStreamStopped();
}
