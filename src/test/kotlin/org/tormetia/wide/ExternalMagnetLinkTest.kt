/*
 * Launches MainActivity with an ACTION_VIEW intent carrying a magnet URI, then works the dialog it
 * shows. Each test finds dialog content by text, clicks an option, and checks the selected tab and
 * the activities that were started. Stream must start PlaybackActivity with the link in its
 * magnetLink extra and close the dialog. Close must dismiss it without starting playback. Download
 * must switch tabs and, against a local TestTorrents seeder, show the fetched file's name in a
 * dialog. One test checks name extraction from a magnet string alone.
 */
package org.tormetia.wide

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.tormetia.wide.stream.PlaybackActivity

/** J2: a magnet link from another app opens the chooser; Stream plays it, Download fetches it. */
@RunWith(AndroidJUnit4::class)
class ExternalMagnetLinkTest {
    @get:Rule
    val compose = AppHost.composeRule()
    private val app = ApplicationProvider.getApplicationContext<App>()

    @Before
    fun notesSeen() {
        // With the current version code stored, no release-notes dialog opens. Such a dialog would
        // also match isDialog() and break the assertDoesNotExist checks.
        saveCurrentVersionCode(app, BuildConfig.VERSION_CODE)
    }

    /** Robolectric ends each test's App with onTerminate, which drops its session: not while the App still starts it. */
    @After
    fun sessionStarted() {
        app.torrentSession
    }

    private fun view(magnet: String) = AppHost.launchMain(Intent(Intent.ACTION_VIEW, Uri.parse(magnet), app, MainActivity::class.java))

    /** What the activity started, the notification permission request among them. */
    private fun started() = generateSequence { shadowOf(app).nextStartedActivity }.toList()

    /**
     * Only text inside a dialog matches, so the tab labels "Stream" and "Download" outside it are
     * not clicked by mistake.
     */
    private fun chooser(text: String) = compose.onNode(hasAnyAncestor(isDialog()) and hasText(text))

    @Test
    fun streamStartsPlaybackWithTheLink() {
        val magnet = "magnet:?xt=urn:btih:0123456789abcdef0123456789abcdef01234567&dn=clip.mp4"
        view(magnet).use {
            chooser(magnet).assertExists()
            chooser("Stream").performClick()
            // started() empties the recorded intents. single fails if no PlaybackActivity was
            // started, and also if more than one was.
            val playback = started().single { it.component?.className == PlaybackActivity::class.java.name }
            assertEquals(magnet, playback.getStringExtra("magnetLink"))
            compose.onNode(isDialog()).assertDoesNotExist()
        }
    }

    @Test
    fun nameOfALinkKeepsALiteralPercentSign() {
        // "%25" decodes to "%" and "%20" to a space. "50% c" has no hex digits after its sign, so
        // that sign must stay literal.
        val magnet = "magnet:?xt=urn:btih:0123456789abcdef0123456789abcdef01234567&dn=100%25%20sure%20is%2050% clip.mp4"
        assertEquals("100% sure is 50% clip.mp4", Constants.extractTorrentNameFromMagnet(magnet))
    }

    @Test
    fun closeLeavesTheLinkAlone() {
        view("magnet:?xt=urn:btih:0123456789abcdef0123456789abcdef01234567").use {
            compose.onNode(hasAnyAncestor(isDialog()) and hasContentDescription("Close")).performClick()
            compose.onNode(isDialog()).assertDoesNotExist()
            assertTrue(started().none { it.component?.className == PlaybackActivity::class.java.name })
            // Closing keeps the Stream tab selected instead of switching tabs.
            compose.onNode(isSelectable() and hasText("Stream")).assertIsSelected()
        }
    }

    @Test
    fun downloadOpensDownloadTabAndFetchesTheMetadata() {
        // A single 300,000-byte file, so the torrent's name and its magnet's dn are both
        // "clip.mp4".
        TestTorrents("clip.mp4" to 300_000).use { torrent ->
            view(torrent.magnet).use {
                chooser("Download").performClick()
                compose.onNode(isSelectable() and hasText("Download")).assertIsSelected()
                // The fetched torrent's file choice comes up, titled with its name
                compose.waitUntil(60_000) {
                    // The name appears only after the metadata arrives from the seeder, hence the
                    // long timeout.
                    compose.onAllNodes(hasAnyAncestor(isDialog()) and hasText("clip.mp4")).fetchSemanticsNodes().isNotEmpty()
                }
            }
        }
    }
}
