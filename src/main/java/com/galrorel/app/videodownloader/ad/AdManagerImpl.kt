/*
 * Holds the ad-state manager, the six named ad providers and the in-house ad passed in by the
 * caller, along with two mutable flags that record whether the ad SDK has started or finished
 * initializing. No behaviour is defined here beyond storing these values.
 */
package com.galrorel.app.videodownloader.ad

import android.content.Context
import com.galrorel.app.videodownloader.ad.unit.BannerAdProvider
import com.galrorel.app.videodownloader.ad.unit.InHouseAd
import com.galrorel.app.videodownloader.ad.unit.InterstitialAdProvider
import com.galrorel.app.videodownloader.ad.unit.NativeAdProvider
import com.galrorel.app.videodownloader.ad.unit.OpenAppAdProvider

/**
 * Every dependency is a public constructor property, so callers reach each provider directly
 * through this object.
 */
class AdManagerImpl(
    val appContext: Context?,
    val adStateManager: AdStateManager,
    val searchAd: NativeAdProvider,
    val exitAd: NativeAdProvider,
    val afterSplashAd: InterstitialAdProvider,
    val userSessionAd: InterstitialAdProvider,
    val returnAppAd: OpenAppAdProvider,
    val bannerAdProvider: BannerAdProvider,
    val inHouseAd: InHouseAd
) : AdManager {

    var isSdkInit = false
    var isSdkInitializing = false
}
