/*
 * Launches MainActivity through AppHost and checks its navigation. Stream must start selected
 * among four selectable tabs. Each tab's click must select it and show a non-tab node for its
 * screen. Release notes must appear on a first launch but not on a launch after the version code
 * is stored. The first test also checks that the shadow application recorded the start of
 * TorrentDownloadService and one bound connection.
 */
package org.tormetia.wide

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotSelected
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.tormetia.wide.download.TorrentDownloadService

@RunWith(AndroidJUnit4::class)
class MainActivityTest {
    @get:Rule
    val compose = AppHost.composeRule()

    @Test
    fun startsOnStreamTabWithFourTabs() {
        AppHost.launchMain().use {
            compose.onNode(isSelectable() and hasText("Stream")).assertIsSelected()
            listOf("Download", "Search", "Menu").forEach { compose.onNode(isSelectable() and hasText(it)).assertIsNotSelected() }
            // ... and starts and binds the download service
            val app = shadowOf(ApplicationProvider.getApplicationContext<App>())
            assertEquals(TorrentDownloadService::class.java.name, app.nextStartedService.component?.className)
            // startService in launchMain registers the service's binder for its intent, so the
            // activity's bind is recorded as a connection.
            assertEquals(1, app.boundServiceConnections.size)
        }
    }

    @Test
    fun eachTabOpensItsScreen() {
        // Marks the notes as seen so that no dialog covers the tabs.
        saveCurrentVersionCode(ApplicationProvider.getApplicationContext(), BuildConfig.VERSION_CODE)
        AppHost.launchMain().use {
            // Each screen's headline, or the search field that Search focuses
            listOf("Download" to hasText("Download"), "Search" to hasSetTextAction(), "Menu" to hasText("Sand"),
                "Stream" to hasText("Stream")).forEach { (tab, screen) ->
                compose.onNode(isSelectable() and hasText(tab)).performClick().assertIsSelected()
                // !isSelectable() leaves out the tab itself, so "Download" or "Stream" matches
                // only the screen's own text.
                compose.onNode(!isSelectable() and screen).assertIsDisplayed()
            }
        }
    }

    @Test
    fun releaseNotesShowOnFirstLaunchOnly() {
        val app = ApplicationProvider.getApplicationContext<App>()
        AppHost.launchMain().use {
            compose.onNodeWithText("Release notes").assertIsDisplayed()
            compose.onNodeWithText("Close").performClick()
            compose.onNodeWithText("Release notes").assertDoesNotExist()
            // The launch stores its version code in the background
            compose.waitUntil(5_000) { getLastVersionCode(app) == BuildConfig.VERSION_CODE }
        }
        // The second launch shares the App, and with it the version code stored by the first.
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNode(isSelectable() and hasText("Stream")).assertIsSelected()
            compose.onNodeWithText("Release notes").assertDoesNotExist()
        }
    }
}
