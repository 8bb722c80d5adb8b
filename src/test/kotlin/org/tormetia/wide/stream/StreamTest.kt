package org.tormetia.wide.stream

import android.Manifest
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.tormetia.wide.App
import org.tormetia.wide.AppHost
import org.tormetia.wide.Constants
import org.tormetia.wide.TestTorrents
import org.tormetia.wide.db.data.TorrentDataRepository
import org.tormetia.wide.saveCurrentVersionCode

/** Streaming a magnet in PlaybackActivity (J4) and the Stream tab's desktop stream (J5), from a seed on 127.0.0.1. */
@RunWith(AndroidJUnit4::class)
class StreamTest {
    @get:Rule
    val compose = AppHost.composeRule()

    private val app = ApplicationProvider.getApplicationContext<App>()

    @Before
    fun setUp() {
        saveCurrentVersionCode(app, 136)
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        AppHost.freshApp()
    }

    private fun play(magnet: String, index: Int = -1): ActivityScenario<PlaybackActivity> = ActivityScenario.launch(
        Intent(app, PlaybackActivity::class.java).putExtra("magnetLink", magnet).putExtra("streamFileIndex", index))

    private fun <T> on(scenario: ActivityScenario<PlaybackActivity>, read: (PlaybackActivity) -> T): T {
        var value: T? = null
        scenario.onActivity { value = read(it) }
        @Suppress("UNCHECKED_CAST")
        return value as T
    }

    /** compose.waitUntil runs the main looper only for conditions on the UI: this runs it for any condition. */
    private fun until(millis: Long = 10_000, condition: () -> Boolean) =
        compose.waitUntil(millis) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    private fun waitFor(text: String, millis: Long = 30_000) =
        compose.waitUntil(millis) { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    /** With one seed the link quality is POOR 15 s after the file choice, on the main looper's clock, which moves on here. */
    private fun pressContinue() {
        compose.waitUntil(30_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            compose.onAllNodes(hasText("Continue")).fetchSemanticsNodes().isNotEmpty()
        }
        compose.onNodeWithText("Continue").performClick()
    }

    private fun get(url: String, range: String? = null): Pair<Int, ByteArray> =
        (URL(url).openConnection() as HttpURLConnection).run {
            range?.let { setRequestProperty("Range", it) }
            responseCode to inputStream.use { it.readBytes() }
        }

    @Test
    fun chosenFileStreamsOverHttpToPlayerAndPositionResumes() {
        TestTorrents("clip.mp4" to 300_000, "clip2.mkv" to 200_000).use { torrent ->
            val index = (0 until torrent.info.numFiles()).first { torrent.info.files().fileName(it) == "clip2.mkv" }
            val hash = torrent.info.infoHash().toHex()
            val repository = TorrentDataRepository()
            play(torrent.magnet).use { scenario ->
                val model = on(scenario) { ViewModelProvider(it)[PlaybackViewModel::class.java] }
                waitFor("clip.mp4")
                compose.onNodeWithText("clip2.mkv").performClick()
                pressContinue()
                until(30_000) { model.videoUrl.value.isNotEmpty() }
                val url = model.videoUrl.value
                val bytes = torrent.bytes(index)
                assertEquals(200, get(url).first)
                assertArrayEquals(bytes, get(url).second)
                val (status, part) = get(url, "bytes=150000-150099")
                assertEquals(206, status)
                assertArrayEquals(bytes.copyOfRange(150_000, 150_100), part)
                until { on(scenario) { it.exoPlayer?.currentMediaItem?.localConfiguration?.uri?.toString() } == url }
                // The history (J3) gets the torrent with its files
                assertEquals(torrent.info.numFiles(), repository.getTorrentInfoData(hash)?.toTorrentInfoObject()?.numFiles())
                // What the player's listener reports is stored for this file
                model.updateTorrentStreamDataDB(currentPlaybackDuration = 20_000, totalPlaybackDuration = 60_000)
                until { repository.getTorrentStreamData(hash, index)?.currentPlaybackDuration == 20_000L }
            }
            // The next start of that file (as the history starts it) plays from the stored position
            play(torrent.magnet, index).use { scenario ->
                pressContinue()
                until(30_000) { on(scenario) { it.exoPlayer?.currentPosition } == 20_000L }
            }
        }
    }

    @Test
    fun magnetThatCannotBeFetchedEndsInStreamErrorDialog() {
        // The Stream dialog's check takes 32 to 64 letters or digits as a hash, libtorrent only 32 or 40: it refuses at once
        // (a well-formed hash that no peer has fails only after the stream handler's 69 s fetch timeout)
        play("magnet:?xt=urn:btih:${"ab".repeat(18)}&dn=gone.mp4").use { scenario ->
            waitFor("Stream Error", 10_000)
            compose.onNodeWithText("Exit").performClick()
            until { scenario.state == Lifecycle.State.DESTROYED || on(scenario) { it.isFinishing } }
        }
    }

    @Test
    fun filesInStorageBeforeTheStreamStayAfterIt() {
        TestTorrents("clip.mp4" to 300_000).use { torrent ->
            // As an earlier stream that kept them left them
            val kept = File(Constants.getTorrentSaveDir(app), "${torrent.info.infoHash().toHex()}/clip.mp4")
            torrent.dir.copyRecursively(kept.parentFile!!)
            play(torrent.magnet).use { scenario ->
                val model = on(scenario) { ViewModelProvider(it)[PlaybackViewModel::class.java] }
                until(30_000) { model.torrentStreamState.value is TorrentStreamState.TorrentStreamReady }
            }
            // The closed player's stream leaves the session, and takes none of these files along
            until { app.torrentSession.find(torrent.info.infoHash()) == null }
            Thread.sleep(1_000)
            assertArrayEquals(torrent.bytes(0), kept.readBytes())
        }
    }

    @Test
    fun qualityWarningStaysClosedOnceContinued() {
        // No peer has this torrent, so the stream stays at its metadata fetch
        play("magnet:?xt=urn:btih:${"ab".repeat(20)}&dn=slow.mp4").use { scenario ->
            // The link quality, as the check reports it
            on(scenario) { ViewModelProvider(it)[PlaybackViewModel::class.java] }.magnetLinkQuality.value = "POOR"
            waitFor("Magnet Link Error", 10_000)
            compose.onNodeWithText("Continue").performClick()
            // Turned, the screen composes anew and keeps the warning closed
            scenario.recreate()
            compose.waitForIdle()
            compose.onNodeWithText("Magnet Link Error").assertDoesNotExist()
        }
    }

    @Test
    fun desktopGenerateShowsStreamUrl() {
        TestTorrents("clip.mp4" to 300_000).use { torrent ->
            AppHost.launchMain().use {
                compose.onNodeWithContentDescription("Play on Desktop").performClick()
                compose.onNode(hasSetTextAction()).performTextInput(torrent.magnet)
                compose.onNodeWithText("Open In External Player").performClick()
                pressContinue()
                waitFor("/clip.mp4")
                val url = compose.onNodeWithText("http://", substring = true).fetchSemanticsNode().config[SemanticsProperties.Text][0].text
                compose.onNodeWithContentDescription("Copy").assertExists()
                assertArrayEquals(torrent.bytes(0), get(url).second)
            }
        }
    }
}
