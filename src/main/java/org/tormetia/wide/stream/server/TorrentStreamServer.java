package org.tormetia.wide.stream.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.libtorrent4j.AddTorrentParams;
import org.libtorrent4j.ErrorCode;
import org.libtorrent4j.SessionHandle;
import org.libtorrent4j.SessionManager;
import org.libtorrent4j.TorrentFlags;
import org.libtorrent4j.TorrentHandle;
import org.libtorrent4j.TorrentInfo;
import org.libtorrent4j.swig.error_code;
import org.tormetia.wide.stream.torrents.data.StreamStatus;
import org.tormetia.wide.stream.torrents.data.Torrent;
import org.tormetia.wide.stream.torrents.data.TorrentOptions;
import org.tormetia.wide.stream.torrents.listeners.TorrentListener;

/**
 * The stream engine: fetches a magnet's metadata on the app's session, adds the torrent paused for
 * the file choice, and once the chosen file's buffer is in, serves that file over HTTP (Range
 * requests too) at the set host and port, then hands the URL to onServerReady.
 */
public class TorrentStreamServer {
	private static TorrentStreamServer instance;

	private final List<TorrentServerListener> listeners = new CopyOnWriteArrayList<>();
	private          TorrentOptions torrentOptions;
	private          String         serverHost;
	private          int            serverPort;
	private          String[]       extraMagnetParams;
	private volatile SessionManager session;
	private volatile Thread         streamThread;
	private volatile ServerSocket   serverSocket;
	private volatile Torrent        currentTorrent;
	private volatile boolean        streaming;

	public static synchronized TorrentStreamServer getInstance() {
		if (instance == null) {
			instance = new TorrentStreamServer();
		}
		return instance;
	}

	public void setTorrentOptions(TorrentOptions torrentOptions) {
		this.torrentOptions = torrentOptions;
	}

	public void setServerHost(String serverHost) {
		this.serverHost = serverHost;
	}

	/** 0 takes any free port. */
	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}

	/** Extra magnet parameters (e.g. "tr=..."), appended to the next streamed magnet; null for none. */
	public void setExtraMagnetParams(String[] extraMagnetParams) {
		this.extraMagnetParams = extraMagnetParams;
	}

	public void startTorrentStream(SessionManager session) {
		this.session = session;
	}

	public boolean isStreaming() {
		return streaming;
	}

	public Torrent getCurrentTorrent() {
		return currentTorrent;
	}

	public void addListener(TorrentServerListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(TorrentServerListener listener) {
		listeners.remove(listener);
	}

	public void startStream(String magnet) throws IOException, TorrentStreamNotInitializedException {
		if (session == null) {
			throw new TorrentStreamNotInitializedException();
		}
		String magnetUri = extraMagnetParams == null ? magnet : magnet + "&" + String.join("&", extraMagnetParams);
		serverSocket = new ServerSocket();
		serverSocket.bind(new InetSocketAddress(serverHost, serverPort));
		streaming = true;
		streamThread = new Thread(() -> {
			try {
				byte[] data = session.fetchMagnet(magnetUri, torrentOptions.magnetFetchTimeout, torrentOptions.saveLocation);
				if (streamThread != Thread.currentThread()) {
					return;
				}
				if (data == null) {
					torrentListener.onStreamError(null, new IOException("No metadata received for the magnet link within " + torrentOptions.magnetFetchTimeout + " s"));
					return;
				}
				AddTorrentParams params = AddTorrentParams.parseMagnetUri(magnetUri);
				TorrentInfo torrentInfo = TorrentInfo.bdecode(data);
				params.setTorrentInfo(torrentInfo);
				// a magnet names the v1 hash only; a hybrid torrent's info holds the v2 hash too
				params.setInfoHashes(torrentInfo.infoHashes());
				params.setSavePath(torrentOptions.saveLocation.getAbsolutePath());
				params.setFlags(params.getFlags().and_(TorrentFlags.AUTO_MANAGED.inv()).or_(TorrentFlags.PAUSED).or_(TorrentFlags.SEQUENTIAL_DOWNLOAD));
				ErrorCode errorCode = new ErrorCode(new error_code());
				TorrentHandle handle = new SessionHandle(session.swig()).addTorrent(params, errorCode);
				if (errorCode.isError()) {
					throw new IOException(errorCode.getMessage());
				}
				currentTorrent = new Torrent(handle, torrentListener, torrentOptions.saveLocation);
				session.addListener(currentTorrent);
				torrentListener.onStreamPrepared(currentTorrent);
			}
			catch (Exception e) {
				torrentListener.onStreamError(currentTorrent, e);
			}
		});
		streamThread.start();
	}

	public void stopStream() {
		streaming = false;
		streamThread = null;
		try {
			if (serverSocket != null) {
				serverSocket.close();
			}
		}
		catch (IOException ignored) {
		}
		serverSocket = null;
		Torrent torrent = currentTorrent;
		currentTorrent = null;
		if (torrent != null) {
			session.removeListener(torrent);
			if (torrentOptions.removeFilesAfterStop) {
				session.remove(torrent.getTorrentHandle(), SessionHandle.DELETE_FILES);
			}
			else {
				session.remove(torrent.getTorrentHandle());
			}
		}
		torrentListener.onStreamStopped();
	}

	/** Passes the torrent's steps on to the listeners; a full buffer also opens the HTTP server. */
	private final TorrentListener torrentListener = new TorrentListener() {
		@Override
		public void onStreamPrepared(Torrent torrent) {
			for (TorrentServerListener listener : listeners) listener.onStreamPrepared(torrent);
		}

		@Override
		public void onStreamStarted(Torrent torrent) {
			for (TorrentServerListener listener : listeners) listener.onStreamStarted(torrent);
		}

		@Override
		public void onStreamReady(Torrent torrent) {
			for (TorrentServerListener listener : listeners) listener.onStreamReady(torrent);
			ServerSocket socket = serverSocket;
			if (socket == null) {
				return;
			}
			new Thread(() -> acceptConnections(socket, torrent)).start();
			String url;
			try {
				url = "http://" + urlHost() + ":" + socket.getLocalPort() + "/"
						+ URLEncoder.encode(torrent.getVideoFile().getName(), "UTF-8").replace("+", "%20");
			}
			catch (IOException e) {
				onStreamError(torrent, e);
				return;
			}
			for (TorrentServerListener listener : listeners) listener.onServerReady(url);
		}

		@Override
		public void onStreamError(Torrent torrent, Exception e) {
			for (TorrentServerListener listener : listeners) listener.onStreamError(torrent, e);
		}

		@Override
		public void onStreamProgress(Torrent torrent, StreamStatus status) {
			for (TorrentServerListener listener : listeners) listener.onStreamProgress(torrent, status);
		}

		@Override
		public void onStreamStopped() {
			for (TorrentServerListener listener : listeners) listener.onStreamStopped();
		}
	};

	/** The host in the stream URL: the set host, or for 0.0.0.0 this device's network address, so a desktop can open it too. */
	private String urlHost() throws IOException {
		if (!"0.0.0.0".equals(serverHost)) {
			return serverHost;
		}
		for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
				if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
					return address.getHostAddress();
				}
			}
		}
		return "127.0.0.1";
	}

	private void acceptConnections(ServerSocket socket, Torrent torrent) {
		try {
			while (true) {
				Socket connection = socket.accept();
				new Thread(() -> serve(connection, torrent)).start();
			}
		}
		catch (IOException ignored) {
			// the server socket was closed by stopStream
		}
	}

	/** Answers one GET or HEAD with the chosen file, whole (200) or the asked range (206); a body waits for each piece it reads. */
	private void serve(Socket connection, Torrent torrent) {
		try (Socket socket = connection) {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
			String requestLine = in.readLine();
			if (requestLine == null) {
				return;
			}
			String range = null;
			for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
				if (line.toLowerCase(Locale.ROOT).startsWith("range:")) {
					range = line.substring(6).trim();
				}
			}
			File file = torrent.getVideoFile();
			long size = torrent.getVideoFileSize();
			long start = 0;
			long end = size - 1;
			if (range != null && range.startsWith("bytes=")) {
				String[] bounds = range.substring(6).split("-", -1);
				if (bounds[0].isEmpty()) {
					start = size - Long.parseLong(bounds[1]);
				}
				else {
					start = Long.parseLong(bounds[0]);
					if (!bounds[1].isEmpty()) {
						end = Math.min(end, Long.parseLong(bounds[1]));
					}
				}
			}
			OutputStream out = socket.getOutputStream();
			if (start < 0 || start > end) {
				out.write(("HTTP/1.1 416 Range Not Satisfiable\r\nContent-Range: bytes */" + size + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
				return;
			}
			String contentType = URLConnection.guessContentTypeFromName(file.getName());
			out.write(((range == null ? "HTTP/1.1 200 OK\r\n" : "HTTP/1.1 206 Partial Content\r\nContent-Range: bytes " + start + "-" + end + "/" + size + "\r\n")
					+ "Content-Type: " + (contentType == null ? "application/octet-stream" : contentType) + "\r\n"
					+ "Accept-Ranges: bytes\r\nContent-Length: " + (end - start + 1) + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			if (requestLine.startsWith("HEAD")) {
				return;
			}
			byte[] buffer = new byte[16 * 1024];
			torrent.waitForByte(start);
			try (RandomAccessFile data = new RandomAccessFile(file, "r")) {
				for (long position = start; position <= end; ) {
					int length = (int) Math.min(buffer.length, end - position + 1);
					torrent.waitForByte(position);
					torrent.waitForByte(position + length - 1);
					data.seek(position);
					data.readFully(buffer, 0, length);
					out.write(buffer, 0, length);
					position += length;
				}
			}
		}
		catch (Exception ignored) {
			// the player closed the connection, or the stream was stopped
		}
	}
}
