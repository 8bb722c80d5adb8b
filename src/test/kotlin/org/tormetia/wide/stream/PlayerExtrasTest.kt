/*
 * Drives PlaybackActivity's player features under Robolectric against WAV files served locally by
 * PlayerTestMedia: subtitle search and download, resize modes, the exit prompt, the audio track
 * dialog, the ad pause, picture-in-picture and casting. Each test goes through play, which
 * launches the activity, gives the view model a stream URL and waits until the ExoPlayer has
 * tracks before handing activity and player to the test body. The player and view model post to
 * the main looper, so every wait goes through until, which idles that looper on each poll.
 */
package org.tormetia.wide.stream

import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.widget.CheckedTextView
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.ViewModelProvider
import androidx.media3.common.C
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout.RESIZE_MODE_FILL
import androidx.media3.ui.AspectRatioFrameLayout.RESIZE_MODE_FIT
import androidx.media3.ui.AspectRatioFrameLayout.RESIZE_MODE_ZOOM
import androidx.media3.ui.DefaultTrackNameProvider
import androidx.media3.ui.R
import androidx.media3.ui.TrackSelectionView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.test.platform.app.InstrumentationRegistry
import com.google.android.gms.cast.framework.CastContext
import com.google.common.util.concurrent.MoreExecutors
import com.unity3d.ads.UnityAds
import java.io.File
import java.time.Duration
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.tormetia.wide.App
import org.tormetia.wide.AppHost
import org.tormetia.wide.Constants
import org.tormetia.wide.billing.data.PlayBillingRepository
import stubs.servers.SubtitlesServer

@RunWith(AndroidJUnit4::class)
class PlayerExtrasTest {
    @get:Rule
    val compose = AppHost.composeRule()

    private val app = ApplicationProvider.getApplicationContext<App>()

    /** Waits, running the main looper, which the player and the view model post to. */
    private fun until(condition: () -> Boolean) =
        compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    /**
     * Starts PlaybackActivity and gives its view model the stream URL of [name] the way the engine
     * reports a ready stream (uri, then setVideoUrl), so the player plays it without a torrent.
     */
    private fun play(name: String, block: (PlaybackActivity, ExoPlayer) -> Unit) {
        // The scenario is closed when block returns, so a test's checks on the open activity must
        // run inside block.
        ActivityScenario.launch<PlaybackActivity>(Intent(app, PlaybackActivity::class.java)).use { scenario ->
            lateinit var activity: PlaybackActivity
            scenario.onActivity {
                activity = it
                ViewModelProvider(it)[PlaybackViewModel::class.java].apply { uri.value = PlayerTestMedia.url(name); setVideoUrl() }
            }
            // Non-empty tracks mean the player has fetched and parsed the served WAV, so the
            // controls and track dialogs have something to show.
            until { activity.exoPlayer?.currentTracks?.isEmpty == false }
            block(activity, activity.exoPlayer!!)
        }
    }

    /** Plays clip.wav with no subscription, so an ad pauses the player, and runs [block] once the ad has ended. */
    private fun playPastTheAd(block: (PlaybackActivity, ExoPlayer) -> Unit) {
        // Clears the cached subscription state, which an earlier test may have left set, so the ad
        // is not skipped.
        PlayBillingRepository.clearSubscriptionActiveCache()
        play("clip.wav") { activity, player ->
            until { !player.playWhenReady }
            // Advances the main looper's clock by the ad's length, so whatever is posted to run
            // within that time has run before block.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(UnityAds.AD_LENGTH_MS))
            block(activity, player)
        }
    }

    private fun openSubtitles() {
        // A tap on the player shows its controls; the buttons sit in a scrollable row, so
        // Subtitles is scrolled into view before the click.
        compose.onRoot().performTouchInput { click() }
        compose.onNode(hasScrollAction()).performScrollToNode(hasContentDescription("Subtitles"))
        compose.onNodeWithContentDescription("Subtitles").performClick()
    }

    /**
     * Counts matching nodes instead of asserting one, so no match gives false rather than a
     * failure, which lets it sit inside until.
     */
    private fun shown(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun subtitleFoundForTheStreamIsDownloadedAndAddedToThePlayer() = play("clip.wav") { activity, player ->
        openSubtitles()
        // Waits for the result list the dialog loads; clip.srt is the entry that Add then applies.
        until { shown("clip.srt") }
        compose.onNodeWithText("Add").performClick()
        // The view model's own Application (lifecycle's shared factory may hold an earlier test's)
        val saveDir = Constants.getSubtitleSaveDir(ViewModelProvider(activity)[PlaybackViewModel::class.java].getApplication())
        // The expected path is a folder named after the playing file, holding the subtitle with
        // its language in brackets before its name.
        val file = File(saveDir, "clip.wav/[eng] clip.srt")
        // The subtitle counts as added once a text track group whose first format is labelled with
        // the saved file's name, here "[eng] clip.srt", is among the player's tracks.
        until { player.currentTracks.groups.any { it.type == C.TRACK_TYPE_TEXT && it.getTrackFormat(0).label == file.name } }
        assertArrayEquals(File(SubtitlesServer.DATA, "eng/clip.srt").readBytes(), file.readBytes())
    }

    @Test
    fun searchByTitleKeepsToTheChosenLanguage() = play("clip.wav") { _, _ ->
        openSubtitles()
        until { shown("clip.srt") }
        // Replaces the prefilled query with a title; Sintel.2010.srt then comes back while the
        // language is still eng.
        compose.onNode(hasSetTextAction()).performTextReplacement("sintel")
        compose.onNodeWithContentDescription("Search").performClick()
        until { shown("Sintel.2010.srt") }
        // Switches the language from eng to spa and repeats the same title search; the
        // empty-result message and the vanished earlier result show the search is limited to the
        // chosen language.
        compose.onNodeWithText("eng").performClick()
        compose.onNodeWithText("spa").performClick()
        compose.onNodeWithContentDescription("Search").performClick()
        until { shown("No Subtitles Found.") }
        assertFalse(shown("Sintel.2010.srt"))
    }

    @Test
    fun resizeCyclesFitZoomFillAndBackAsksBeforeClosing() = play("clip.wav") { activity, _ ->
        compose.onRoot().performTouchInput { click() }
        val view = PlayerTestMedia.playerView(activity.window.decorView)!!
        // Starting from FIT, each click moves one step along the cycle, so three clicks visit ZOOM
        // and FILL and land on FIT again; waitForIdle lets each click's change reach the
        // PlayerView before it is read.
        listOf(RESIZE_MODE_ZOOM, RESIZE_MODE_FILL, RESIZE_MODE_FIT).forEach {
            compose.onNodeWithContentDescription("Resize Mode").performClick()
            compose.waitForIdle()
            assertEquals(it, view.resizeMode)
        }
        // Back does not finish at once: it opens a prompt, where Cancel keeps the activity open
        // and Exit finishes it.
        activity.onBackPressedDispatcher.onBackPressed()
        compose.onNodeWithText("Cancel").performClick()
        assertFalse(activity.isFinishing)
        activity.onBackPressedDispatcher.onBackPressed()
        compose.onNodeWithText("Exit").performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun audioTrackButtonOffersThePlayingMediasAudioTracks() = play("clip.wav") { activity, player ->
        compose.onRoot().performTouchInput { click() }
        compose.onNode(hasScrollAction()).performScrollToNode(hasContentDescription("Audio Track"))
        compose.onNodeWithContentDescription("Audio Track").performClick()
        // The latest dialog Robolectric has recorded is the one the Audio Track button opened.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // single fails unless the WAV yields exactly one audio group; its name comes from the same
        // media3 name provider the selection view uses by default, so the texts compare equal.
        val track = player.currentTracks.groups.single { it.type == C.TRACK_TYPE_AUDIO }.getTrackFormat(0)
        val name = DefaultTrackNameProvider(activity.resources).getTrackName(track)
        // Exactly one checkable row carries that name, so the track is offered once.
        assertEquals(1, dialog.window!!.decorView.findViewById<TrackSelectionView>(R.id.exo_track_selection_view)!!
            .touchables.count { it is CheckedTextView && it.text == name })
    }

    @Test
    fun adPausesThePlayerUntilItCompletes() = playPastTheAd { _, player ->
        assertTrue(player.playWhenReady)
        // After the ad, play has resumed, and exactly one notification is posted, titled with the
        // playing file's name ("android.title" is the notification's title extra).
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        assertEquals(listOf("clip.wav"), notifications.map { it.extras.getString("android.title") })
    }

    @Test
    fun pictureInPictureKeepsPlayingThroughThePause() = playPastTheAd { activity, player ->
        // Home: the activity leaves for picture-in-picture, and is paused
        InstrumentationRegistry.getInstrumentation().run { callActivityOnUserLeaving(activity); callActivityOnPause(activity) }
        // Running this after the ad means a true playWhenReady shows that leaving for
        // picture-in-picture and the pause did not stop playback, with no ad pause mixed in.
        assertTrue(activity.isInPictureInPictureMode)
        assertTrue(player.playWhenReady)
    }

    @Test
    fun castingHandsTheStreamOverAndReleasesThePlayer() = play("cast.wav") { activity, player ->
        val cast = CastContext.getSharedInstance(activity, MoreExecutors.directExecutor()).result
        // Seeking to 3000 ms before the cast connects lets the remote position checked below show
        // that the player's position was handed over.
        player.seekTo(3000)
        // The activity joins the cast context off the main thread: connect until it has heard it
        until {
            cast.connectDevice()
            cast.sessionManager.currentCastSession?.remoteMediaClient?.mediaInfo?.contentId == PlayerTestMedia.url("cast.wav")
        }
        assertEquals(3000, cast.sessionManager.currentCastSession!!.remoteMediaClient!!.approximateStreamPosition)
        // Handing the stream over ends local playback: the activity releases its ExoPlayer.
        until { player.isReleased }
    }

    @Test
    fun closedPlayerLeavesTheCastContext() {
        // Taken from the application, so this shared cast context outlives the activity that play
        // closes.
        val cast = CastContext.getSharedInstance(app, MoreExecutors.directExecutor()).result
        fun castUrl() = cast.sessionManager.currentCastSession?.remoteMediaClient?.mediaInfo?.contentId
        // While the activity is open, a connected device is given closed.wav.
        play("closed.wav") { _, _ -> until { cast.connectDevice(); castUrl() == PlayerTestMedia.url("closed.wav") } }
        // Once play has returned, the scenario is closed; a fresh connection then loads nothing,
        // so the closed activity no longer answers the cast context.
        cast.connectDevice()
        assertNull(castUrl())
    }
}
