/*
 * A full-screen activity that plays one media URI with ExoPlayer inside a Compose-hosted
 * PlayerView. onCreate reads the URI, sets the Compose content and then builds the player, which
 * PlayerScreen attaches through the public player field. The URI is saved for recreation, the
 * player is released in onDestroy, and a local shutdown broadcast closes the task.
 */
package org.tormetia.wide.download

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import org.tormetia.wide.Constants
import org.tormetia.wide.ui.theme.SandTheme

class MediaPlaybackActivity : ComponentActivity() {
    private val TAG = "MediaPlaybackActivity"
    private var mediaUri: Uri? = null

    /**
     * Only the app shutdown action is handled; finishAffinity closes this activity and those below
     * it in the task that share its affinity.
     */
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                Constants.APP_SHUT_DOWN_INTENT_ACTION -> {
                    Log.d(TAG, "onReceive: Received app shut down broadcast message. Shutting down...")
                    finishAffinity()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A saved bundle takes priority over the intent, so a recreated activity keeps its URI;
        // either path yields null if the key is absent.
        if (savedInstanceState != null) {
            mediaUri = savedInstanceState.getParcelable("MEDIA_URI")
        } else {
            mediaUri = intent.getParcelableExtra("MEDIA_URI")
        }

        setContent {
            SandTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    PlayerScreen(mediaUri)
                }
            }
        }

        // With a null URI no player is built and the PlayerView stays empty.
        mediaUri?.let { initializePlayer(it) }
    }

    /**
     * Public so PlayerScreen's factory can attach it; the factory runs only once, so a player
     * assigned after the view is created is not picked up.
     */
    var player: ExoPlayer? = null

    private fun initializePlayer(uri: Uri) {
        if (player == null) {
            // Instantiate ExoPlayer
            player = ExoPlayer.Builder(this).build().apply {
                // Set the media item to be played
                val mediaItem = MediaItem.fromUri(uri)
                setMediaItem(mediaItem)
                prepare()
                playWhenReady = true
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("MEDIA_URI", mediaUri)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Nulling the field after release keeps later reads from reaching the released instance.
        player?.release()
        player = null
    }

    override fun onStart() {
        super.onStart()
        // Register for the CLOSE_SAND_APP broadcast message
        val intentFilter = IntentFilter(Constants.APP_SHUT_DOWN_INTENT_ACTION)
        // Paired with the unregister in onStop, so the shutdown broadcast is only acted on while
        // the activity is started.
        LocalBroadcastManager.getInstance(this).registerReceiver(
            broadcastReceiver,
            intentFilter
        )
    }

    override fun onStop() {
        super.onStop()
        // Unregister the broadcast receiver to avoid leaks
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver)
    }
}

@Composable
fun PlayerScreen(uri: Uri?) {
    AndroidView(
        modifier = Modifier
            .fillMaxSize(),
        factory = { context ->
            PlayerView(context).apply {
                // A context that is not a MediaPlaybackActivity, or one with no player yet, leaves
                // the view without a player.
                val activity = context as? MediaPlaybackActivity
                activity?.player?.let { player = it }
            }
        }
    )
}
