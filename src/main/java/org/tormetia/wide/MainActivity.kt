/*
 * Hosts the app's Compose screen and links it to a background torrent service. On creation it
 * compares the build's version code with a stored one to decide whether a release dialog is shown,
 * then stores the current code. It also turns an incoming VIEW intent's URI into saved state that
 * opens a chooser dialog. The service is both started in the foreground and bound, and once
 * connected, the binder's service is passed to the download view model. A local shut-down
 * broadcast, received while the activity is started, finishes every activity in the task.
 */
package org.tormetia.wide

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.tormetia.wide.download.DownloadScreenViewModel
import org.tormetia.wide.download.TorrentDownloadService
import org.tormetia.wide.ui.theme.SandTheme

class MainActivity : ComponentActivity() {

    private val TAG: String = "MainActivity"
    /**
     * Starts null, and nothing in this class assigns it.
     */
    var navController: NavHostController? = null

    /**
     * Activity-scoped, so it survives configuration changes; it is the instance that
     * onServiceConnected hands the service to.
     */
    internal val downloadScreenViewModel: DownloadScreenViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Decided once per onCreate. For example, a stored code of 5 and a build code of 6 give
        // true, and equal codes leave it false.
        var checkReleaseDialog: Boolean = false
        val currentVersionCode: Int = BuildConfig.VERSION_CODE
        // Waits for the read, so the flag is decided before setContent reads it and before the save below.
        runBlocking(Dispatchers.IO) {
            val lastVersionCode: Int = getLastVersionCode(this@MainActivity)

            if (currentVersionCode != lastVersionCode) {
                checkReleaseDialog = true
                Log.d(TAG, "onCreate: current version bool check")
            }
        }

        enableEdgeToEdge()

        setContent {
            // rememberSaveable keeps the link and the dialog flag across recreation, so the dialog
            // survives a rotation even though the intent is cleared below.
            val externalMagnetLinkReceived: MutableState<String> = rememberSaveable { mutableStateOf("") }
            val actionDialogForExternalMagnetLinkCriteriaMet: MutableState<Boolean> = rememberSaveable { mutableStateOf(false) }

            // This block runs on each recomposition. Clearing data and action makes it act once
            // per intent; otherwise every recomposition would set the flag back to true after the
            // user dismissed the dialog.
            if (intent != null) {
                if (intent.action == Intent.ACTION_VIEW) {
                    intent.data?.let { uri ->

                        externalMagnetLinkReceived.value = uri.toString()

                        actionDialogForExternalMagnetLinkCriteriaMet.value = true

                        Log.d(TAG, "Received magnet link from action intent: ${externalMagnetLinkReceived.value}")

                        // Clear the intent data
                        intent.data = null
                        intent.action = null // Clear the action
                    }
                }
            }
            SandTheme {
                MainActivityScreen(activity = this@MainActivity,
                    openActionChooser = actionDialogForExternalMagnetLinkCriteriaMet,
                    currentReleaseShownCriteriaMet = checkReleaseDialog,
                    externalMagnetLink = externalMagnetLinkReceived)
            }
        }

        // Runs only after the blocking read has finished, so the next launch of the same build
        // finds equal codes and skips the release dialog.
        CoroutineScope(Dispatchers.IO).launch {
            saveCurrentVersionCode(this@MainActivity,currentVersionCode)
        }

        // Starting the service keeps it running on its own, while BIND_AUTO_CREATE also creates it
        // if needed, so the activity can reach it through the binder.
        val serviceIntent = Intent(this, TorrentDownloadService::class.java)
        startForegroundService(serviceIntent)
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)

    }

    @Composable
    fun ExternalMagnetLinkActionChooser(onDismiss: () -> Unit,onStreamAction: () -> Unit,onDownloadAction: () -> Unit, magnetLink: String) {
        AlertDialog(
            onDismissRequest = { onDismiss() },
            confirmButton = {},
            dismissButton = {
                IconButton(onClick = { onDismiss() }) {
                    ExternalMagnetLinkDismissIcon().DefaultIcon(Icons.Rounded.Close)
                }
            },
            title = {ExternalMagnetLinkTitle().DefaultText(text = magnetLink)},
            text = {ExternalMagnetLinkText().DefaultDialogActionButtonRow(onStreamAction,onDownloadAction)}
        )
    }

    override fun onStart() {
        super.onStart()
        // Register the receiver with an intent filter
        val intentFilter = IntentFilter(Constants.APP_SHUT_DOWN_INTENT_ACTION)
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(broadcastReceiver, intentFilter)
    }

    override fun onStop() {
        super.onStop()
        LocalBroadcastManager.getInstance(this)
            .unregisterReceiver(broadcastReceiver)
        unbindTorrentService()
    }

    private fun unbindTorrentService() {
        // The flag stops a second unbindService call when both onStop and onDestroy run.
        if (isTorrentServiceBound) {
            unbindService(serviceConnection)
            isTorrentServiceBound = false
        }
    }

    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == Constants.APP_SHUT_DOWN_INTENT_ACTION) {
                Log.d(TAG, "onReceive: Received app shut down broadcast message. Shutting down...")
                this@MainActivity.finishAffinity()
            }
        }
    }

    /**
     * Set true only when the connection arrives, not when bindService is called.
     */
    private var isTorrentServiceBound: Boolean = false
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName?, service: IBinder?) {
            // A binder of any other type makes this null, and null is then passed to the view
            // model.
            val binder = service as? TorrentDownloadService.LocalBinder
            downloadScreenViewModel.setTorrentService(binder?.getService())
            Log.d(TAG, "onServiceConnected: ")
            isTorrentServiceBound = true
        }

        override fun onServiceDisconnected(className: ComponentName?) {
            Log.d(TAG, "onServiceDisconnected: ")
            // Only the flag is cleared here; the view model's service reference is left unchanged.
            isTorrentServiceBound = false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A connection that arrived after onStop is still bound here.
        unbindTorrentService()
    }
}
