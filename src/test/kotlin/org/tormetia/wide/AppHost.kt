package org.tormetia.wide

import android.content.ComponentName
import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import io.realm.kotlin.internal.RealmInitializer
import java.net.ServerSocket
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.tormetia.wide.download.TorrentDownloadService

/**
 * Robolectric records a started or bound service without creating it: this creates the real
 * TorrentDownloadService and hands its binder to whoever binds it, as Android would.
 */
object AppHost {
    /** RetrofitInstance reads sand.search.url once a JVM, whichever test opens Search first: a free local port for all. */
    val searchPort: Int = System.getProperty("sand.search.url")?.substringAfterLast(':')?.trimEnd('/')?.toInt()
        ?: ServerSocket(0).use { it.localPort }.also { System.setProperty("sand.search.url", "http://127.0.0.1:$it/") }

    /**
     * Android keeps one Application a process; Robolectric makes one a test. What would hold on to the first
     * one is pointed at this test's: lifecycle's shared AndroidViewModelFactory, and Realm's folder (androidx.startup
     * runs RealmInitializer once a process), so that no test sees another's database.
     */
    fun freshApp(): App {
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
        return ApplicationProvider.getApplicationContext<App>().also { RealmInitializer.filesDir = it.filesDir }
    }

    fun startService(): ServiceController<TorrentDownloadService> {
        val app = freshApp()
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
