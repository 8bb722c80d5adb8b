// A stand-in for the Unity Ads SDK (com.unity3d.ads), which no registry serves and whose ad service
// is not rebuilt: only the members the app calls. Initialization completes, every load reports an
// ad, and a shown ad starts at once and completes AD_LENGTH_MS later on the main thread.
package com.unity3d.ads

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

object UnityAds {

    const val AD_LENGTH_MS = 5000L

    enum class UnityAdsInitializationError

    enum class UnityAdsLoadError

    enum class UnityAdsShowError

    enum class UnityAdsShowCompletionState { COMPLETED }

    fun initialize(
        context: Context?,
        gameId: String?,
        testMode: Boolean,
        initializationListener: IUnityAdsInitializationListener?,
    ) {
        initializationListener?.onInitializationComplete()
    }

    fun load(placementId: String?, loadListener: IUnityAdsLoadListener?) {
        loadListener?.onUnityAdsAdLoaded(placementId)
    }

    fun show(activity: Activity?, placementId: String?, showListener: IUnityAdsShowListener?) {
        showListener?.onUnityAdsShowStart(placementId)
        Handler(Looper.getMainLooper()).postDelayed({
            showListener?.onUnityAdsShowComplete(placementId, UnityAdsShowCompletionState.COMPLETED)
        }, AD_LENGTH_MS)
    }
}
