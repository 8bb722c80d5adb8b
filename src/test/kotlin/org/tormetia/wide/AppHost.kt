package org.tormetia.wide

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import io.realm.kotlin.internal.RealmInitializer
import java.net.ServerSocket
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.TestCoroutineScheduler
import kotlinx.coroutines.test.TestDispatcher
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

    /** Each test's rule: its effects run on the main thread, as on Android (see [MainThreadTestDispatcher]). */
    @OptIn(ExperimentalTestApi::class)
    fun composeRule() = createEmptyComposeRule(MainThreadTestDispatcher())

    /** Starts the service, then MainActivity with the given intent (the launcher's by default). */
    fun launchMain(intent: Intent? = null): ActivityScenario<MainActivity> {
        startService()
        return if (intent == null) ActivityScenario.launch(MainActivity::class.java)
        else ActivityScenario.launch(intent)
    }
}

/**
 * Compose's test rule runs the recomposer and every effect, collectAsState's collectors among them, on a TestDispatcher,
 * by default an unconfined one: a collector whose StateFlow is set on a worker resumes on that worker and composes
 * beside the main thread, where Android would run it. This one runs what resumes on the main thread at once, in turn as
 * the unconfined one does, and queues the rest on the scheduler, which the rule advances on the main thread. Given
 * one, the rule leaves out its own interceptor, so this one sends the snapshot's changes on after each run as that did.
 * The rule takes only a TestDispatcher for this, whose constructor its library keeps internal.
 */
@OptIn(ExperimentalCoroutinesApi::class)
@Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")
class MainThreadTestDispatcher : TestDispatcher() {
    override val scheduler = TestCoroutineScheduler()
    private val fromOtherThreads = StandardTestDispatcher(scheduler)
    private val queued = ArrayDeque<Runnable>()
    private var running = false

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            fromOtherThreads.dispatch(context) { dispatch(context, block) }
            return
        }
        queued.addLast(block)
        if (running) return
        running = true
        try {
            while (queued.isNotEmpty()) queued.removeFirst().run().also { Snapshot.sendApplyNotifications() }
        } finally {
            running = false
        }
    }
}
