@file:JvmName("MediaPlaybackActivityKt")

package org.tormetia.wide.download

import android.net.Uri
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.ui.PlayerView

@Composable
fun PlayerScreen(uri: Uri?) {
    AndroidView(
        modifier = Modifier
            .fillMaxSize(),
        factory = { context ->
            PlayerView(context).apply {
                // A player is attached only when the view is hosted by MediaPlaybackActivity and
                // its player already exists at view creation.
                val activity = context as? MediaPlaybackActivity
                activity?.player?.let { player = it }
            }
        }
    )
}
