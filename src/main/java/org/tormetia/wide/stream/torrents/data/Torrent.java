package org.tormetia.wide.stream.torrents.data;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.libtorrent4j.AlertListener;
import org.libtorrent4j.FileStorage;
import org.libtorrent4j.Priority;
import org.libtorrent4j.TorrentHandle;
import org.libtorrent4j.alerts.Alert;
import org.libtorrent4j.alerts.AlertType;
import org.libtorrent4j.alerts.PieceFinishedAlert;
import org.libtorrent4j.alerts.TorrentAlert;
import org.libtorrent4j.swig.status_flags_t;
import org.tormetia.wide.stream.torrents.listeners.TorrentListener;

/**
 * A torrent being streamed. It is added paused with its metadata; once a file is chosen only that
 * file downloads, in order, and the buffer (the first pieces of the file and its last piece) gets
 * deadlines. Every finished piece reports the buffer progress, and a full buffer makes it ready.
 */
public class Torrent implements AlertListener {
	/** Bytes at the start of the chosen file that are downloaded before the stream is ready. */
	private static final long BUFFER_SIZE = 5 * 1024 * 1024;

	private final TorrentHandle   torrentHandle;
	private final TorrentListener listener;
	private final File            saveLocation;
	private final List<Integer>   bufferPieces      = new ArrayList<>();
	/** Pieces whose hash passed: the session can tell of one before havePiece, which waits for the disk write. */
	private final Set<Integer>    finishedPieces    = new HashSet<>();
	private       int             selectedFileIndex = -1;
	private       boolean         downloading;
	private       boolean         ready;

	public Torrent(TorrentHandle torrentHandle, TorrentListener listener, File saveLocation) {
		this.torrentHandle = torrentHandle;
		this.listener = listener;
		this.saveLocation = saveLocation;
	}

	public TorrentHandle getTorrentHandle() {
		return torrentHandle;
	}

	private FileStorage files() {
		return torrentHandle.torrentFile().files();
	}

	public String[] getFileNames() {
		FileStorage files = files();
		String[] fileNames = new String[files.numFiles()];
		for (int i = 0; i < fileNames.length; i++) {
			fileNames[i] = files.fileName(i);
		}
		return fileNames;
	}

	/** Only the chosen file is wanted; its first pieces and its last piece form the buffer. */
	public void setSelectedFileIndex(int index) {
		FileStorage files = files();
		Priority[] priorities = Priority.array(Priority.IGNORE, files.numFiles());
		priorities[index] = Priority.DEFAULT;
		torrentHandle.prioritizeFiles(priorities);

		int firstPiece = files.pieceIndexAtFile(index);
		int lastPiece = files.lastPieceIndexAtFile(index);
		long bufferPieceCount = Math.max(1, BUFFER_SIZE / files.pieceLength());
		synchronized (this) {
			selectedFileIndex = index;
			bufferPieces.clear();
			for (int piece = firstPiece; piece <= lastPiece && piece < firstPiece + bufferPieceCount; piece++) {
				bufferPieces.add(piece);
			}
			if (!bufferPieces.contains(lastPiece)) {
				bufferPieces.add(lastPiece);
			}
		}
	}

	public void startDownload() {
		for (int i = 0; i < bufferPieces.size(); i++) {
			torrentHandle.setPieceDeadline(bufferPieces.get(i), 1000 * (i + 1));
		}
		torrentHandle.resume();
		downloading = true;
		listener.onStreamStarted(this);
		checkBuffer();
	}

	/** Which pieces of the torrent are downloaded, by piece index. */
	public Boolean[] getPieces() {
		Boolean[] pieces = new Boolean[torrentHandle.torrentFile().numPieces()];
		for (int i = 0; i < pieces.length; i++) {
			pieces[i] = torrentHandle.havePiece(i);
		}
		return pieces;
	}

	/** The chosen file on disk, or null before a file is chosen. */
	public File getVideoFile() {
		return selectedFileIndex < 0 ? null : new File(files().filePath(selectedFileIndex, saveLocation.getAbsolutePath()));
	}

	public long getVideoFileSize() {
		return files().fileSize(selectedFileIndex);
	}

	/** Blocks until the piece that holds this byte of the chosen file is downloaded, asking for that piece first. */
	public void waitForByte(long fileOffset) throws InterruptedException {
		FileStorage files = files();
		int piece = (int) ((files.fileOffset(selectedFileIndex) + fileOffset) / files.pieceLength());
		if (!torrentHandle.havePiece(piece)) {
			torrentHandle.setPieceDeadline(piece, 0);
		}
		synchronized (this) {
			while (!torrentHandle.havePiece(piece)) {
				wait(1000);
			}
		}
	}

	private synchronized void checkBuffer() {
		if (!downloading || ready) {
			return;
		}
		int done = 0;
		for (int piece : bufferPieces) {
			if (torrentHandle.havePiece(piece) || finishedPieces.contains(piece)) {
				done++;
			}
		}
		// A query of its own: status() caches without a lock, and the view polls it on this handle from another thread
		listener.onStreamProgress(this, new StreamStatus(done * 100 / bufferPieces.size(), torrentHandle.status(new status_flags_t()).downloadPayloadRate()));
		if (done == bufferPieces.size()) {
			ready = true;
			listener.onStreamReady(this);
		}
	}

	@Override
	public int[] types() {
		return new int[]{AlertType.PIECE_FINISHED.swig(), AlertType.TORRENT_CHECKED.swig()};
	}

	@Override
	public void alert(Alert<?> alert) {
		if (!torrentHandle.equals(((TorrentAlert<?>) alert).handle())) {
			return;
		}
		synchronized (this) {
			if (alert instanceof PieceFinishedAlert) {
				finishedPieces.add(((PieceFinishedAlert) alert).pieceIndex());
			}
			notifyAll();
		}
		checkBuffer();
	}
}
