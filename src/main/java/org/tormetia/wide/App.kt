/*
 * Sets up process-wide services at startup: crash reporting in attachBaseContext, then billing and
 * Realm in onCreate, and a libtorrent4j SessionManager built on a dedicated background thread.
 * onCreate posts the session creation to that thread and returns at once. A one-count latch opens
 * once the posted work has run, and the torrentSession getter waits on it, so callers get a
 * configured, started session. setOptions turns TorrentOptions into a SettingsPack and either
 * starts the session or applies the settings to a running one.
 */
package org.tormetia.wide

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.util.Log

import androidx.startup.AppInitializer

import io.realm.kotlin.internal.RealmInitializer

import java.util.Locale
import java.util.concurrent.CountDownLatch

import org.acra.config.dialog
import org.acra.config.mailSender
import org.acra.ktx.initAcra
import org.tormetia.wide.billing.data.PlayBillingRepository
import org.tormetia.wide.stream.torrents.data.TorrentOptions
import org.libtorrent4j.SessionManager
import org.libtorrent4j.SessionParams
import org.libtorrent4j.SettingsPack
import org.libtorrent4j.swig.settings_pack

class App : Application() {

    private val TAG = App::class.simpleName

    /**
     * Written only inside the synchronized block on the handler thread and cleared in onTerminate;
     * read through torrentSession once the latch opens.
     */
    private var _torrentSession: SessionManager? = null
    private var handlerThread: HandlerThread? = null
    private var handler: Handler? = null
    /**
     * Count of one: the single countDown from the posted runnable releases every current and later
     * await.
     */
    private val initializationLatch = CountDownLatch(1)
    /**
     * Blocks the caller until the runnable posted in onCreate has run, then returns at once;
     * throws if the reference is null, as after onTerminate.
     */
    val torrentSession: SessionManager
        get() {
            initializationLatch.await()
            return _torrentSession
                ?: throw IllegalStateException("TorrentSession is not initialized")
        }


    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "onCreate: ")
        PlayBillingRepository.init(applicationContext)
        // Initialize the HandlerThread if it is not already created or was destroyed
        if (handlerThread == null || !handlerThread!!.isAlive) {
            // The thread is started before its looper is read, so the handler is bound to the
            // background thread rather than the main-looper fallback.
            handlerThread = HandlerThread("TorrentHandlerThread").apply { start() }
            handler = Handler(handlerThread?.looper ?: Looper.getMainLooper())
            // The latch is counted down after the lock is released, whether or not a session was
            // created here, so waiting getters are released in both cases.
            handler?.post {
                // Locks on the App instance so the null check and creation run once; setOptions
                // must follow creation because it dereferences the session without a check.
                synchronized(this@App) {
                    if (_torrentSession == null) {
                        _torrentSession = SessionManager(true)
                        setOptions()
                        _torrentSession!!.startDht()
                        Log.d(TAG, "onCreate: Initialized TorrentSession")
                    }
                }
                // Signal that the torrentSession is initialized
                initializationLatch.countDown()
            }
        }
        // Runs Realm's androidx.startup initializer on the main thread without waiting for the
        // torrent session, which may still be being created.
        AppInitializer.getInstance(this@App).initializeComponent(RealmInitializer::class.java)
    }

    /**
     * quitSafely lets already queued messages finish; the session is only dereferenced, so later
     * torrentSession calls throw.
     */
    override fun onTerminate() {
        super.onTerminate()
        // Clean up the HandlerThread when the application is terminated
        handlerThread?.quitSafely()
        handlerThread = null

        // Drop the reference to the TorrentSession
        if (_torrentSession != null) {
            _torrentSession = null
        }
    }

    private fun setOptions() {
        // Keeps builder defaults except a fixed magnet-fetch timeout and automatic download turned
        // off.
        val options = TorrentOptions.Builder()
            .magnetFetchTimeout(Constants.MAGNET_FETCH_TIMEOUT_SECONDS)
            .autoDownload(false).build()
        val sessionSettings = SettingsPack()
            .anonymousMode(options.anonymousMode)
            .connectionsLimit(options.maxConnections)
            .downloadRateLimit(options.maxDownloadSpeed)
            .uploadRateLimit(options.maxUploadSpeed)
            .activeDhtLimit(options.maxDht)

        sessionSettings.setString(
            settings_pack.string_types.dht_bootstrap_nodes.swigValue(),
            dhtBootstrapNodes()
        )
        // Announces to every tracker and every tier rather than stopping at the first that
        // answers.
        sessionSettings.setBoolean(
            settings_pack.bool_types.announce_to_all_trackers.swigValue(),
            true
        )
        sessionSettings.setBoolean(
            settings_pack.bool_types.announce_to_all_tiers.swigValue(),
            true
        )
        // A listening port of -1 keeps the default listen interfaces
        if (options.listeningPort != -1) {
            val listeningAddress = String.format(
                Locale.ENGLISH, "%s:%d", "0.0.0.0",
                options.listeningPort
            )
            sessionSettings.setString(
                settings_pack.string_types.listen_interfaces.swigValue(),
                listeningAddress
            )
        }
        // Credentials nest: a username is set only with a host, and a password only with a
        // username, so a password alone is ignored.
        if (options.proxyHost != null) {
            sessionSettings.setString(
                settings_pack.string_types.proxy_hostname.swigValue(),
                options.proxyHost
            )
            if (options.proxyUsername != null) {
                sessionSettings.setString(
                    settings_pack.string_types.proxy_username.swigValue(),
                    options.proxyUsername
                )
                if (options.proxyPassword != null) {
                    sessionSettings.setString(
                        settings_pack.string_types.proxy_password.swigValue(),
                        options.proxyPassword
                    )
                }
            }
        }
        if (options.peerFingerprint != null) {
            sessionSettings.setString(
                settings_pack.string_types.peer_fingerprint.swigValue(),
                options.peerFingerprint
            )
        }
        // A stopped session starts with these settings as its initial parameters; a running one
        // gets them applied in place.
        if (!_torrentSession!!.isRunning) {
            _torrentSession!!.start(SessionParams(sessionSettings))
        } else {
            _torrentSession!!.applySettings(sessionSettings)
        }
    }

    /**
     * One comma-separated string of host:port pairs, the form the dht_bootstrap_nodes setting
     * takes.
     */
    private fun dhtBootstrapNodes(): String {
        return "dht.libtorrent.org:25401,router.bittorrent.com:6881,router.utorrent.com:6881,dht.transmissionbt.com:6881,outer.silotis.us:6881"
    }

    /**
     * ACRA is set up here, before onCreate, so crashes later in startup are captured; a crash
     * shows CrashReportingActivity and, if accepted, emails the report as an attached file.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        initAcra {
            mailSender {
                mailTo = "crash-reports@example.com"
                subject = "Sand Crash Report"
                body = "Attached a crash report from the app."
                reportAsFile = true
            }
            dialog {
                text = "Sand crashed due to an internal error."
                positiveButtonText = "Email crash log"
                resTheme = R.style.Theme_Sand
                reportDialogClass = CrashReportingActivity::class.java
            }
        }
    }
}
