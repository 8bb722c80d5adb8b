package org.tormetia.wide

import android.content.ComponentName
import android.content.Intent
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.tormetia.wide.download.TorrentDownloadService

/**
 * Robolectric records a started or bound service without creating it: this creates the real
 * TorrentDownloadService and hands its binder to whoever binds it, as Android would.
 */
object AppHost {
    fun startService(): ServiceController<TorrentDownloadService> {
        val app = ApplicationProvider.getApplicationContext<App>()
        val intent = Intent(app, TorrentDownloadService::class.java)
        val controller = Robolectric.buildService(TorrentDownloadService::class.java, intent).create()
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            intent, ComponentName(app, TorrentDownloadService::class.java), controller.get().onBind(intent)
        )
        return controller
    }

    /** Starts the service, then MainActivity with the given intent (the launcher's by default). */
    fun launchMain(intent: Intent? = null): ActivityScenario<MainActivity> {
        startService()
        return if (intent == null) ActivityScenario.launch(MainActivity::class.java)
        else ActivityScenario.launch(intent)
    }
}
