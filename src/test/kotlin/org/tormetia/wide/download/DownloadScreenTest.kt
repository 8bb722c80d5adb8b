/*
 * Drives MainActivity's Download tab under Robolectric, with TorrentDownloadService started
 * through AppHost, and checks that the screen, the service's handle list and the rows in
 * TorrentDataRepository agree after each user action. Each test either calls store() first, so the
 * torrent is already recorded with its files in place when the service starts, or adds the magnet
 * through the dialog and fetches from the TestTorrents seeder. launch() must run before anything
 * reads downloads, because it creates the service controller that downloads dereferences. tearDown
 * destroys that service and closes the seeder. Waits poll for up to a minute because fetching,
 * pausing and removal finish on the session's own threads.
 */
package org.tormetia.wide.download

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Environment
import android.os.Looper
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.libtorrent4j.Priority
import org.libtorrent4j.TorrentFlags
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import org.tormetia.wide.App
import org.tormetia.wide.AppHost
import org.tormetia.wide.Constants
import org.tormetia.wide.MainActivity
import org.tormetia.wide.TestTorrents
import org.tormetia.wide.db.data.TorrentDataRepository
import org.tormetia.wide.saveCurrentVersionCode

/** The Download tab (J8), the details screen (J9) and TorrentDownloadService (J10), through MainActivity. */
@RunWith(AndroidJUnit4::class)
class DownloadScreenTest {
    @get:Rule
    val compose = AppHost.composeRule()

    private val app = ApplicationProvider.getApplicationContext<App>()
    private val repository by lazy { TorrentDataRepository() }
    // Sizes of its own: a session that an earlier test left running may announce a torrent of the
    // same hash on loopback (local discovery), and a fetch that turns to it misses the seeder
    private val torrents = TestTorrents("clip.mp4" to 300_007, "other.mkv" to 200_003)
    /**
     * The repository calls below pass toHex() unchanged, while folder() and the restore test's
     * magnet and assertion use this upper-case form.
     */
    private val hash = torrents.info.infoHash().toHex().uppercase()
    private var service: ServiceController<TorrentDownloadService>? = null
    /**
     * A getter, so each read takes the list's current value and a read after a wait sees later
     * changes; it throws NullPointerException if launch() has not run yet.
     */
    private val downloads get() = service!!.get().torrentDownloadHandleList.value

    @Before
    fun setUp() {
        AppHost.freshApp()
        saveCurrentVersionCode(app, 136)
        // Granted before launch, so no test depends on a runtime permission request for
        // notifications.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    @After
    fun tearDown() {
        // The safe call covers a test that failed before launch() set the controller; destroying
        // the service ends it before the next test's freshApp.
        service?.destroy()
        torrents.close()
    }

    private fun launch(): ActivityScenario<MainActivity> {
        // The controller is kept so that downloads, tearDown and the notification test can reach
        // the running service.
        service = AppHost.startService()
        return ActivityScenario.launch(MainActivity::class.java).also {
            // The tab is matched as a selectable node, because "Download" is also the label of the
            // dialog's confirm button.
            compose.onNode(isSelectable() and hasText("Download")).performClick()
        }
    }

    /**
     * Each call gets its own 60-second budget, so a test with several waits can run for several
     * minutes.
     */
    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(60_000, condition)
    private fun shown(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    /**
     * The substring "100%, " picks out a progress line where more text follows the percentage,
     * unlike the exact "100%" that openDetails matches on a file row.
     */
    private fun complete() = compose.onAllNodes(hasText("100%, ", substring = true)).fetchSemanticsNodes().isNotEmpty()
    /**
     * The checkbox is found through its parent's text, so name must be exactly the text of a file
     * row.
     */
    private fun checkbox(name: String) = compose.onNode(isToggleable() and hasParent(hasText(name)))
    /**
     * Looks the index up by file name instead of assuming an order; first() throws
     * NoSuchElementException if no file has that name.
     */
    private fun TestTorrents.index(name: String) = (0 until info.numFiles()).first { info.files().fileName(it) == name }
    /**
     * Returns null once the row has been deleted, which the delete and clear-all tests wait for.
     */
    private fun stored(t: TestTorrents = torrents) = repository.getTorrentDownloadData(t.info.infoHash().toHex())
    private fun folder(t: TestTorrents = torrents) = File(Constants.getTorrentDownloadRootDir(), t.info.infoHash().toHex().uppercase())

    /** Stores the torrent as the app does when it is added, its files already downloaded into [files]. */
    private fun store(t: TestTorrents = torrents, files: File = folder(t), magnet: String = t.magnet) = runBlocking {
        // copyRecursively does not overwrite by default, so it throws if the target already holds
        // a file of the same path.
        t.dir.copyRecursively(files)
        // Every file gets DEFAULT priority and the bencoded info is stored with the row, so the
        // whole torrent counts as wanted when the service restores it.
        repository.addOrUpdateTorrentDownloadData(t.info.infoHash().toHex(), t.info.name(), magnet, t.info.bencode(),
            t.info.totalSize(), Array(t.info.numFiles()) { Priority.DEFAULT })
    }

    private fun submitMagnet(magnet: String) {
        compose.onNodeWithContentDescription("Add Magnet Link").performClick()
        compose.onNode(hasSetTextAction()).performTextInput(magnet)
        compose.onNodeWithText("Submit").performClick()
    }

    /** Adds the test magnet through the dialog, leaving out the files named [unchecked]. */
    private fun addMagnet(vararg unchecked: String) {
        submitMagnet(torrents.magnet)
        // other.mkv appears in the dialog only once the metadata has been fetched, so the
        // checkboxes can only be toggled after this wait.
        waitFor { shown("other.mkv") }
        // Each click toggles the file, so a name passed twice would end up checked again.
        unchecked.forEach { checkbox(it).performClick() }
        // Limited to nodes inside a dialog so that it does not hit the Download tab.
        compose.onNode(hasText("Download") and hasAnyAncestor(isDialog())).performClick()
    }

    private fun openDetails() {
        waitFor { shown("clips") }
        compose.onNodeWithText("clips").performClick()
        // A file row matches only when a single node has both the exact text clip.mp4 and the
        // exact text 100%.
        waitFor { compose.onAllNodes(hasText("clip.mp4") and hasText("100%")).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun addingMagnetDownloadsOnlyTheChosenFile() {
        launch().use {
            addMagnet("other.mkv")

            val clip = File(folder(), "clips/clip.mp4")
            // The file counts as done only when it exists and its bytes equal the seeder's bytes
            // for clip.mp4.
            waitFor { clip.exists() && clip.readBytes().contentEquals(torrents.bytes(torrents.index("clip.mp4"))) }
            assertFalse(File(folder(), "clips/other.mkv").exists())
            val other = torrents.index("other.mkv")
            // The skipped file is IGNORE both on the session's handle and in the stored
            // priorities.
            assertEquals(Priority.IGNORE, downloads.single().torrentHandle.filePriority(other))
            assertEquals(Priority.IGNORE, stored()!!.getTorrentPriority()[other])
            // The progress of the wanted files, kept in the store
            waitFor { stored()!!.progress == 1f }
        }
    }

    @Test
    fun magnetAddedAgainKeepsOneRowWhoseProgressMoves() {
        launch().use {
            addMagnet("other.mkv")
            waitFor { complete() }
            // Paused, the progress stays down once the file left out is added
            compose.onNodeWithContentDescription("PlayPause").performClick()
            waitFor { stored()!!.isPaused }
            // With nothing unchecked, the same hash is added again with every file wanted.
            addMagnet()
            // The progress falls below 100% because other.mkv now counts and the paused torrent
            // does not fetch it.
            waitFor { !complete() }
            compose.onNodeWithText("clips").assertExists()
            // Adding the same hash again leaves a single handle in the service.
            assertEquals(1, downloads.size)
        }
    }

    @Test
    fun magnetDialogValidatesPastesAndClears() {
        launch().use { scenario ->
            compose.onNodeWithContentDescription("Add Magnet Link").performClick()
            // A hash of only four digits, which the dialog flags at once.
            compose.onNode(hasSetTextAction()).performTextInput("magnet:?xt=urn:btih:1234")
            compose.onNodeWithText("Invalid Magnet Link").assertExists()
            compose.onNodeWithText("Submit").performClick()
            // Nothing is fetched and the dialog stays
            compose.onNodeWithText("Invalid Magnet Link").assertExists()
            scenario.onActivity {
                // The fetch state is still Init, so the rejected Submit started no fetch.
                assertEquals(MagnetFetchUiState.Init, ViewModelProvider(it)[DownloadScreenViewModel::class.java].getMagnetFetchUiState().value)
            }
            compose.onNodeWithText("Clear").performClick()
            assertFalse(shown("Invalid Magnet Link"))
            // The clipboard is filled directly so that Paste has the test magnet to insert.
            app.getSystemService(ClipboardManager::class.java)!!.setPrimaryClip(ClipData.newPlainText("", torrents.magnet))
            compose.onNodeWithText("Paste").performClick()
            compose.onNode(hasSetTextAction() and hasText(torrents.magnet)).assertExists()
            assertFalse(shown("Invalid Magnet Link"))
        }
    }

    @Test
    fun failedFetchIsToldOnce() {
        launch().use {
            // The dialog takes a hash of 36 digits, libtorrent refuses it at once
            submitMagnet("magnet:?xt=urn:btih:${"ab".repeat(18)}")
            waitFor { ShadowToast.shownToastCount() > 0 }
            // Back from another tab, the screen composes anew and tells nothing more
            compose.onNode(isSelectable() and hasText("Stream")).performClick()
            compose.onNode(isSelectable() and hasText("Download")).performClick()
            compose.waitForIdle()
            // The count stays at 1 after the recomposition, so the failure is not reported a
            // second time.
            assertEquals(1, ShadowToast.shownToastCount())
        }
    }

    @Test
    fun pauseAndResumeChangeHandleAndStoredFlag() {
        store()
        launch().use {
            waitFor { shown("clips") }
            val handle = downloads.single()
            // Reads libtorrent's own PAUSED flag from the handle's status, separately from the
            // app's stored and in-memory flags.
            fun pausedInSession() = handle.torrentHandle.status().flags().and_(TorrentFlags.PAUSED).non_zero()
            compose.onNodeWithContentDescription("PlayPause").performClick()
            waitFor { stored()!!.isPaused }
            // The in-memory flag is checked right after the stored flag changes, while the
            // session's flag is polled afterwards.
            assertTrue(handle.isPaused.value)
            waitFor { pausedInSession() }
            compose.onNodeWithContentDescription("PlayPause").performClick()
            waitFor { !stored()!!.isPaused }
            assertFalse(handle.isPaused.value)
            waitFor { !pausedInSession() }
        }
    }

    @Test
    fun deleteRemovesTorrentFilesAndRow() {
        store()
        launch().use {
            waitFor { shown("clips") }
            val handle = downloads.single()
            // A long press opens the row's menu, which holds Delete.
            compose.onNodeWithText("clips").performTouchInput { longClick() }
            compose.onNodeWithText("Delete").performClick()
            // The session removes the torrent in its own time
            waitFor { stored() == null && !handle.torrentHandle.isValid }
            assertTrue(downloads.isEmpty())
            // The torrent's folder goes along with the row and the handle.
            assertFalse(folder().exists())
        }
    }

    @Test
    fun clearAllRemovesEveryDownload() {
        // A second torrent with a different hash, so that clear-all has two rows to remove; use
        // closes it at the end.
        TestTorrents("single.mp4" to 100_000).use { second ->
            store()
            store(second)
            launch().use {
                waitFor { shown("clips") && shown("single.mp4") }
                // The second of the two header buttons (shut down, clear all)
                compose.onAllNodesWithContentDescription("Back")[1].performClick()
                compose.onNodeWithText("OK").performClick()
                waitFor { repository.getAllTorrentDownloadData().isEmpty() }
                assertTrue(downloads.isEmpty())
                // Both torrents' folders are removed, not only their rows.
                assertFalse(folder().exists() || folder(second).exists())
            }
        }
    }

    @Test
    fun detailsListFilesAndUncheckingChangesPriorities() {
        store()
        launch().use {
            openDetails()
            // Unchecking a file on the details screen, rather than in the add dialog.
            checkbox("other.mkv").performClick()
            val other = torrents.index("other.mkv")
            waitFor { stored()!!.getTorrentPriority()[other] == Priority.IGNORE }
            assertEquals(Priority.IGNORE, downloads.single().torrentHandle.filePriority(other))
            // Only the unchecked file changes; clip.mp4 keeps DEFAULT on the handle.
            assertEquals(Priority.DEFAULT, downloads.single().torrentHandle.filePriority(torrents.index("clip.mp4")))
        }
    }

    @Test
    fun sharingFinishedFileSendsContentUri() {
        // As on a device, the public Downloads folder lies in external storage (FileProvider's external-path)
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
        val sharer = ComponentName("org.other", "org.other.Share")
        shadowOf(app.packageManager).addActivityIfNotPresent(sharer)
        shadowOf(app.packageManager).addIntentFilterForActivity(sharer,
            IntentFilter(Intent.ACTION_SEND, "video/*").apply { addCategory(Intent.CATEGORY_DEFAULT) })
        store()
        launch().use {
            openDetails()
            compose.onNodeWithText("clip.mp4").performClick()
            // Polls because the share starts only after the click has been handled.
            waitFor { shadowOf(app).peekNextStartedActivity() != null }
            @Suppress("DEPRECATION")
            val send = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_SEND, send.action)
            @Suppress("DEPRECATION")
            val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
            assertEquals("org.tormetia.wide.fileprovider", uri.authority)
            // Reading through the content resolver returns the downloaded bytes, so the URI
            // resolves to the finished file.
            assertArrayEquals(torrents.bytes(torrents.index("clip.mp4")), app.contentResolver.openInputStream(uri)!!.readBytes())
        }
    }

    @Test
    fun serviceMovesOlderDownloadFolderThenRestoresStoredDownload() {
        // No peer in the stored link: the torrent can only be complete from the moved files
        store(files = Constants.getTorrentDownloadDirLegacy(app, hash), magnet = "magnet:?xt=urn:btih:$hash")
        launch().use {
            // The service reaches Complete only after the move, since the stored magnet has no
            // peer to fetch from.
            waitFor { service!!.get().torrentDownloadState.value == TorrentDownloadState.Complete }
            assertFalse(File(Constants.getTorrentDownloadRootDirLegacy(app), hash).exists())
            // File 0 now lies under the upper-case hash folder from folder(), with the bytes the
            // seeder holds.
            assertArrayEquals(torrents.bytes(0), File(folder(), torrents.info.files().filePath(0)).readBytes())
            waitFor { complete() }
            // The restored handle carries the upper-case hash.
            assertEquals(hash, downloads.single().infoHash)
        }
    }

    @Test
    fun notificationShutDownClosesActivityAndStopsService() {
        launch().use { scenario ->
            lateinit var activity: MainActivity
            scenario.onActivity { activity = it }
            // single() fails unless the foreground notification has exactly one action, which is
            // taken as the shut-down button.
            val shutDown = shadowOf(service!!.get()).lastForegroundNotification.actions.single().actionIntent
            // The pending intent's saved intent is delivered straight to the service as a start
            // command, as a tap on the action would deliver it.
            service!!.withIntent(shadowOf(shutDown).savedIntent).startCommand(0, 1)
            // Idling the main looper runs the work that the command posted before the two checks.
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(activity.isFinishing)
            assertTrue(shadowOf(service!!.get()).isStoppedBySelf)
        }
    }
}
