/*
 * Connects a torrent stream server to one app-facing stream listener and passes the server's
 * events on to it. A lazily created singleton configures the shared server from static settings
 * when it is built. startStream then registers the handler as the server's listener and starts the
 * magnet. Server callbacks go to the listener set through setListener, which must be called before
 * streaming. A prepared torrent asks that listener to pick a file, and the chosen file starts
 * downloading on a new thread. Progress, errors and the ready URL are also passed on.
 */
package org.tormetia.wide.stream.server;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Objects;

import org.tormetia.wide.App;
import org.tormetia.wide.Constants;
import org.tormetia.wide.stream.torrents.data.StreamStatus;
import org.tormetia.wide.stream.torrents.data.Torrent;
import org.tormetia.wide.stream.torrents.data.TorrentOptions;
import org.libtorrent4j.Priority;
import org.libtorrent4j.TorrentHandle;

public class TorrentServerStreamHandler implements TorrentServerListener {
	private static final String TAG = "TServerStreamHandler";
	private static TorrentServerStreamHandler torrentServerStreamHandler;
	private        TorrentStreamServer        torrentStreamServer;
	private        TorrentStreamListener      torrentStreamListener;
	private static String                     saveDirName          = "";
	private static Context                    application;
	private static boolean                    removeFilesAfterStop = true;

	/**
	 * The static settings are overwritten on every call, but only the call that builds the
	 * instance reads them. Later calls with other values do not reconfigure an existing server.
	 */
	public static TorrentServerStreamHandler getInstance(Context application, String saveDirName, boolean removeFilesAfterStop) {
		TorrentServerStreamHandler.saveDirName = saveDirName;
		TorrentServerStreamHandler.application = application;
		TorrentServerStreamHandler.removeFilesAfterStop = removeFilesAfterStop;
		if (torrentServerStreamHandler == null) {
			torrentServerStreamHandler = new TorrentServerStreamHandler();
		}
		return torrentServerStreamHandler;
	}

	/**
	 * Stops the stream and drops the singleton, so the next getInstance builds a new one with the
	 * settings given then. Does nothing if no instance exists.
	 */
	public static void stopAnyActiveStream() {
		if (torrentServerStreamHandler != null) {
			torrentServerStreamHandler.stopStream();
			torrentServerStreamHandler = null;
		}
	}

	/**
	 * Reads the static fields, so getInstance must assign them before constructing.
	 */
	private TorrentServerStreamHandler() {
		TorrentOptions options = new TorrentOptions.Builder()
				.saveLocation(new File(Constants.INSTANCE.getTorrentSaveDir(application), saveDirName))
				.removeFilesAfterStop(removeFilesAfterStop)
				.magnetFetchTimeout(Constants.MAGNET_FETCH_TIMEOUT_SECONDS)
				.autoDownload(false)
				.build();
		torrentStreamServer = TorrentStreamServer.getInstance();
		torrentStreamServer.setTorrentOptions(options);
		torrentStreamServer.setServerHost("0.0.0.0");
		torrentStreamServer.setServerPort(0);

		// The context must be the App class; any other Context type throws ClassCastException
		// here.
		torrentStreamServer.startTorrentStream(((App) application).getTorrentSession());
	}

	public void startStream(String magnet, String[] extraMagnetParams) {
		// Stops a stream that is already running before starting the new magnet, so only one
		// stream runs at a time.
		if (torrentStreamServer.isStreaming()) {
			torrentStreamServer.stopStream();
		}

		try {
			torrentStreamServer.addListener(this);
			torrentStreamServer.setExtraMagnetParams(extraMagnetParams);
			torrentStreamServer.startStream(magnet);
		}
		catch (IOException e) {
			e.printStackTrace();
			torrentStreamListener.onError(e);
		}
		catch (TorrentStreamNotInitializedException e) {
			e.printStackTrace();
			torrentStreamListener.onError(e);
		}
	}

	/**
	 * Any exception from removing the listener or stopping is printed and swallowed, so callers
	 * such as stopAnyActiveStream never see it.
	 */
	public void stopStream() {
		try {
			if (torrentStreamServer != null) {
				torrentStreamServer.removeListener(this);
				torrentStreamServer.stopStream();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(TAG, "stopStream: ");
	}

	@Override
	public void onServerReady(String url) {
		torrentStreamListener.onReady(Uri.parse(url));
	}

	@Override
	public void onStreamPrepared(Torrent torrent) {
		// Passes the torrent name and file names with a selection callback. When the callback gets
		// an index, a new thread selects that file, reports it, then starts the download, so the
		// caller isn't blocked. The size and count arguments are ignored.
		this.torrentStreamListener.onSelectFile(torrent, torrent.getTorrentHandle().getName(), torrent.getFileNames(), (index, size, count) -> new Thread() {
			@Override
			public void run() {
				try {
					torrent.setSelectedFileIndex(index);
					torrentStreamListener.onFileSelected(torrent, index);
					torrent.startDownload();
				}
				catch (Exception e) {
					e.printStackTrace();
					torrentStreamListener.onError(e);
				}
			}
		}.start());
	}

	@Override
	public void onStreamStarted(Torrent torrent) {
		Log.d(TAG, "onStreamStarted: piece availability: " + Arrays.toString(torrent.getTorrentHandle().pieceAvailability()));
		StringBuilder priorities = new StringBuilder();
		for (Priority priority : torrent.getTorrentHandle().piecePriorities()) {
			switch (priority) {
				case TOP_PRIORITY:
					priorities.append("X");
					break;
				case DEFAULT:
				case IGNORE:
				case LOW:
				default:
					priorities.append("I");
					break;
			}
		}
		Log.d(TAG, "onStreamStarted: piece priorities" + priorities);
	}

	/**
	 * Ready and stopped events are not passed to the app listener.
	 */
	@Override
	public void onStreamReady(Torrent torrent) {
	}

	@Override
	public void onStreamError(Torrent torrent, Exception e) {
		this.torrentStreamListener.onError(e);
	}

	@Override
	public void onStreamProgress(Torrent torrent, StreamStatus status) {
		// Only buffer progress and download speed are taken from the status.
		torrentStreamListener.onProgress(status.bufferProgress, status.downloadSpeed);
	}

	@Override
	public void onStreamStopped() {
	}

	public void setListener(TorrentStreamListener torrentStreamListener) {
		this.torrentStreamListener = torrentStreamListener;
	}

	public boolean isStreaming() {
		return torrentStreamServer.isStreaming();
	}

	public TorrentHandle getTorrentHandle() {
		// Returns null if there is no server, no current torrent, or no handle yet.
		if (torrentStreamServer != null && torrentStreamServer.getCurrentTorrent() != null && torrentStreamServer.getCurrentTorrent().getTorrentHandle() != null) {
			return torrentStreamServer.getCurrentTorrent().getTorrentHandle();
		}
		return null;
	}

	public Boolean[] getPieces() {
		// Returns an empty array when no torrent is current.
		if (torrentStreamServer != null && torrentStreamServer.getCurrentTorrent() != null) {
			return torrentStreamServer.getCurrentTorrent().getPieces();
		}
		return new Boolean[]{};
	}

	/**
	 * Writes one line per file name. The line whose name equals the video file's name is coloured
	 * white, including its line separator. For example, files a.srt and b.mkv with video b.mkv
	 * give "a.srt\n" plain and a white span from 6 to the end.
	 */
	public SpannableStringBuilder getFileNames() {
		SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
		if (torrentStreamServer != null && torrentStreamServer.getCurrentTorrent() != null) {
			String[] fileNames = torrentStreamServer.getCurrentTorrent().getFileNames();
			String video = torrentStreamServer.getCurrentTorrent().getVideoFile().getName();
			if (fileNames != null) {
				for (String filename : fileNames) {
					if (!Objects.equals(filename, video)) {
						stringBuilder.append(filename).append(System.lineSeparator());
					}
					else {
						// highlight the file that is being streamed
						int s = stringBuilder.length();
						stringBuilder.append(filename).append(System.lineSeparator());
						// SPAN_EXCLUSIVE_EXCLUSIVE keeps later appended lines from taking on the
						// colour.
						stringBuilder.setSpan(new ForegroundColorSpan(Color.WHITE), s, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			}
		}
		return stringBuilder;
	}


	/**
	 * Signature of a file choice callback, taking the chosen index plus a size and a count.
	 */
	public interface StreamFileSelectionListener {
		void onFileSelected(int index, long size, int count);
	}

}
