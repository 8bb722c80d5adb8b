package org.tormetia.wide.stream.torrents.data;

/** Buffering state of a stream: the buffer filled in percent and the download rate in bytes per second. */
public class StreamStatus {
	public final int bufferProgress;
	public final int downloadSpeed;

	public StreamStatus(int bufferProgress, int downloadSpeed) {
		this.bufferProgress = bufferProgress;
		this.downloadSpeed = downloadSpeed;
	}
}
