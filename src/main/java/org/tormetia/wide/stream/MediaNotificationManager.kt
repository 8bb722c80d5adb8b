package org.tormetia.wide.stream

import android.content.Context
import android.graphics.Bitmap
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import androidx.media3.ui.PlayerNotificationManager
import java.util.concurrent.TimeUnit
import org.tormetia.wide.R

/**
 * The media notification of the playing stream: title and play controls of the player, and a tap
 * opens the session's activity. Shown for player from the start; hideNotification removes it
 * until showNotificationForPlayer shows it again.
 */
@androidx.annotation.OptIn(UnstableApi::class)
class MediaNotificationManager(
    context: Context,
    sessionToken: SessionToken,
    player: Player,
    notificationListener: PlayerNotificationManager.NotificationListener,
) {
    companion object {
        private const val NOTIFICATION_ID = 0x5a4d
        private const val CHANNEL_ID = "org.tormetia.wide.media_playback"
    }

    private val mediaController = MediaController.Builder(context, sessionToken).buildAsync()

    private val notificationManager = PlayerNotificationManager.Builder(context, NOTIFICATION_ID, CHANNEL_ID)
        .setChannelNameResourceId(R.string.media_notification_channel)
        .setChannelDescriptionResourceId(R.string.media_notification_channel_description)
        .setMediaDescriptionAdapter(object : PlayerNotificationManager.MediaDescriptionAdapter {
            override fun getCurrentContentTitle(player: Player): CharSequence =
                player.mediaMetadata.title ?: ""

            // Null until the controller has connected to the session.
            override fun createCurrentContentIntent(player: Player) =
                runCatching { mediaController.get(0, TimeUnit.SECONDS).sessionActivity }.getOrNull()

            override fun getCurrentContentText(player: Player): CharSequence? = null

            override fun getCurrentLargeIcon(
                player: Player,
                callback: PlayerNotificationManager.BitmapCallback
            ): Bitmap? = null
        })
        .setNotificationListener(notificationListener)
        .build()

    init {
        showNotificationForPlayer(player)
    }

    fun showNotificationForPlayer(player: Player) {
        notificationManager.setPlayer(player)
    }

    fun hideNotification() {
        notificationManager.setPlayer(null)
    }
}
