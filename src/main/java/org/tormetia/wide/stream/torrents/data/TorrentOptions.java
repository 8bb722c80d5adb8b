package org.tormetia.wide.stream.torrents.data;

import java.io.File;

/**
 * Settings of the stream engine: where a stream is saved and whether its files go when it stops,
 * how long the metadata fetch waits (seconds), and the session limits that App applies.
 * A listening port of -1 keeps the session's default; null proxy and fingerprint values are left unset.
 */
public class TorrentOptions {
	public File    saveLocation;
	public boolean removeFilesAfterStop = false;
	public int     magnetFetchTimeout   = 60;
	public boolean autoDownload         = true;
	public boolean anonymousMode        = false;
	public int     maxConnections       = 200;
	public int     maxDownloadSpeed     = 0;
	public int     maxUploadSpeed       = 0;
	public int     maxDht               = 88;
	public int     listeningPort        = -1;
	public String  proxyHost;
	public String  proxyUsername;
	public String  proxyPassword;
	public String  peerFingerprint;

	public static class Builder {
		private final TorrentOptions options = new TorrentOptions();

		public Builder saveLocation(File saveLocation) {
			options.saveLocation = saveLocation;
			return this;
		}

		public Builder removeFilesAfterStop(Boolean removeFilesAfterStop) {
			options.removeFilesAfterStop = removeFilesAfterStop;
			return this;
		}

		public Builder magnetFetchTimeout(Integer magnetFetchTimeout) {
			options.magnetFetchTimeout = magnetFetchTimeout;
			return this;
		}

		public Builder autoDownload(Boolean autoDownload) {
			options.autoDownload = autoDownload;
			return this;
		}

		public TorrentOptions build() {
			return options;
		}
	}
}
