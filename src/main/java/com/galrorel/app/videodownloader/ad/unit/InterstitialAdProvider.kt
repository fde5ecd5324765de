/*
 * Loads and shows one AppLovin MAX interstitial and publishes each step as an AdState through
 * mutableState. load checks the network, any load already in progress and SDK initialization. It
 * then builds the ad once and starts a load. The SDK calls back into this listener, which resets
 * or counts retries, pauses the player while the ad is displayed, and toggles the popup flag once
 * the ad is hidden. actionLoadAd is a reusable Runnable that clears isEnqueuedLoadAction before
 * loading, so the flag is false again once a posted load runs.
 */
package com.galrorel.app.videodownloader.ad.unit

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.sdk.AppLovinSdk
import com.blankj.utilcode.util.NetworkUtils
import com.galrorel.app.videodownloader.ad.AdDisabled
import com.galrorel.app.videodownloader.ad.AdDisplayed
import com.galrorel.app.videodownloader.ad.AdHidden
import com.galrorel.app.videodownloader.ad.AdLoadFailed
import com.galrorel.app.videodownloader.ad.AdLoadSuccess
import com.galrorel.app.videodownloader.ad.AdLoading
import com.galrorel.app.videodownloader.ad.AdMustRetry
import com.galrorel.app.videodownloader.ad.AdState
import com.galrorel.app.videodownloader.ad.AdWaitingNetwork
import com.galrorel.app.videodownloader.ad.PopupAdFlag
import com.galrorel.app.videodownloader.ext.logD
import com.galrorel.app.videodownloader.player.TubePlayer

class InterstitialAdProvider(
    val activity: Activity,
    val tubePlayer: TubePlayer,
    val popupAdFlag: PopupAdFlag,
    val adUnitId: String,
    val label: String
) : MaxAdListener {

    /**
     * Written only through changeState with postValue, so value changes on the main thread some
     * time after the post.
     */
    val mutableState = MutableLiveData<AdState>()

    var interstitialAd: MaxInterstitialAd? = null

    fun changeState(state: AdState) {
        mutableState.postValue(state)
        logD("AdManager", "$label is change to state: ${state.javaClass.simpleName}")
    }

    /**
     * Consecutive failures since the last successful load; onAdLoaded resets it.
     */
    var retry = 0

    var isEnqueuedLoadAction = false

    val actionLoadAd by lazy {
        Runnable {
            isEnqueuedLoadAction = false
            load()
        }
    }

    /**
     * Each early exit posts a state instead of loading; the ad object is created on the first load
     * that passes every check and is reused afterwards.
     */
    fun load() {
        if (!NetworkUtils.isConnected()) {
            changeState(AdWaitingNetwork.INSTANCE)
            return
        }
        if (mutableState.value == AdLoading.INSTANCE) {
            return
        }
        if (!AppLovinSdk.getInstance(activity).isInitialized) {
            changeState(AdDisabled.INSTANCE)
            return
        }
        // Built once and reused; this provider is its listener, so the callbacks below receive its
        // events.
        interstitialAd = interstitialAd ?: MaxInterstitialAd(adUnitId, activity).also { it.setListener(this) }
        interstitialAd?.loadAd()
        changeState(AdLoading.INSTANCE)
    }

    /**
     * Ready only when MAX holds a loaded ad and the popup flag allows showing.
     */
    fun isReady() = interstitialAd?.isReady == true && popupAdFlag.flagEnable

    fun show(activity: Activity?) {
        if (isReady()) interstitialAd?.showAd()
    }

    override fun onAdLoaded(ad: MaxAd) {
        retry = 0
        changeState(AdLoadSuccess.INSTANCE)
    }

    override fun onAdDisplayed(ad: MaxAd) {
        // Playback is paused while the ad covers the screen.
        if (tubePlayer.isPlaying) tubePlayer.pause()
        changeState(AdDisplayed.INSTANCE)
    }

    override fun onAdHidden(ad: MaxAd) {
        // Each hidden ad flips the popup flag, which isReady checks before the next show.
        popupAdFlag.toggleFlag()
        changeState(AdHidden.INSTANCE)
    }

    override fun onAdClicked(ad: MaxAd) {
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        retryIfNecessary()
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        retryIfNecessary()
    }

    /**
     * Allows five retries. Failures one to five post AdMustRetry and raise retry to 5. The sixth
     * failure in a row posts AdLoadFailed, and retry stays at 5 until a load succeeds.
     */
    fun retryIfNecessary() {
        if (retry < 5) {
            retry++
            changeState(AdMustRetry.INSTANCE)
        } else {
            changeState(AdLoadFailed.INSTANCE)
        }
    }
}
