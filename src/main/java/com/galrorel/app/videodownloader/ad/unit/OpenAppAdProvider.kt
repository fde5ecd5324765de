/*
 * Loads an AppLovin MAX app-open ad that is created once at construction, and publishes each step
 * through mutableState. load checks the network, any load already in progress and SDK
 * initialization before loading. A success resets retry, and failures retry five times before
 * AdLoadFailed. Hiding the ad toggles the popup flag.
 */
package com.galrorel.app.videodownloader.ad.unit

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAppOpenAd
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

class OpenAppAdProvider(val activity: Activity, val popupAdFlag: PopupAdFlag) : MaxAdListener {

    val mutableState = MutableLiveData<AdState>()

    /**
     * Created with the activity at construction, with this provider as its listener; every load
     * reuses it.
     */
    val appOpenAd = MaxAppOpenAd("YOUR_RETURN_APP_AD_UNIT_ID", activity).also { it.setListener(this) }

    fun changeState(state: AdState) {
        mutableState.postValue(state)
        logD("AdManager", "return app ad is change to state: ${state.javaClass.simpleName}")
    }

    var retry = 0

    var isEnqueuedLoadAction = false

    /**
     * Runnable reused for every scheduled load; it clears isEnqueuedLoadAction first, so a new
     * load can be scheduled while this one runs.
     */
    val actionLoadAd by lazy {
        Runnable {
            isEnqueuedLoadAction = false
            load()
        }
    }

    fun load() {
        // The network is checked before the in-progress check, so losing the network posts
        // AdWaitingNetwork even while a load is in flight.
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
        appOpenAd.loadAd()
        changeState(AdLoading.INSTANCE)
    }

    /**
     * A success resets the failure count, so a later failure starts a new run of five retries.
     */
    override fun onAdLoaded(ad: MaxAd) {
        retry = 0
        changeState(AdLoadSuccess.INSTANCE)
    }

    override fun onAdDisplayed(ad: MaxAd) {
        changeState(AdDisplayed.INSTANCE)
    }

    /**
     * Each hidden ad flips popupAdFlag.
     */
    override fun onAdHidden(ad: MaxAd) {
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
     * Retry values 0 to 4 post AdMustRetry and step up; at 5, every further failure posts
     * AdLoadFailed until onAdLoaded resets the count.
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
