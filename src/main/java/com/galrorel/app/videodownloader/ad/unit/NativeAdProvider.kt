/*
 * Loads one native ad through a lazily built MaxNativeAdLoader, keeps the loaded MaxAd, and
 * reports each step as an AdState through mutableState. A load is forced when the current state is
 * AdForceLoad. forced is kept from load until the load callback, so the result can pick its state.
 * show renders the held ad into a view and marks it rendered. renew then destroys it and posts
 * AdMustEnqueue, so a fresh ad can be loaded. Each newly loaded ad destroys the one held before
 * it.
 */
package com.galrorel.app.videodownloader.ad.unit

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.sdk.AppLovinSdk
import com.blankj.utilcode.util.NetworkUtils
import com.galrorel.app.videodownloader.ad.AdClicked
import com.galrorel.app.videodownloader.ad.AdDisabled
import com.galrorel.app.videodownloader.ad.AdForceLoad
import com.galrorel.app.videodownloader.ad.AdHidden
import com.galrorel.app.videodownloader.ad.AdLoadFailed
import com.galrorel.app.videodownloader.ad.AdLoadSuccess
import com.galrorel.app.videodownloader.ad.AdLoading
import com.galrorel.app.videodownloader.ad.AdMustEnqueue
import com.galrorel.app.videodownloader.ad.AdMustRetry
import com.galrorel.app.videodownloader.ad.AdShowing
import com.galrorel.app.videodownloader.ad.AdState
import com.galrorel.app.videodownloader.ad.AdWaitingNetwork
import com.galrorel.app.videodownloader.ext.logD

/**
 * A forced load (AdForceLoad) ends in AdShowing or AdHidden, the states a waiting screen inflates
 * on; any other load ends in AdLoadSuccess or the retry states.
 */
class NativeAdProvider(val activity: Activity, val adUnitId: String, val label: String) :
    MaxNativeAdListener() {

    val mutableState = MutableLiveData<AdState>()

    /**
     * Created on first use, with this provider as its listener.
     */
    val adLoader by lazy { MaxNativeAdLoader(adUnitId, activity).also { it.setNativeAdListener(this) } }

    var maxAd: MaxAd? = null

    fun changeState(state: AdState) {
        mutableState.postValue(state)
        logD("AdManager", "$label is change to state: ${state.javaClass.simpleName}")
    }

    var retry = 0

    /**
     * True once the held ad has been put into a view; only then does renew discard it.
     */
    var rendered = false

    var isEnqueuedLoadAction = false

    /**
     * Whether the load in flight began from AdForceLoad; the load callbacks read it again.
     */
    private var forced = false

    val actionLoadAd by lazy {
        Runnable {
            isEnqueuedLoadAction = false
            load()
        }
    }

    fun load() {
        // A load already running is left alone, and forced keeps its earlier value.
        if (mutableState.value == AdLoading.INSTANCE) {
            return
        }
        // Read from the delivered state, so AdForceLoad must already be the value, not just
        // posted, when load runs.
        forced = mutableState.value == AdForceLoad.INSTANCE
        if (!NetworkUtils.isConnected()) {
            // A forced load without network ends at once as AdHidden instead of waiting for a
            // connection.
            changeState(if (forced) AdHidden.INSTANCE else AdWaitingNetwork.INSTANCE)
            return
        }
        if (!AppLovinSdk.getInstance(activity).isInitialized) {
            changeState(if (forced) AdHidden.INSTANCE else AdDisabled.INSTANCE)
            return
        }
        adLoader.loadAd()
        changeState(AdLoading.INSTANCE)
    }

    fun isValid() = maxAd != null

    fun show(view: MaxNativeAdView) {
        maxAd?.let {
            adLoader.render(view, it)
            rendered = true
        }
    }

    fun renew() {
        // An ad that was never rendered is kept for the next show, and renew does nothing.
        if (rendered) {
            maxAd?.let { adLoader.destroy(it) }
            maxAd = null
            rendered = false
            changeState(AdMustEnqueue.INSTANCE)
        }
    }

    override fun onNativeAdLoaded(view: MaxNativeAdView?, ad: MaxAd) {
        // The earlier ad, if any, is destroyed before the new one takes its place.
        maxAd?.let { adLoader.destroy(it) }
        maxAd = ad
        rendered = false
        retry = 0
        changeState(if (forced) AdShowing.INSTANCE else AdLoadSuccess.INSTANCE)
    }

    override fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {
        // A forced failure is never retried and posts AdHidden. Otherwise retry values 0 to 4 post
        // AdMustRetry and step up, and the sixth failure in a row posts AdLoadFailed.
        if (forced) changeState(AdHidden.INSTANCE)
        else if (retry < 5) {
            retry++
            changeState(AdMustRetry.INSTANCE)
        } else {
            changeState(AdLoadFailed.INSTANCE)
        }
    }

    override fun onNativeAdClicked(ad: MaxAd) {
        changeState(AdClicked.INSTANCE)
    }
}
