package org.tormetia.wide.stream.server;

/** Thrown by TorrentStreamServer.startStream before startTorrentStream has handed it a session. */
public class TorrentStreamNotInitializedException extends Exception {
	public TorrentStreamNotInitializedException() {
		super("TorrentStreamServer is not initialized: call startTorrentStream first");
	}
}
