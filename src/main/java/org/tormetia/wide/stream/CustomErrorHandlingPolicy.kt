package org.tormetia.wide.stream

import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy

/**
 * The local stream server answers slowly while the torrent fetches the pieces asked for, so a
 * failed load of the stream is retried without limit (with the default growing delay) instead of
 * ending playback. Errors the default policy treats as fatal stay fatal.
 */
@androidx.annotation.OptIn(UnstableApi::class)
class CustomErrorHandlingPolicy : DefaultLoadErrorHandlingPolicy() {
    override fun getMinimumLoadableRetryCount(dataType: Int): Int = Int.MAX_VALUE
}
