// A stand-in for the Cast SDK's media description classes (com.google.android.gms.cast): the Cast
// framework is replaced, since there is no cast device here. Only the members the app calls, and
// what a RemoteMediaClient reads of them.
package com.google.android.gms.cast

class MediaInfo private constructor(val contentId: String) {
    class Builder(private val contentId: String) {
        fun setStreamType(streamType: Int) = apply { }
        fun setMetadata(metadata: MediaMetadata?) = apply { }
        fun build() = MediaInfo(contentId)
    }

    companion object {
        const val STREAM_TYPE_BUFFERED = 1
    }
}

class MediaMetadata(mediaType: Int) {
    fun putString(key: String, value: String?) {
    }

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

    class Builder {
        private val data = MediaLoadRequestData()
        fun setMediaInfo(mediaInfo: MediaInfo?) = apply { data.mediaInfo = mediaInfo }
        fun setCurrentTime(currentTime: Long) = apply { data.currentTime = currentTime }
        fun setAutoplay(autoplay: Boolean?) = apply { }
        fun build() = data
    }
}
