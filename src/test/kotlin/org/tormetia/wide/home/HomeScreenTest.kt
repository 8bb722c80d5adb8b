/*
 * Drives MainActivity's Stream tab with rows written straight into TorrentDataRepository: the list
 * of past streams with its play, share, delete and clear actions, and the migration of a legacy
 * tab-separated stream file into the repository. storeTorrentInfo builds a two-file torrent with
 * TorrentBuilder and fills the lateinit hash and magnet and otherIndex, which later steps read, so
 * it must run before storeStream or any use of those fields. waitFor also advances the main looper
 * 16 ms on each poll, while plain compose.waitUntil calls poll repository or view model state.
 * model() takes view models from the current navigation back-stack entry.
 */
package org.tormetia.wide.home

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.libtorrent4j.TorrentBuilder
import org.libtorrent4j.TorrentInfo
import org.robolectric.Shadows.shadowOf
import org.tormetia.wide.App
import org.tormetia.wide.AppHost
import org.tormetia.wide.Constants
import org.tormetia.wide.MainActivity
import org.tormetia.wide.TestTorrents
import org.tormetia.wide.db.data.TorrentDataRepository
import org.tormetia.wide.saveCurrentVersionCode
import org.tormetia.wide.stream.PlaybackActivity
import org.tormetia.wide.stream.PlaybackViewModel

/** The Stream tab's history (J3) and the legacy migration (J6), through MainActivity's HomeScreen. */
@RunWith(AndroidJUnit4::class)
class HomeScreenTest {
    @get:Rule
    val compose = AppHost.composeRule()

    private val app = ApplicationProvider.getApplicationContext<App>()
    private val repository by lazy { TorrentDataRepository() }
    /**
     * A substring match, so the empty-list text is found inside a longer sentence.
     */
    private val emptyHistory = hasText("Find your recently watched streams", substring = true)
    private val prompt = hasText("needs to be migrated", substring = true)
    /**
     * Reading hash or magnet before storeTorrentInfo throws UninitializedPropertyAccessException.
     */
    private lateinit var hash: String
    private lateinit var magnet: String
    /** Index of other.mkv: libtorrent puts a pad file between the two */
    private var otherIndex = -1

    @Before
    fun setUp() {
        AppHost.freshApp()
        // No release notes and no permission request over the screen
        saveCurrentVersionCode(app, 136)
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    /** Stores the info of a torrent "clips" holding clip.mp4 and other.mkv, as a stream of it does. */
    private fun storeTorrentInfo() {
        val dir = File(app.filesDir, "clips").apply { mkdirs() }
        // Both files hold 20,000 bytes whose values count up and wrap every 256.
        listOf("clip.mp4", "other.mkv").forEach { File(dir, it).writeBytes(ByteArray(20_000) { i -> i.toByte() }) }
        // TorrentBuilder names the torrent after the directory, which is why the list shows
        // "clips".
        val bytes = TorrentBuilder().path(dir).generate().entry().bencode()
        val info = TorrentInfo.bdecode(bytes)
        hash = info.infoHash().toHex()
        otherIndex = (0 until info.numFiles()).first { info.files().fileName(it) == "other.mkv" }
        magnet = "magnet:?xt=urn:btih:$hash&dn=clips"
        // The bencoded info is stored with the hash and magnet, so the legacy test can find file
        // indices by title without a fetch.
        repository.addOrUpdateTorrentInfoDataBlocking(hash, bytes, magnet)
    }

    private fun storeStream() = runBlocking {
        storeTorrentInfo()
        // The values 60,000 and 120,000 yield the "01:00 Minutes left" asserted below: 120,000
        // minus 60,000 leaves 60,000 ms.
        repository.addOrUpdateTorrentStreamData(hash, magnet, otherIndex, "other.mkv", 60_000, 120_000, 1_700_000_000_000)
    }

    /** The main looper's clock moves on too: a frame that waits on it would leave the dialog unshown. */
    private fun waitFor(matcher: SemanticsMatcher, present: Boolean = true, millis: Long = 10_000) =
        compose.waitUntil(millis) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            // Comparing with present lets the same loop wait for a node to appear or to go away.
            compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() == present
        }

    private fun nextStarted(scenario: ActivityScenario<MainActivity>): Intent {
        var intent: Intent? = null
        // nextStartedActivity removes the intent it returns; the !! fails if nothing was started.
        scenario.onActivity { intent = shadowOf(it).nextStartedActivity }
        return intent!!
    }

    /** The Stream tab's view model of the given class, as HomeScreen gets it. */
    private fun <T : ViewModel> model(scenario: ActivityScenario<MainActivity>, type: Class<T>): T {
        lateinit var model: T
        // Both !! throw if the activity has no nav controller or no current back-stack entry yet.
        scenario.onActivity { model = ViewModelProvider(it.navController!!.currentBackStackEntry!!)[type] }
        return model
    }

    @Test
    fun storedStreamShowsPlaysSharesAndDeletes() {
        storeStream()
        AppHost.launchMain().use { scenario ->
            waitFor(hasText("clips"))
            // The file rows read the stored streams through PlaybackViewModel, once its repository is open
            val playback = model(scenario, PlaybackViewModel::class.java)
            // Polls the view model directly until it returns the stored row for other.mkv, before
            // the rows are opened.
            compose.waitUntil(10_000) { playback.getTorrentStreamData(hash, otherIndex) != null }
            // Tapping the torrent row opens its file rows.
            compose.onNodeWithText("clips").performClick()
            compose.onNodeWithText("clip.mp4").assertExists()
            compose.onNodeWithText("01:00 Minutes left").assertExists()

            compose.onNodeWithText("other.mkv").performClick()
            val play = nextStarted(scenario)
            // Tapping a file row starts PlaybackActivity with the torrent's magnet and that file's
            // index.
            assertEquals(PlaybackActivity::class.java.name, play.component?.className)
            assertEquals(magnet, play.getStringExtra("magnetLink"))
            assertEquals(otherIndex, play.getIntExtra("streamFileIndex", -1))

            compose.onNodeWithText("clips").performTouchInput { longClick() }
            compose.onNodeWithText("Share").performClick()
            val share = nextStarted(scenario)
            // Share goes through a chooser whose wrapped intent carries the magnet as EXTRA_TEXT.
            assertEquals(Intent.ACTION_CHOOSER, share.action)
            @Suppress("DEPRECATION")
            assertEquals(magnet, share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)?.getStringExtra(Intent.EXTRA_TEXT))

            compose.onNodeWithText("clips").performTouchInput { longClick() }
            compose.onNodeWithText("Delete").performClick()
            waitFor(emptyHistory)
            // Delete empties both the info table and the stream table, not only the list.
            compose.waitUntil(10_000) { repository.getAllTorrentInfoData().isEmpty() && repository.getAllTorrentStreamData().isEmpty() }
        }
    }

    @Test
    fun clearAllEmptiesDatabaseAndList() {
        storeStream()
        AppHost.launchMain().use {
            waitFor(hasText("clips"))
            compose.onNodeWithContentDescription("Clear recently streamed data").performClick()
            compose.onNodeWithText("OK").performClick()
            waitFor(emptyHistory)
            compose.waitUntil(10_000) { repository.getAllTorrentInfoData().isEmpty() && repository.getAllTorrentStreamData().isEmpty() }
        }
    }

    @Test
    fun legacyStreamsMigrateAndUnknownTitleIsDropped() {
        storeTorrentInfo()
        val legacy = Constants.getStreamInfoDirFile(app)
        // Each line becomes title, magnet, position, length and a fixed time in that order, for
        // example "clip.mp4", the magnet, 30000, 120000 and 1700000000000.
        legacy.writeText(listOf("clip.mp4\t30000\t120000", "other.mkv\t0\t0", "gone.mp4\t5000\t9000")
            .joinToString("\n") { it.replaceFirst("\t", "\t$magnet\t") + "\t1700000000000" })
        AppHost.launchMain().use {
            waitFor(prompt)
            compose.onNodeWithText("OK").performClick()
            waitFor(hasText("Migration Complete"))
            val rows = repository.getAllTorrentStreamData().associate { it.streamFileTitle to listOf(it.streamFileIndex.toLong(), it.currentPlaybackDuration) }
            // clip.mp4 maps to index 0 and other.mkv to otherIndex, while gone.mp4 has no file of
            // that name in the torrent and gets no row.
            assertEquals(mapOf("clip.mp4" to listOf(0L, 30_000L), "other.mkv" to listOf(otherIndex.toLong(), 0L)), rows)
            compose.onNodeWithText("Done").performClick()
            waitFor(hasText("Migration Complete"), present = false)
            // After Done the legacy file is still present but holds no lines.
            assertEquals("", legacy.readText())
        }
    }

    @Test
    fun legacyStreamWithoutStoredInfoFetchesIt() {
        TestTorrents("clip.mp4" to 300_000).use { seed ->
            Constants.getStreamInfoDirFile(app).writeText("clip.mp4\t${seed.magnet}\t0\t0\t0\n")
            AppHost.launchMain().use {
                waitFor(prompt)
                compose.onNodeWithText("OK").performClick()
                // The info is fetched from the seed's magnet first
                waitFor(hasText("Migration Complete"), millis = 40_000)
                val hash = seed.info.infoHash().toHex()
                assertEquals(seed.info.name(), repository.getTorrentInfoData(hash)?.toTorrentInfoObject()?.name())
                // Stream rows are keyed as the hash, a dash and the file index.
                assertEquals(listOf("$hash-0"), repository.getAllTorrentStreamData().map { it.compositeKey })
                // Waits for the text "clip mp4" to appear in the list.
                waitFor(hasText("clip mp4"))
            }
        }
    }

    @Test
    fun dontShowAgainKeepsPromptAwayOnNextStart() {
        // The line names a 40-digit hash that no test serves; the test cancels before any fetch.
        Constants.getStreamInfoDirFile(app).writeText("clip.mp4\tmagnet:?xt=urn:btih:${"ab".repeat(20)}\t0\t0\t0\n")
        AppHost.launchMain().use {
            waitFor(prompt)
            // The dialog's only toggleable node is taken as the don't-show-again box.
            compose.onNode(isToggleable()).performClick()
            compose.onNodeWithText("Cancel").performClick()
            waitFor(prompt, present = false)
        }
        val preferences = app.getSharedPreferences("app_preferences", Context.MODE_PRIVATE)
        // Polled because the preference may be written after the dialog has closed.
        compose.waitUntil(10_000) { preferences.getBoolean("dont_show_again_migration", false) }
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            val model = model(scenario, HomeScreenViewModel::class.java)
            // The state still reports a pending migration, so the missing prompt comes from the
            // saved preference and not from an empty legacy file.
            compose.waitUntil(10_000) { model.streamPlaybackToRealmMigrationState.value == StreamPlaybackToRealmMigrationState.MigrationAvailable }
            compose.waitForIdle()
            assertNull(compose.onAllNodes(prompt).fetchSemanticsNodes().firstOrNull())
        }
    }
}
