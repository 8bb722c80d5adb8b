// A stand-in for Unity Ads' initialization listener (com.unity3d.ads, not served); see UnityAds.kt.
package com.unity3d.ads

interface IUnityAdsInitializationListener {
    fun onInitializationComplete()
    fun onInitializationFailed(error: UnityAds.UnityAdsInitializationError?, message: String?)
}
