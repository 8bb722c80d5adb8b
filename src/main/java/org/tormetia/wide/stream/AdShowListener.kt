/*
 * Pauses the activity's ExoPlayer while a Unity ad is showing and resumes it when the ad finishes.
 * Failure and click callbacks only log. The safe calls mean nothing happens when exoPlayer is
 * null.
 */
package org.tormetia.wide.stream

import android.util.Log
import com.unity3d.ads.IUnityAdsShowListener
import com.unity3d.ads.UnityAds

class AdShowListener(private val activity: PlaybackActivity) : IUnityAdsShowListener {
    override fun onUnityAdsShowFailure(
        placementId: String?,
        error: UnityAds.UnityAdsShowError?,
        message: String?,
    ) {
        Log.d(PlaybackActivity.TAG, "onUnityAdsShowFailure: ")
    }

    override fun onUnityAdsShowStart(placementId: String?) {
        Log.d(PlaybackActivity.TAG, "onUnityAdsShowStart: ")
        activity.exoPlayer?.playWhenReady = false
    }

    override fun onUnityAdsShowClick(placementId: String?) {
        Log.d(PlaybackActivity.TAG, "onUnityAdsShowClick: ")
    }

    override fun onUnityAdsShowComplete(
        placementId: String?,
        state: UnityAds.UnityAdsShowCompletionState?,
    ) {
        Log.d(PlaybackActivity.TAG, "onUnityAdsShowComplete: ")
        // The completion state is ignored, so playback resumes whether the ad was skipped or
        // watched through.
        activity.exoPlayer?.playWhenReady = true
    }
}
