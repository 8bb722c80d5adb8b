/*
 * Runs searches from MainActivity's Search tab against a local HTTP server from TorrentIndexServer
 * on AppHost.searchPort, checking the result rows, the magnet handed to PlaybackActivity and the
 * empty result. The expected magnet is rebuilt with Constants.getMagnetLinkForApiBay from the
 * first entry of the server's data file, so the assertion follows whatever that file holds. When
 * no server has been started, the search ends on "No torrents found". stopServer stops the server
 * after each test, and server stays null in the test that never starts one.
 */
package org.tormetia.wide.search

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.tormetia.wide.App
import org.tormetia.wide.AppHost
import org.tormetia.wide.Constants
import org.tormetia.wide.saveCurrentVersionCode
import org.tormetia.wide.search.data.TorrentSearchResult
import org.tormetia.wide.stream.PlaybackActivity
import stubs.servers.TorrentIndexServer

/** J11: the Search tab of MainActivity against the torrent-index stand-in on 127.0.0.1. */
@RunWith(AndroidJUnit4::class)
class SearchScreenTest {
    @get:Rule
    val compose = AppHost.composeRule()
    private val app = ApplicationProvider.getApplicationContext<App>()
    private var server: HttpServer? = null

    @Before
    fun setUp() = saveCurrentVersionCode(app, 136)

    @After
    fun stopServer() {
        // stop(0) stops the server without waiting for open exchanges to finish; the safe call
        // skips a test that started none.
        server?.stop(0)
    }

    private fun search(query: String) {
        // The field is cleared first, so a second search replaces the earlier query instead of
        // adding to it; the IME action submits.
        compose.onNode(hasSetTextAction()).apply { performTextClearance(); performTextInput(query); performImeAction() }
    }

    private fun waitFor(matcher: SemanticsMatcher) =
        compose.waitUntil(10_000) { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun listsMatchesAndTapOpensPlayback() {
        // Started before launch, so the first search can reach it.
        server = TorrentIndexServer.start(AppHost.searchPort)
        AppHost.launchMain().use {
            compose.onNode(isSelectable() and hasText("Search")).performClick()
            search("ubuntu")
            // The seeds and peers line is taken as the sign that results have arrived.
            waitFor(hasText("845 seeds, 12 peers"))
            listOf("Ubuntu 24 04 LTS Desktop amd64", "5.7 GB", "Ubuntu 22 04 4 Server amd64 iso", "2.0 GB", "210 seeds, 3 peers")
                .forEach { compose.onNodeWithText(it).assertExists() }
            // The category text appears on two rows, one for each listed result.
            assertEquals(2, compose.onAllNodes(hasText("Application, UNIX")).fetchSemanticsNodes().size)

            compose.onNodeWithText("Ubuntu 24 04 LTS Desktop amd64").performClick()
            // Read right after the click without polling; it is null if the tap started no
            // activity.
            val started = shadowOf(app).nextStartedActivity
            assertEquals(PlaybackActivity::class.java.name, started.component?.className)
            // The first element of the JSON array in the data file is the result that was tapped.
            val first = JsonParser.parseString(File(TorrentIndexServer.DATA).readText()).asJsonArray[0]
            assertEquals(Constants.getMagnetLinkForApiBay(Gson().fromJson(first, TorrentSearchResult::class.java)),
                started.getStringExtra("magnetLink"))

            search("no such torrent")
            waitFor(hasText("No torrents found"))
            // The second search's empty result replaces the earlier rows.
            compose.onNodeWithText("845 seeds, 12 peers").assertDoesNotExist()
        }
    }

    @Test
    fun serverDownShowsNoTorrentsFound() {
        AppHost.launchMain().use {
            compose.onNode(isSelectable() and hasText("Search")).performClick()
            search("ubuntu")
            // The same message is shown when the server cannot be reached at all.
            waitFor(hasText("No torrents found"))
            compose.onNodeWithText("845 seeds, 12 peers").assertDoesNotExist()
        }
    }
}
