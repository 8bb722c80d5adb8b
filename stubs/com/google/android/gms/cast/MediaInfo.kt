// A stand-in for the Cast SDK's media description classes (com.google.android.gms.cast): the Cast
// framework is replaced, since there is no cast device here. Only the members the app calls, and
// the getters that show what was handed to a RemoteMediaClient.
package com.google.android.gms.cast

class MediaInfo private constructor(val contentId: String) {
    var streamType = 0
        private set
    var metadata: MediaMetadata? = null
        private set

    class Builder(contentId: String) {
        private val mediaInfo = MediaInfo(contentId)
        fun setStreamType(streamType: Int) = apply { mediaInfo.streamType = streamType }
        fun setMetadata(metadata: MediaMetadata?) = apply { mediaInfo.metadata = metadata }
        fun build() = mediaInfo
    }

    companion object {
        const val STREAM_TYPE_BUFFERED = 1
    }
}

class MediaMetadata(val mediaType: Int) {
    private val values = HashMap<String, String?>()

    fun putString(key: String, value: String?) {
        values[key] = value
    }

    fun getString(key: String): String? = values[key]

    companion object {
        const val MEDIA_TYPE_MOVIE = 1
        const val KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE"
    }
}

class MediaLoadRequestData private constructor() {
    var mediaInfo: MediaInfo? = null
        private set
    var currentTime = 0L
        private set
    var autoplay: Boolean? = null
        private set

    class Builder {
        private val data = MediaLoadRequestData()
        fun setMediaInfo(mediaInfo: MediaInfo?) = apply { data.mediaInfo = mediaInfo }
        fun setCurrentTime(currentTime: Long) = apply { data.currentTime = currentTime }
        fun setAutoplay(autoplay: Boolean?) = apply { data.autoplay = autoplay }
        fun build() = data
    }
}
