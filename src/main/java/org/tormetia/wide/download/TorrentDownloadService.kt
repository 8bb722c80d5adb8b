package org.tormetia.wide.download

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.libtorrent4j.AddTorrentParams
import org.libtorrent4j.Priority
import org.libtorrent4j.SessionHandle
import org.libtorrent4j.SessionManager
import org.libtorrent4j.TorrentFlags
import org.tormetia.wide.App
import org.tormetia.wide.Constants
import org.tormetia.wide.R
import org.tormetia.wide.db.data.TorrentDataRepository
import org.tormetia.wide.db.data.TorrentDownloadData

/**
 * Foreground service that runs the torrent downloads on the app's session and keeps the stored
 * downloads in step with them.
 */
class TorrentDownloadService : Service() {

    private val TAG = "TorrentDownloadService"

    inner class LocalBinder : Binder() {
        fun getService(): TorrentDownloadService = this@TorrentDownloadService
    }

    private val binder = LocalBinder()
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val torrentDataRepository by lazy { TorrentDataRepository() }
    private val torrentSession: SessionManager
        get() = (application as App).torrentSession

    private val _torrentDownloadHandleList = MutableStateFlow<List<TorrentDownloadHandle>>(listOf())
    val torrentDownloadHandleList: StateFlow<List<TorrentDownloadHandle>> = _torrentDownloadHandleList
    private val _torrentDownloadState = MutableStateFlow<TorrentDownloadState>(TorrentDownloadState.Init)
    val torrentDownloadState: StateFlow<TorrentDownloadState> = _torrentDownloadState

    override fun onCreate() {
        super.onCreate()
        startForeground(NOTIFICATION_ID, createNotification())
        serviceScope.launch {
            _torrentDownloadState.value = TorrentDownloadState.LoadingDownloads(0f)
            // Files are moved before the downloads are restored, so each torrent finds its files
            // in the folder it is added with.
            moveDownloadsToPublicDir()
            val torrentDownloadDataList = torrentDataRepository.getAllTorrentDownloadData()
            torrentDownloadDataList.forEachIndexed { index, torrentDownloadData ->
                _torrentDownloadState.value =
                    TorrentDownloadState.LoadingDownloads(index / torrentDownloadDataList.size.toFloat())
                downloadTorrent(torrentDownloadData)
            }
            _torrentDownloadState.value = TorrentDownloadState.Complete
            while (true) {
                _torrentDownloadHandleList.value.forEach {
                    it.updateStats()
                    torrentDataRepository.updateTorrentDownloadData(it.infoHash, it.totalSize, it.progress.floatValue)
                }
                delay(1000)
            }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent?.action == Constants.APP_SHUT_DOWN_INTENT_ACTION) {
            shutDown()
        }
        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder = binder

    override fun onDestroy() {
        serviceScope.cancel()
        // The downloads stop with the service; their files and rows stay for the next start.
        _torrentDownloadHandleList.value.forEach { torrentSession.remove(it.torrentHandle) }
        super.onDestroy()
    }

    /**
     * Downloads of older versions lie under filesDir; each info hash folder goes to the public
     * Downloads folder.
     */
    private fun moveDownloadsToPublicDir() {
        val legacyDirs = Constants.getTorrentDownloadRootDirLegacy(this).listFiles() ?: return
        if (legacyDirs.isEmpty()) return
        _torrentDownloadState.value = TorrentDownloadState.MovingToPublicDir
        legacyDirs.forEach { legacyDir ->
            legacyDir.copyRecursively(Constants.getTorrentDownloadDir(legacyDir.name), overwrite = true)
            legacyDir.deleteRecursively()
            Log.d(TAG, "moveDownloadsToPublicDir: ${legacyDir.name}")
        }
    }

    /**
     * Adds the stored download to the session, into its info hash folder with its stored file
     * priorities, and lists its handle.
     */
    fun downloadTorrent(torrentDownloadData: TorrentDownloadData) {
        val torrentInfo = torrentDownloadData.getTorrentInfoObject() ?: return
        val priorities = torrentDownloadData.getTorrentPriority()
        torrentSession.download(
            torrentInfo,
            Constants.getTorrentDownloadDir(torrentDownloadData.infoHash),
            null,
            priorities,
            // The peers named in the magnet link, as its metadata fetch used them.
            AddTorrentParams.parseMagnetUri(torrentDownloadData.magnetLink).peers(),
            TorrentFlags.AUTO_MANAGED
        )
        // A torrent added again keeps its listed handle; the session gave it the new priorities.
        _torrentDownloadHandleList.value.find { it.infoHash == torrentDownloadData.infoHash }?.let {
            it.filePriorities.value = priorities
            return
        }
        val torrentHandle = torrentSession.find(torrentInfo.infoHash()) ?: return
        val torrentDownloadHandle = TorrentDownloadHandle(
            torrentHandle,
            torrentDownloadData.infoHash,
            torrentDownloadData.magnetLink,
            torrentDownloadData.torrentName,
            torrentDownloadData.totalSize,
            torrentDownloadData.addedData,
            torrentDownloadData.isPaused,
            priorities
        )
        if (torrentDownloadData.isPaused) {
            torrentDownloadHandle.pause()
        }
        _torrentDownloadHandleList.update { list -> list + torrentDownloadHandle }
    }

    /**
     * Deletes the torrent's folder, then removes the torrent from the session with any files it
     * has written since, and its row. The session deletes on its own thread, so it starts only
     * after the folder is gone.
     */
    suspend fun deleteTorrent(torrentDownloadHandle: TorrentDownloadHandle) {
        _torrentDownloadHandleList.update { list -> list - torrentDownloadHandle }
        Constants.getTorrentDownloadDir(torrentDownloadHandle.infoHash).deleteRecursively()
        torrentSession.remove(torrentDownloadHandle.torrentHandle, SessionHandle.DELETE_FILES)
        torrentDataRepository.clearTorrentDownloadData(torrentDownloadHandle.infoHash)
    }

    suspend fun handlePlayPauseForTorrentDownloadHandle(torrentDownloadHandle: TorrentDownloadHandle) {
        if (torrentDownloadHandle.isPaused.value) {
            torrentDownloadHandle.resume()
        } else {
            torrentDownloadHandle.pause()
        }
        torrentDownloadHandle.isPaused.value = !torrentDownloadHandle.isPaused.value
        torrentDataRepository.updateIsPausedTorrentDownloadData(
            torrentDownloadHandle.infoHash,
            torrentDownloadHandle.isPaused.value
        )
    }

    suspend fun updateFilePriorities(torrentDownloadHandle: TorrentDownloadHandle, priorities: Array<Priority>) {
        torrentDownloadHandle.torrentHandle.prioritizeFiles(priorities)
        torrentDownloadHandle.filePriorities.value = priorities
        torrentDataRepository.updateTorrentDownloadPriorityData(torrentDownloadHandle.infoHash, priorities)
    }

    /**
     * Closes the activities through APP_SHUT_DOWN_INTENT_ACTION and stops this service.
     */
    private fun shutDown() {
        LocalBroadcastManager.getInstance(this)
            .sendBroadcast(Intent(Constants.APP_SHUT_DOWN_INTENT_ACTION))
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    private fun createNotification(): Notification {
        NotificationManagerCompat.from(this).createNotificationChannel(
            NotificationChannel(CHANNEL_ID, "Downloads", NotificationManager.IMPORTANCE_LOW)
        )
        val shutDownIntent = PendingIntent.getService(
            this,
            0,
            Intent(this, TorrentDownloadService::class.java).setAction(Constants.APP_SHUT_DOWN_INTENT_ACTION),
            PendingIntent.FLAG_IMMUTABLE
        )
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.rounded_download_24)
            .setContentTitle("Sand")
            .setContentText("Torrent downloads are running")
            .addAction(R.drawable.power, "Shut down", shutDownIntent)
            .setOngoing(true)
            .build()
    }

    companion object {
        private const val CHANNEL_ID = "TorrentDownloadServiceChannel"
        private const val NOTIFICATION_ID = 1
    }
}
