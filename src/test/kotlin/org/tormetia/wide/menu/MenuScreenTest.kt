/*
 * Opens MainActivity's Menu tab and checks two things: the version title opens and closes the
 * release notes dialog, and a social card starts exactly one ACTION_VIEW intent with its address.
 * Before each test the saved version code is set to the build's own, and the notes are expected to
 * appear only after the title is tapped.
 */
package org.tormetia.wide.menu

import android.content.Intent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.tormetia.wide.App
import org.tormetia.wide.AppHost
import org.tormetia.wide.BuildConfig
import org.tormetia.wide.saveCurrentVersionCode

/** J12: the Menu tab's title with the version and its release notes, and the social links. */
@RunWith(AndroidJUnit4::class)
class MenuScreenTest {
    @get:Rule
    val compose = AppHost.composeRule()
    private val app = ApplicationProvider.getApplicationContext<App>()

    @Before
    fun notesSeen() = saveCurrentVersionCode(app, BuildConfig.VERSION_CODE)

    /**
     * Matched as a selectable tab node so that other "Menu" text cannot match.
     */
    private fun openMenu() = compose.onNode(isSelectable() and hasText("Menu")).performClick()

    @Test
    fun versionOpensAndClosesReleaseNotes() {
        AppHost.launchMain().use {
            openMenu()
            compose.waitUntil(5_000) {
                compose.onAllNodes(hasText("Version ${BuildConfig.VERSION_NAME}")).fetchSemanticsNodes().isNotEmpty()
            }
            compose.onNodeWithText("Version ${BuildConfig.VERSION_NAME}").performClick()
            compose.onNodeWithText("Release notes").assertExists()
            compose.onNodeWithText("Close").performClick()
            compose.onNodeWithText("Release notes").assertDoesNotExist()
        }
    }

    @Test
    fun socialCardViewsItsUri() {
        AppHost.launchMain().use {
            openMenu()
            // The cards are X (no description), Reddit, Discord and share: the first "hi" is Reddit's
            compose.onAllNodes(hasClickAction() and hasContentDescription("hi"))[0].performClick()
            // generateSequence pops started activities until none are left, and only ACTION_VIEW
            // intents are kept.
            val views = generateSequence { shadowOf(app).nextStartedActivity }.filter { it.action == Intent.ACTION_VIEW }
            // Exactly one view intent is expected, with the subreddit address as its data.
            assertEquals(listOf("https://www.reddit.com/r/exampleapp/"), views.map { it.dataString }.toList())
        }
    }
}
