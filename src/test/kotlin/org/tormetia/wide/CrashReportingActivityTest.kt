/*
 * Hands ACRA an exception directly, checks that it starts CrashReportingActivity with a report
 * file that exists, then launches that activity from the same intent. The dialog's prompt must
 * show, and clicking the close control must finish the activity. The test then polls until the
 * report file is gone.
 */
package org.tormetia.wide

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.acra.ACRA
import org.acra.interaction.DialogInteraction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** J14: App's ACRA reports a crash through CrashReportingActivity, whose close button cancels it. */
@RunWith(AndroidJUnit4::class)
class CrashReportingActivityTest {
    @get:Rule
    val compose = AppHost.composeRule()

    @Test
    fun crashOpensReportDialogAndCloseCancelsIt() {
        val app = ApplicationProvider.getApplicationContext<App>()
        ACRA.errorReporter.handleException(RuntimeException("test crash"))
        // The shadow application records started intents instead of running them.
        // nextStartedActivity takes the next one, and the assertion below requires it to be the
        // crash dialog.
        val dialog = shadowOf(app).nextStartedActivity
        assertEquals(CrashReportingActivity::class.java.name, dialog.component?.className)
        @Suppress("DEPRECATION")
        val report = dialog.getSerializableExtra(DialogInteraction.EXTRA_REPORT_FILE) as File
        assertTrue(report.exists())

        ActivityScenario.launch<CrashReportingActivity>(dialog).use { scenario ->
            compose.onNodeWithText("Do you want to report this crash?").assertExists()
            compose.onNodeWithContentDescription("close").performClick()
            var finishing = false
            // onActivity runs its block on the main thread, so the flag is copied into a local and
            // asserted outside it.
            scenario.onActivity { finishing = it.isFinishing }
            assertTrue(finishing)
            // The reports are deleted on a thread of their own
            compose.waitUntil(5_000) { !report.exists() }
        }
    }
}
