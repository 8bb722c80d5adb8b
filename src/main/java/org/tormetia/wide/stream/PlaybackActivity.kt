/*
 * Plays a torrent stream in a full-screen activity. A stream-start view runs for the magnet link
 * from the launching intent until the view model holds a video URL; then an ExoPlayer is built,
 * given a merged video and subtitle source, and covered by a custom control overlay. The first
 * prepare creates a media session and notification, which are released together when the player
 * leaves composition or casting begins. Cast callbacks load the stream on the receiver at the
 * local position and set a flag that releases or rebuilds the local player. Ads show unless a
 * subscription is active, and back presses ask before exiting.
 */
package org.tormetia.wide.stream

import android.app.Notification
import android.app.PendingIntent
import android.app.PictureInPictureParams
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.util.Rational
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.DialogProperties
import androidx.core.app.PictureInPictureModeChangedInfo
import androidx.core.util.Consumer
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaItem.SubtitleConfiguration
import androidx.media3.common.MediaMetadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.MergingMediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.exoplayer.source.SingleSampleMediaSource
import androidx.media3.session.MediaSession
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerNotificationManager
import androidx.media3.ui.PlayerView
import androidx.media3.ui.TrackSelectionDialogBuilder
import androidx.mediarouter.app.MediaRouteButton
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.MediaMetadata as CastMediaMetadata
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.cast.framework.CastStateListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.common.util.concurrent.MoreExecutors
import com.unity3d.ads.IUnityAdsInitializationListener
import com.unity3d.ads.IUnityAdsLoadListener
import com.unity3d.ads.UnityAds
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.tormetia.wide.Constants
import org.tormetia.wide.R
import org.tormetia.wide.billing.data.PlayBillingRepository
import org.tormetia.wide.ui.theme.SandTheme

/**
 * Implements the Unity Ads initialization and Cast state listener callbacks itself, so it passes
 * itself to UnityAds.initialize and addCastStateListener and receives those events directly.
 */
class PlaybackActivity : FragmentActivity(), IUnityAdsInitializationListener, CastStateListener {

    companion object {
        /**
         * Request code of the PendingIntent that lets the media session reopen the app's launch
         * activity.
         */
        const val SESSION_INTENT_REQUEST_CODE = 0
        /**
         * Log tag used by the log calls here, except the no-magnet-link message in handleIntent.
         */
        internal const val TAG = "PlaybackActivity"
    }

    // COMPOSE REQUIREMENTS
    private val playbackViewModel: PlaybackViewModel by viewModels()

    // UNITY ADS REQUIREMENTS
    private val unityGameId = "YOUR_UNITY_GAME_ID"
    /**
     * Placement id passed to UnityAds.load; the load listener gets it back and hands it on to
     * UnityAds.show.
     */
    private val adUnitId = "Interstitial_Android"
    /**
     * Passed to UnityAds.initialize and logged in onCreate; nothing in this class changes it.
     */
    private var testMode = false

    // AD COOLDOWN REQUIREMENTS
    private var lastAdDisplayTime: Long = 0
    /**
     * 30 × 60 × 1000 = 1,800,000 ms, compared in maybeDisplayAd against the gap since
     * lastAdDisplayTime. Because lastAdDisplayTime starts at 0 and currentTimeMillis is far above
     * 1,800,000, the first check always passes.
     */
    private val adCooldownPeriod = 30 * 60 * 1000L // 30 minutes

    // GOOGLE CAST REQUIREMENTS
    private lateinit var castContext: CastContext

    // VIDEO SOURCE SETUP
    private var isStarted = false

    // MEDIA SESSION REQUIREMENTS
    private lateinit var mediaSession: MediaSession
    /**
     * Built together with mediaSession in the one-argument onStart. The player listener shows and
     * hides it on state changes, so it has to be assigned before the player leaves STATE_IDLE.
     */
    private lateinit var notificationManager: MediaNotificationManager
    /**
     * Points at the most recently built player, since buildExoPlayer assigns it. Lifecycle
     * callbacks, the cast handover and the notification act through this field, not through
     * VideoPlayer's state holder.
     */
    internal var exoPlayer: ExoPlayer? = null

    // TORRENT ENGINE DATA
    var magnetLink by mutableStateOf<String?>(null)
        /**
         * Only handleIntent writes these. Because they are Compose state, a change recomposes the
         * content set in onCreate.
         */
        private set
    /**
     * -1 when the intent has no keepFilesAfterStream extra; forwarded unchanged to StreamInitView.
     */
    var keepFilesAfterStream by mutableIntStateOf(-1)
        private set
    /**
     * Set only on the magnetLink-extra path, where it defaults to -1; an ACTION_VIEW intent leaves
     * it at its previous value.
     */
    var streamFileIndex by mutableIntStateOf(-1)
        private set

    // OTHER VARIABLES
    private val inCastMode = MutableStateFlow(false)


    /**
     * Fills the notification manager's listener parameter. Both callbacks are empty, so posting or
     * cancelling the notification has no effect on this activity.
     */
    private class PlayerNotificationListener : PlayerNotificationManager.NotificationListener {
        override fun onNotificationPosted(
            notificationId: Int,
            notification: Notification,
            ongoing: Boolean
        ) {
        }

        override fun onNotificationCancelled(notificationId: Int, dismissedByUser: Boolean) {
        }
    }

    /**
     * Attached to the player in VideoPlayer and detached in onClose. Besides logging, it writes
     * progress through the view model and keeps the notification in step with the playback state.
     */
    private val playerListener: Player.Listener = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            super.onPlaybackStateChanged(playbackState)
            // Every state change, including IDLE and ENDED, writes currentPosition and
            // contentDuration through the view model. setupPlaylist later seeks to
            // torrentStreamData.currentPlaybackDuration when it prepares a player.
            Log.d(TAG, "onPlaybackStateChanged: $playbackState")
            // Update DB
            exoPlayer?.let { player ->
                playbackViewModel.updateTorrentStreamDataDB(
                    currentPlaybackDuration = player.currentPosition,
                    totalPlaybackDuration = player.contentDuration
                )
            }

            // BUFFERING and READY keep the notification posted; IDLE and ENDED hide it.
            if (playbackState == Player.STATE_BUFFERING || playbackState == Player.STATE_READY) {
                exoPlayer?.let {
                    notificationManager.showNotificationForPlayer(it)
                }
            } else {
                notificationManager.hideNotification()
            }
        }

        override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
            Log.d(TAG, "onMediaItemTransition: ${mediaItem?.mediaMetadata?.title}")
            super.onMediaItemTransition(mediaItem, reason)
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            Log.d(TAG, "onIsPlayingChanged: $isPlaying")
            super.onIsPlayingChanged(isPlaying)
        }

        // Errors are only logged here. Load-error handling for the video source comes from the
        // CustomErrorHandlingPolicy set in setupPlaylist.
        override fun onPlayerError(error: PlaybackException) {
            super.onPlayerError(error)
            Log.e(TAG, "Error: ${error.message}")
        }
    }

    /**
     * Public Compose state shared by the back-press callback, the overlay's back icon and the
     * dialog in onCreate; true shows the exit confirmation.
     */
    var showExitDialog by mutableStateOf(false)
    /**
     * Registered in onStart and unregistered in onStop, so a shut-down broadcast reaches it only
     * while the activity is started.
     */
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // finishAffinity finishes this activity and the activities below it in the task that
            // share its affinity.
            if (intent?.action == Constants.APP_SHUT_DOWN_INTENT_ACTION) {
                Log.d(TAG, "onReceive: Received app shut down broadcast message. Shutting down...")
                finishAffinity()
            }
        }
    }

    /**
     * Called from VideoPlayer's keyed LaunchedEffect. Passing true for audio focus lets the player
     * react to focus changes from other apps. REPEAT_MODE_ALL loops the single item. The playlist
     * is then rebuilt and prepared.
     */
    private fun preparePlayer(playWhenReady: Boolean, embeddedSubtitles: List<SubtitleConfiguration>, videoUrl: String) {
        val audioAttributes = AudioAttributes.Builder()
            .setUsage(C.USAGE_MEDIA)
            .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
            .build()

        exoPlayer?.setAudioAttributes(audioAttributes, true)
        exoPlayer?.repeatMode = Player.REPEAT_MODE_ALL

        setupPlaylist(playWhenReady, embeddedSubtitles, videoUrl)
    }

    /**
     * Rebuilds the whole source on each call: one progressive source for the HTTP stream and one
     * single-sample source per subtitle configuration, merged so all tracks share one timeline.
     * Example: two subtitles give a MergingMediaSource of three sources. After prepare it seeks to
     * the stored position, so a rebuild after adding a subtitle resumes there instead of at zero.
     */
    @androidx.annotation.OptIn(UnstableApi::class)
    private fun setupPlaylist(playWhenReady: Boolean, embeddedSubtitles: List<SubtitleConfiguration>, videoUrl: String) {
        val videoMediaMetadata = MediaMetadata.Builder()
            .setTitle(playbackViewModel.getFileNameFromStreamUrl())
            .build()
        val videoMediaItem =
            MediaItem.Builder().setUri(videoUrl).setMediaMetadata(videoMediaMetadata).build()

        // The connect timeout is Int.MAX_VALUE ms, 2,147,483,647 ms or about 24.8 days. A slow
        // connection to the stream URL is therefore not cut off by the connect timeout.
        val dataSourceFactory = DefaultHttpDataSource.Factory().apply {
            setConnectTimeoutMs(Int.MAX_VALUE)
        }

        val mediaSourceList =
            mutableListOf<MediaSource>(
                ProgressiveMediaSource.Factory(dataSourceFactory)
                    .setLoadErrorHandlingPolicy(CustomErrorHandlingPolicy())
                    .createMediaSource(videoMediaItem)
            )

        // Each configuration becomes its own single-sample source read through DefaultDataSource,
        // which handles local file and content URIs as well as HTTP.
        for (subtitleConfiguration in embeddedSubtitles) {
            mediaSourceList.add(
                SingleSampleMediaSource.Factory(DefaultDataSource.Factory(this))
                    .createMediaSource(
                        subtitleConfiguration, C.TIME_UNSET
                    )
            )
        }

        // Show media controls
        onStart(this)
        // The session already exists at this point. Preparing moves the player out of IDLE, and
        // the listener then uses notificationManager, which the preceding onStart call assigns.
        exoPlayer?.setMediaSource(
            MergingMediaSource(*mediaSourceList.toTypedArray())
        )
        exoPlayer?.prepare()
        // Seeks only when the view model holds stream data; otherwise playback starts at the
        // beginning. A seek issued right after prepare is applied once the source has loaded.
        playbackViewModel.torrentStreamData?.let {
            exoPlayer?.seekTo(it.currentPlaybackDuration)
        }
        exoPlayer?.playWhenReady = playWhenReady
    }

    /**
     * One-argument overload, distinct from the lifecycle onStart. It builds the media session and
     * notification once per isStarted cycle. onClose clears the flag, so the next prepare builds
     * them again for a new player.
     */
    private fun onStart(context: Context) {
        if (isStarted) {
            return
        }
        isStarted = true

        val pm = context.packageManager
        val intent: Intent? = pm?.getLaunchIntentForPackage(context.packageName)
        // Stays null when the package has no launch intent. FLAG_IMMUTABLE stops the holder of the
        // PendingIntent from altering the wrapped intent.
        var pendingIntent: PendingIntent? = null
        if (pm != null && intent != null) {
            pendingIntent =
                PendingIntent.getActivity(context, SESSION_INTENT_REQUEST_CODE, intent, PendingIntent.FLAG_IMMUTABLE)
        }

        // A random UUID gives each session its own id, so a session rebuilt for a new player does
        // not share an id with the one released in onClose.
        mediaSession = exoPlayer?.let {
            MediaSession.Builder(context, it).setSessionActivity(pendingIntent!!)
                .setId(UUID.randomUUID().toString()).build()
        }!!
        notificationManager = exoPlayer?.let {
            MediaNotificationManager(
                context, mediaSession.token, it, PlayerNotificationListener()
            )
        }!!

        exoPlayer?.let {
            notificationManager.showNotificationForPlayer(it)
        }
    }

    /**
     * Runs when VideoPlayer leaves composition. The session and notification are released first,
     * while the player still exists, and the player after them.
     */
    internal fun onPlayerDestroy() {
        onClose()
        exoPlayer?.release()
    }

    /**
     * Returns early when onStart has not run, so the lateinit session and notification are never
     * read before they are assigned. Removing the listener keeps state changes of the player being
     * released from reaching the hidden notification.
     */
    private fun onClose() {
        if (!isStarted) {
            return
        }
        isStarted = false
        mediaSession.release()
        notificationManager.hideNotification()
        exoPlayer?.removeListener(playerListener)
    }

    override fun onPause() {
        super.onPause()
        Log.d(TAG, "onPause: ")
        // Entering picture-in-picture pauses the activity too, and the small window plays on.
        if (!isInPictureInPictureMode) {
            exoPlayer?.playWhenReady = false
        }
    }

    /**
     * Sets play-when-ready on every resume, including the first after onCreate and the return from
     * picture-in-picture, even if the user had paused before leaving.
     */
    override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume: ")
        exoPlayer?.playWhenReady = true
    }

    /**
     * Releases whichever player exoPlayer points to at this moment.
     */
    override fun onDestroy() {
        super.onDestroy()
        exoPlayer?.release()
        // The shared cast context outlives this activity, so it must not call back into it.
        if (::castContext.isInitialized) {
            castContext.removeCastStateListener(this)
        }
        finish()
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        // Picture-in-picture starts only once a video URL exists. Leaving during the stream start
        // sends the activity to the background as usual.
        if (playbackViewModel.videoUrl.value.isNotEmpty()) {
            enterPipMode()
        }
    }

    private fun enterPipMode() {
        // A fixed 16:9 window, whatever the real aspect ratio of the video is.
        val aspectRatio = Rational(16, 9)
        enterPictureInPictureMode(PictureInPictureParams.Builder().setAspectRatio(aspectRatio).build())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An enabled callback that replaces the default finish-on-back with the exit dialog. The
        // dialog's Exit button then becomes the back path that finishes.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(
            true
        ) {
            override fun handleOnBackPressed() {
                showExitDialog = true
            }
        })
        enableEdgeToEdge()
        // Runs before setContent, so magnetLink and the other intent fields already hold their
        // values at the first composition.
        handleIntent(intent)
        setContent {
            SandTheme {
                val videoUrl by playbackViewModel.videoUrl.collectAsState()
                // Once the view model's URL is non-empty, the player replaces the stream-start
                // view. With an empty URL and no magnet link, only the exit dialog can appear.
                if (videoUrl.isNotEmpty()) {
                    VideoPlayer(videoUrl)
                } else {
                    // The stream start runs until the video URL is set; any other way out of it
                    // closes the activity.
                    magnetLink?.let {
                        StreamInitView(it, streamFileIndex, playbackViewModel, this@PlaybackActivity, keepFilesAfterStream) {
                            if (playbackViewModel.videoUrl.value.isEmpty()) finish()
                        }
                    }
                }

                if (showExitDialog) {
                    // Exit calls finish, which tears down the composition, so VideoPlayer's
                    // dispose handler releases the session, notification and player.
                    AlertDialog(
                        onDismissRequest = { showExitDialog = false },
                        title = { Text(text = "Exit player?") },
                        confirmButton = {
                            TextButton(onClick = { finish() }) {
                                Text(text = "Exit")
                            }
                        },
                        dismissButton = {
                            TextButton(onClick = { showExitDialog = false }) {
                                Text(text = "Cancel")
                            }
                        }
                    )
                }
            }
        }
        // Initialize Unity Ads and the Google Cast context off the main thread
        CoroutineScope(Dispatchers.IO).launch {
            Log.d(TAG, "onCreate: init Unity Ads, test_mode: $testMode")
            // The activity is the initialization listener, so onInitializationComplete or
            // onInitializationFailed is called back on it.
            UnityAds.initialize(
                this@PlaybackActivity, unityGameId, testMode, this@PlaybackActivity
            )
            try {
                // Any exception here leaves castContext unassigned, which is why onDestroy checks
                // isInitialized. onCastStateChanged runs only after the listener has been added,
                // so it always finds castContext set.
                castContext = CastContext.getSharedInstance(application, MoreExecutors.directExecutor()).result
                castContext.addCastStateListener(this@PlaybackActivity)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            withContext(Dispatchers.Main){
            }
        }
    }

    /**
     * The system bars come back briefly on an edge swipe and hide again. VideoPlayer calls this on
     * each of its compositions.
     */
    private fun hideSystemUI() {
        val windowInsetsController = WindowInsetsControllerCompat(window, window.decorView)
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
        windowInsetsController.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }


    /**
     * Picks the magnet source from the intent's shape. An ACTION_VIEW intent supplies its whole
     * data URI string; otherwise a "magnetLink" extra is used together with an optional
     * "streamFileIndex". keepFilesAfterStream is read from every intent and is -1 when absent.
     * Example: a VIEW intent with data magnet:?xt=... sets magnetLink to that string and leaves
     * streamFileIndex untouched.
     */
    internal fun handleIntent(intent: Intent) {
        if (intent.action == Intent.ACTION_VIEW) {
            // Extracting the magnet link from the URI
            val data: Uri? = intent.data
            if (data != null) {
                magnetLink = data.toString()
                Log.d(TAG, "Received magnet link from action intent: $magnetLink")
            }
        } else if (intent.hasExtra("magnetLink")) {
            // Handling the magnet links when passed navigation arguments from the previous screen/activity
            magnetLink = intent.getStringExtra("magnetLink")
            streamFileIndex = intent.getIntExtra("streamFileIndex", -1)
            // getStringExtra can still give null here. In that case the stream-start view is not
            // shown.
            if(magnetLink != null){
                Log.d(TAG, "Received magnet link from intent string extra: $magnetLink")
            }
        } else {
            Log.d("MagnetLink", "No magnet link found in the intent")
        }

        keepFilesAfterStream = intent.getIntExtra("keepFilesAfterStream", -1)
    }

    /**
     * Builds a player with LegacyTextRenderersFactory and with subtitle parsing during extraction
     * turned off, so text tracks are decoded at render time. The also block makes it the
     * activity's current exoPlayer and sets it to play as soon as it is ready.
     */
    private fun buildExoPlayer(context: Context): ExoPlayer{
        return ExoPlayer
            .Builder(context)
            .setRenderersFactory(
                LegacyTextRenderersFactory(context)
            )
            .setMediaSourceFactory(
                DefaultMediaSourceFactory(context).experimentalParseSubtitlesDuringExtraction(
                    false
                )
            ).build()
            .also {
                Log.d(TAG, "VideoPlayer: Init/Complete")
                it.playWhenReady = true
                exoPlayer = it
            }
    }

    /**
     * Returns picture-in-picture state as Compose state. It starts from the activity's current
     * mode and follows later changes through a listener that is removed when the caller leaves
     * composition.
     */
    @Composable
    fun rememberIsInPipMode(): Boolean {
        var pipMode by remember { mutableStateOf(isInPictureInPictureMode) }
        // Keyed on the activity, so the listener is added once per entry into composition, not on
        // each recomposition.
        DisposableEffect(this) {
            // Track picture-in-picture changes while composed
            val observer = Consumer<PictureInPictureModeChangedInfo> { info ->
                pipMode = info.isInPictureInPictureMode
            }
            addOnPictureInPictureModeChangedListener(observer)
            onDispose {
                removeOnPictureInPictureModeChangedListener(observer)
            }
        }
        return pipMode
    }

    // Function to request landscape orientation
    private fun setScreenOrientationLandscape() {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }

    /**
     * Draws the player and its overlay. The player is built once per entry into composition and
     * prepared by a keyed LaunchedEffect, and disposal releases the session, notification and
     * player. inCastMode switches between the PlayerView and a black placeholder: entering cast
     * mode releases the local player, and leaving it builds a fresh one. The overlay flags are
     * saveable and survive recreation, while the player is rebuilt.
     */
    @androidx.annotation.OptIn(UnstableApi::class)
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun VideoPlayer(videoUrl: String) {
        // Both calls run on every composition of this function, not only once.
        hideSystemUI()
        setScreenOrientationLandscape()
        val context = LocalContext.current
        val fileName = playbackViewModel.getFileNameFromStreamUrl()
        // Kept across recreation; the starting values come from the Default holders passed as
        // init.
        var controllerVisible by rememberSaveable(init = ControllerVisibleDefault)
        var showSlideInSheet by rememberSaveable(init = ShowSlideInSheetDefault)
        var showSubscriptionScreen by rememberSaveable(init = ShowSubscriptionScreenDefault)
        var premiumSubscriptionActive by rememberSaveable(init = PremiumSubscriptionActiveDefault)
        var videoResizeMode by rememberSaveable(init = VideoResizeModeDefault)

        // A new list from the view model re-keys the prepare effect below.
        val embeddedSubtitles by playbackViewModel.subtitleConfigurations.collectAsState()
        // initialize and listen
        val exoPlayerState = remember { mutableStateOf(buildExoPlayer(context)) }
        // Flipped by onCastStateChanged from the cast framework.
        val castMode by inCastMode.collectAsState()
        val isInPipMode = rememberIsInPipMode()

        // Runs on each recomposition against whichever player the state holds. onClose removes it
        // before that player is released.
        exoPlayerState.value.addListener(playerListener)

        val coroutineScope = rememberCoroutineScope()

        // Shows an interstitial ad unless a premium subscription is active
        LaunchedEffect(Unit) {
            // A failed check counts as no subscription, as in the subscription screen.
            premiumSubscriptionActive = runCatching {
                // Keyed on Unit, so the subscription check and the ad request run once per entry
                // into composition, not on each recomposition.
                PlayBillingRepository.isSubscriptionActiveCache("sand_premium")
            }.getOrDefault(false)
            if (!premiumSubscriptionActive) {
                // displayAd only starts an asynchronous load and returns. The ad is shown later
                // from the load callback.
                coroutineScope.launch {
                    displayAd()
                }
            }
        }

        // Re-runs when the subtitle list or the player instance changes. Each run rebuilds the
        // full source, seeks to the stored position and sets play-when-ready to true. videoUrl is
        // not a key, so a new URL alone does not prepare the player again.
        LaunchedEffect(embeddedSubtitles, exoPlayerState.value) {
            Log.d(TAG, "VideoPlayer: OnLaunch")
            preparePlayer(true, embeddedSubtitles, videoUrl)
        }

        // Fires when this function leaves composition, for example when finish tears down the
        // activity's content.
        DisposableEffect(Unit) {
            onDispose {
                this@PlaybackActivity.onPlayerDestroy()
            }
        }

        if (!castMode) {
            // A released ExoPlayer cannot be reused, so when cast mode ends a fresh player is
            // built here; the new instance changes the LaunchedEffect key above, which prepares it
            // again and seeks to the stored position.
            if (exoPlayerState.value.isReleased){
                // Passes the activity as context instead of LocalContext. The new instance also
                // becomes exoPlayer through buildExoPlayer.
                exoPlayerState.value = buildExoPlayer(this)
            }
            // The factory runs once. The update block points the view at the current player and
            // resize mode on each recomposition, which is how a player rebuilt after casting
            // reaches the existing view.
            AndroidView(
                modifier = Modifier.fillMaxSize(),
                factory = {
                    PlayerView(context).apply {
                        player = exoPlayerState.value
                        layoutParams = FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        useController = true
                        if(isInPipMode){
                            controllerShowTimeoutMs = 600
                            showController()
                        }
                        hideController()
                        // With auto-show off and hide-on-touch on, the built-in controller appears
                        // only on a tap, not on buffering or pause, and another tap hides it.
                        this.controllerAutoShow = false
                        this.controllerHideOnTouch = true
                        // The visibility listener set next writes the controller's visibility into
                        // controllerVisible, which drives the overlay; the Lock button also writes
                        // that state.
                        resizeMode = videoResizeMode
                        // Keep the overlay in sync with the player controller
                        setControllerVisibilityListener(PlayerView.ControllerVisibilityListener { visibility ->
                            controllerVisible = visibility
                        })
                    }
                },
                update = {
                    it.player = exoPlayerState.value
                    it.resizeMode = videoResizeMode
                }
            )
        } else {
            // The order matters. Pausing stops local output first, onClose then releases the
            // session and notification while the player is still valid, and only after that is the
            // player released.
            exoPlayerState.value.playWhenReady = false
            // The session and notification go with the released player; the next local player
            // builds its own.
            onClose()
            exoPlayerState.value.release()
            // Cast mode: the local player is released while the video plays on the cast device
            Row(
                modifier = Modifier
                    .background(Color.Black)
                    .fillMaxSize(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Card {
                }
            }
        }

        // Only visible while the player controller is visible
        AnimatedVisibility(
            visible = (controllerVisible == View.VISIBLE && !isInPipMode),
            enter = slideInVertically(
                animationSpec = tween(300), initialOffsetY = { it }), // Slide in from bottom
            exit = slideOutVertically(
                animationSpec = tween(300), targetOffsetY = { it })  // Slide out to bottom
        ) {
            // The overlay drawn over the video: a back button, the file name, then a row of action
            // buttons and speed chips.
            Column(modifier = Modifier) {
                Row(
                    modifier = Modifier,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // Opens the same exit confirmation as a system back press.
                    IconButton(
                        onClick = {
                            showExitDialog = true
                        },
                        modifier = Modifier.padding(8.dp)
                    ) {
                        Icon(
                            painter = painterResource(id = R.drawable.baseline_arrow_back_ios_24),
                            contentDescription = "Back",
                            tint = Color.White
                        )
                    }
                }

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 16.dp, end = 8.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // fileName is read from the view model on each composition of VideoPlayer.
                    Text(
                        text = fileName,
                        color = Color.White,
                        style = MaterialTheme.typography.headlineSmall
                    )
                }
                // reverseLayout combined with End arrangement puts the first item at the right
                // edge and later items to its left, so Lock sits rightmost and the speed chips
                // extend leftward.
                LazyRow(
                    modifier = Modifier.fillMaxWidth(),
                    contentPadding = PaddingValues(start = 16.dp, end = 16.dp),
                    reverseLayout = true,
                    horizontalArrangement = Arrangement.End,
                ) {
                    // Toggle Button
                    item {
                        // Reachable only while controllerVisible is VISIBLE, because the overlay
                        // is hidden otherwise. A tap sets GONE, which hides the overlay without
                        // telling the PlayerView controller, until the controller's next
                        // visibility change writes the state again.
                        IconButton(onClick = {
                            controllerVisible = if (controllerVisible == View.GONE) {
                                View.VISIBLE
                            } else {
                                View.GONE
                            }
                        }) {
                            Icon(
                                imageVector = Icons.Default.Lock, contentDescription = "Lock",
                                tint = Color.White
                            )
                        }
                    }

                    // Toggle Button
                    item {
                        // Steps through changeResizeMode; the AndroidView update block then
                        // applies the new value to the PlayerView.
                        IconButton(onClick = {
                            videoResizeMode = changeResizeMode(videoResizeMode)
                        }) {
                            Icon(
                                painter = painterResource(id = R.drawable.resize_mode),
                                contentDescription = "Resize Mode",
                                tint = Color.White
                            )
                        }
                    }

                    // Toggle Button
                    item {
                        // Opens Media3's audio track picker for the current player. The choice is
                        // applied to that player's track selection.
                        IconButton(onClick = {
                            TrackSelectionDialogBuilder(
                                context, "Audio Track", exoPlayerState.value, C.TRACK_TYPE_AUDIO
                            ).build().show()
                        }) {
                            Icon(
                                painter = painterResource(id = R.drawable.audio_track),
                                contentDescription = "Audio Track",
                                tint = Color.White
                            )
                        }
                    }

                    // MediaRouteButton
                    item {
                        // Cast route picker. Connecting to a device triggers onCastStateChanged,
                        // which moves playback to the receiver.
                        AndroidView(factory = { context ->
                            MediaRouteButton(context)
                        })
                    }

                    // Play / pause toggle
                    item {
                        // Read from the player each time the overlay shows, and kept on a tap
                        var playWhenReady by remember { mutableStateOf(exoPlayerState.value.playWhenReady) }
                        // Toggles the player, then reads it back so the icon shows the value the
                        // player actually holds.
                        IconButton(onClick = {
                            exoPlayerState.value.playWhenReady = !exoPlayerState.value.playWhenReady
                            playWhenReady = exoPlayerState.value.playWhenReady
                        }) {
                            Icon(
                                painter = painterResource(
                                    id = if (playWhenReady) {
                                        R.drawable.pause
                                    } else {
                                        R.drawable.play_arrow
                                    }
                                ), contentDescription = null, tint = Color.White
                            )
                        }
                    }

                    // Toggle Button
                    item {
                        // Mute toggle: a volume of exactly 0 goes to 1, and any other level, such
                        // as 0.5, goes to 0.
                        IconButton(onClick = {
                            exoPlayerState.value.volume = (
                                    if(exoPlayerState.value.volume == 0f){
                                        1f
                                    } else {
                                        0f
                                    })
                        }) {
                            Icon(
                                painter = painterResource(id = R.drawable.volume),
                                contentDescription = "Volume",
                                tint = Color.White
                            )
                        }
                    }

                    // Toggle the visibility of the subtitle input screen
                    item {
                        // Opens the subtitle sheet, which pauses playback for as long as it is
                        // shown.
                        IconButton(onClick = { showSlideInSheet = true }) {
                            Icon(
                                painter = painterResource(id = R.drawable.subtitle),
                                contentDescription = stringResource(id = R.string.subtitles),
                                tint = Color.White
                            )
                        }
                    }

                    item {
                        Card (
                            modifier = Modifier.padding(horizontal = 8.dp),
                            onClick = {

                            },
                            colors = CardDefaults.cardColors(Color(0x48000000))
                        ){
                            Text(modifier = Modifier.padding(horizontal = 4.dp),
                                text = "Sleep", color = Color.White
                            )
                        }
                    }

                    // Each chip sets an absolute rate, not a relative step, so tapping the same
                    // chip again changes nothing; the 1x chip restores normal speed.
                    item {
                        Card (
                            modifier = Modifier.padding(horizontal = 8.dp),
                            onClick = {
                                exoPlayerState.value.setPlaybackSpeed(0.75f)
                            },
                            colors = CardDefaults.cardColors(Color(0x48000000))
                        ){
                            Text(modifier = Modifier.padding(horizontal = 8.dp),
                                text = "0.75x", color = Color.White
                            )
                        }
                    }

                    item {
                        Card (
                            modifier = Modifier.padding(horizontal = 8.dp),
                            onClick = {
                                exoPlayerState.value.setPlaybackSpeed(0.8f)
                            },
                            colors = CardDefaults.cardColors(Color(0x48000000))
                        ){
                            Text(modifier = Modifier.padding(horizontal = 8.dp),
                                text = "0.80x", color = Color.White
                            )
                        }
                    }

                    item {
                        Card (
                            modifier = Modifier.padding(horizontal = 8.dp),
                            onClick = {
                                exoPlayerState.value.setPlaybackSpeed(0.9f)
                            },
                            colors = CardDefaults.cardColors(Color(0x48000000))
                        ){
                            Text(modifier = Modifier.padding(horizontal = 8.dp),
                                text = "0.90x", color = Color.White
                            )
                        }
                    }

                    item {
                        Card (
                            modifier = Modifier.padding(horizontal = 8.dp),
                            onClick = {
                                exoPlayerState.value.setPlaybackSpeed(1f)
                            },
                            colors = CardDefaults.cardColors(Color(0x48000000))
                        ){
                            Text(modifier = Modifier.padding(horizontal = 8.dp),
                                text = "1x ", color = Color.White
                            )
                        }
                    }

                    item {
                        Card (
                            modifier = Modifier.padding(horizontal = 8.dp),
                            onClick = {
                                exoPlayerState.value.setPlaybackSpeed(1.2f)
                            },
                            colors = CardDefaults.cardColors(Color(0x48000000))
                        ){
                            Text(modifier = Modifier.padding(horizontal = 8.dp),
                                text = "1.2x", color = Color.White
                            )
                        }
                    }

                    item {
                        Card (
                            modifier = Modifier.padding(horizontal = 8.dp),
                            onClick = {
                                exoPlayerState.value.setPlaybackSpeed(1.25f)
                            },
                            colors = CardDefaults.cardColors(Color(0x48000000))
                        ){
                            Text(modifier = Modifier.padding(horizontal = 8.dp),
                                text = "1.25x", color = Color.White
                            )
                        }
                    }

                    item {
                        Card (
                            modifier = Modifier.padding(horizontal = 8.dp),
                            onClick = {
                                exoPlayerState.value.setPlaybackSpeed(1.3f)
                            },
                            colors = CardDefaults.cardColors(Color(0x48000000))
                        ){
                            Text(modifier = Modifier.padding(horizontal = 8.dp),
                                text = "1.3x ", color = Color.White
                            )
                        }
                    }

                    item {
                        Card (
                            modifier = Modifier.padding(horizontal = 8.dp),
                            onClick = {
                                exoPlayerState.value.setPlaybackSpeed(1.5f)
                            },
                            colors = CardDefaults.cardColors(Color(0x48000000))
                        ){
                            Text(modifier = Modifier.padding(horizontal = 8.dp),
                                text = "1.5x ", color = Color.White
                            )
                        }
                    }

                    item {
                        Card (
                            modifier = Modifier.padding(horizontal = 8.dp),
                            onClick = {
                                exoPlayerState.value.setPlaybackSpeed(1.8f)
                            },
                            colors = CardDefaults.cardColors(Color(0x48000000))
                        ){
                            Text(modifier = Modifier.padding(horizontal = 8.dp),
                                text = "1.8x ", color = Color.White
                            )
                        }
                    }

                    item {
                        Card (
                            modifier = Modifier.padding(horizontal = 8.dp),
                            onClick = {
                                exoPlayerState.value.setPlaybackSpeed(2f)
                            },
                            colors = CardDefaults.cardColors(Color(0x48000000))
                        ){
                            Text(modifier = Modifier.padding(horizontal = 8.dp),
                                text = "2.0x", color = Color.White
                            )
                        }
                    }
                }
            }
        }

        // Pauses on every composition while the dialog is up. Dismissing closes it and resumes.
        if (showSubscriptionScreen) {
            exoPlayerState.value.playWhenReady = false
            BasicAlertDialog(
                onDismissRequest = {
                    showSubscriptionScreen = false
                    exoPlayerState.value.playWhenReady = true
                },
                properties = DialogProperties(
                    usePlatformDefaultWidth = false
                )
            ) {
            }
        }

        // The sheet's callback closes it and resumes. If the sheet changed subtitleConfigurations,
        // the prepare effect above runs again at the stored position.
        if (showSlideInSheet) {
            exoPlayerState.value.playWhenReady = false
            AddSubtitleView(fileName, playbackViewModel) {
                showSlideInSheet = false
                exoPlayerState.value.playWhenReady = true
            }
        }
    }

    /**
     * Only logs; nothing here waits on this callback before requesting an ad.
     */
    override fun onInitializationComplete() {
        Log.d(TAG, "onInitializationComplete: Unity Ads")
    }

    /**
     * Logs the error code and message; no retry follows.
     */
    override fun onInitializationFailed(error: UnityAds.UnityAdsInitializationError?, message: String?) {
        Log.d(TAG, "onInitializationFailed: Unity Ads")
        Log.d(TAG, "onInitializationFailed: $error")
        Log.d(TAG, "onInitializationFailed: $message")
    }

    /**
     * Shows an ad only when at least adCooldownPeriod has passed since the last one, then records
     * the time. Example: last ad at 1,000,000 ms and now 2,700,000 gives a gap of 1,700,000, under
     * 1,800,000, so only the cooldown is logged. At 2,800,000 the gap equals the period and an ad
     * loads.
     */
    private fun maybeDisplayAd(){
        val currentTime = System.currentTimeMillis()
        if ((currentTime - lastAdDisplayTime) >= adCooldownPeriod) {
            // It's been more than 30 minutes since the last ad, display it!
            displayAd()
            lastAdDisplayTime = currentTime
        } else {
            Log.d(TAG, "maybeDisplayAd: CoolDown...")
        }
    }

    /**
     * Each call loads the placement anew and shows it from the load callback, with an
     * AdShowListener built for this activity. A failed load is dropped without any action.
     */
    private fun displayAd() {
        // Load the ad on each attempt.
        UnityAds.load(adUnitId, object : IUnityAdsLoadListener {
            override fun onUnityAdsAdLoaded(placementId: String?) {
                // Ad is ready, show it now
                UnityAds.show(this@PlaybackActivity, placementId, AdShowListener(this@PlaybackActivity))
            }

            override fun onUnityAdsFailedToLoad(placementId: String?, error: UnityAds.UnityAdsLoadError?, message: String?) {

            }
        })
    }

    /**
     * Copies exoPlayer into a local, so the null check holds for the whole handover block.
     */
    override fun onCastStateChanged(castState: Int) {
        // 1 == no devices available, 4 == connected to a cast device
        val exoPlayer = this.exoPlayer
        // Hands over only on CONNECTED with a local player. The receiver loads the same URL as a
        // buffered movie at the local position and starts playing; for example, a local position
        // of 125,000 ms starts the receiver at 125 s.
        if (castState == CastState.CONNECTED && exoPlayer != null) {
            val currentTime = exoPlayer.currentPosition
            val remoteMediaClient: RemoteMediaClient? = castContext.sessionManager.currentCastSession?.remoteMediaClient

            // Continue casting on remote device
            val metadata = CastMediaMetadata(CastMediaMetadata.MEDIA_TYPE_MOVIE)
            // The stream URL also serves as the title the receiver shows.
            metadata.putString(CastMediaMetadata.KEY_TITLE, playbackViewModel.videoUrl.value)

            val mediaInfo = MediaInfo.Builder(playbackViewModel.videoUrl.value)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setMetadata(metadata)
                .build()
            val builder = MediaLoadRequestData.Builder()
                .setMediaInfo(mediaInfo)
                .setCurrentTime(currentTime)
                .setAutoplay(true)

            Log.d(TAG, "onCastStateChanged: currentTime: $currentTime")
            Log.d(TAG, "onCastStateChanged: videoUrl: ${playbackViewModel.videoUrl.value}")

            // Load media
            remoteMediaClient?.load(builder.build())
        }
        // Any state other than CONNECTED, including CONNECTING, clears cast mode, and VideoPlayer
        // then builds a new local player.
        inCastMode.value = castState == CastState.CONNECTED
    }

    override fun onStart() {
        super.onStart()

        // Register the BroadcastReceiver
        val filter = IntentFilter(Constants.APP_SHUT_DOWN_INTENT_ACTION)
        // Registers with the app-local broadcast manager, so only broadcasts sent through it
        // inside this process reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filter)
    }

    override fun onStop() {
        super.onStop()
        // Paired with onStart, so the receiver stays unregistered while the activity is stopped.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver)
    }

    /**
     * Cycles FIT → ZOOM → FILL → FIT. Any other mode, such as
     * FIXED_WIDTH, falls back to FIT.
     */
    internal fun changeResizeMode(videoResizeMode: Int): Int {
        return when (videoResizeMode) {
            AspectRatioFrameLayout.RESIZE_MODE_FIT -> AspectRatioFrameLayout.RESIZE_MODE_ZOOM
            AspectRatioFrameLayout.RESIZE_MODE_FILL -> AspectRatioFrameLayout.RESIZE_MODE_FIT
            AspectRatioFrameLayout.RESIZE_MODE_ZOOM -> AspectRatioFrameLayout.RESIZE_MODE_FILL
            else -> AspectRatioFrameLayout.RESIZE_MODE_FIT
        }
    }
}
