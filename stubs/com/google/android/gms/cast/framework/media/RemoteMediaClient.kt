// A stand-in for the Cast framework's RemoteMediaClient (com.google.android.gms.cast.framework.media):
// with no cast device, it keeps what it is asked to load, under the real getters' names.
package com.google.android.gms.cast.framework.media

import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadRequestData

class RemoteMediaClient {
    var mediaInfo: MediaInfo? = null
        private set
    var approximateStreamPosition = 0L
        private set

    fun load(loadRequestData: MediaLoadRequestData) {
        mediaInfo = loadRequestData.mediaInfo
        approximateStreamPosition = loadRequestData.currentTime
    }
}
