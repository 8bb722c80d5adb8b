package org.tormetia.wide.stream.server;

import android.net.Uri;

import org.tormetia.wide.stream.torrents.data.Torrent;

/** What TorrentServerStreamHandler reports to the screen: the file choice, buffering, errors and the stream URL. */
public interface TorrentStreamListener {
	void onSelectFile(Torrent torrent, String torrentTitle, String[] fileNames, TorrentServerStreamHandler.StreamFileSelectionListener selectionListener);

	void onProgress(int progress, int downloadSpeed);

	void onError(Exception e);

	void onReady(Uri uri);

	void onFileSelected(Torrent torrent, int index);
}
