/*
 * Checks that MediaPlaybackActivity plays a local file passed as a file: URI in the MEDIA_URI
 * extra, and that it shows that player in the window's PlayerView.
 */
package org.tormetia.wide.stream

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.tormetia.wide.App
import org.tormetia.wide.AppHost
import org.tormetia.wide.download.MediaPlaybackActivity

@RunWith(AndroidJUnit4::class)
class MediaPlaybackActivityTest {
    @get:Rule
    val compose = AppHost.composeRule()

    @Test
    fun playsTheLocalFileGivenAsMediaUri() {
        val app = ApplicationProvider.getApplicationContext<App>()
        // Writes the silent WAV from PlayerTestMedia into the app's files dir, so the URI points
        // at a real file.
        val uri = Uri.fromFile(File(app.filesDir, "clip.wav").apply { writeBytes(PlayerTestMedia.wav) })
        val intent = Intent(app, MediaPlaybackActivity::class.java).putExtra("MEDIA_URI", uri)
        ActivityScenario.launch<MediaPlaybackActivity>(intent).use { scenario ->
            lateinit var activity: MediaPlaybackActivity
            scenario.onActivity { activity = it }
            // Idles the main looper on each poll, since the player posts its work there; tracks
            // appear only once the file has been read.
            compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); activity.player!!.currentTracks.isEmpty.not() }
            assertEquals(uri, activity.player!!.currentMediaItem!!.localConfiguration!!.uri)
            // The check is for the same instance, not an equal one: the activity's player must be
            // the one attached to the first PlayerView found in its view tree.
            assertSame(activity.player, PlayerTestMedia.playerView(activity.window.decorView)!!.player)
        }
    }
}
