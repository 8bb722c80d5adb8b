// A stand-in for Unity Ads' load listener (com.unity3d.ads, not served); see UnityAds.kt.
package com.unity3d.ads

interface IUnityAdsLoadListener {
    fun onUnityAdsAdLoaded(placementId: String?)
    fun onUnityAdsFailedToLoad(placementId: String?, error: UnityAds.UnityAdsLoadError?, message: String?)
}
