/*
 * Loads one AppLovin MAX banner for an activity and publishes its progress as AdState values
 * through LiveData. load builds a MaxAdView with this object as its listener. On success the
 * counters are reset; a load or display failure destroys the view and posts AdMustRetry up to five
 * times, then AdLoadFailed. Nothing here reloads on AdMustRetry by itself: actionLoadAd is a
 * Runnable that clears isEnqueuedLoadAction and calls load, for a caller to schedule.
 */
package com.galrorel.app.videodownloader.ad.unit

import android.app.Activity

import androidx.lifecycle.MutableLiveData

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.galrorel.app.videodownloader.ad.AdClicked
import com.galrorel.app.videodownloader.ad.AdLoadFailed
import com.galrorel.app.videodownloader.ad.AdLoadSuccess
import com.galrorel.app.videodownloader.ad.AdLoading
import com.galrorel.app.videodownloader.ad.AdMustRetry
import com.galrorel.app.videodownloader.ad.AdState
import com.galrorel.app.videodownloader.ad.AdWaitingNetwork
import com.galrorel.app.videodownloader.ext.logD

class BannerAdProvider(val activity: Activity) : MaxAdViewAdListener {

    val mutableState = MutableLiveData<AdState>()

    var adView: MaxAdView? = null

    /**
     * postValue hands delivery to the main thread, so mutableState.value read right afterwards can
     * still show the earlier state.
     */
    fun changeState(state: AdState) {
        mutableState.postValue(state)
    }

    /**
     * Reset to zero on every successful load.
     */
    var renderCounter = 0

    /**
     * Consecutive failures; reset to zero on success.
     */
    var retry = 0

    /**
     * Cleared on every successful load; load only replaces an existing view when this is true.
     */
    var rendered = false

    var isEnqueuedLoadAction = false

    /**
     * Lazy, so the provider always hands out the same Runnable object, which a caller can post and
     * later remove by identity.
     */
    val actionLoadAd by lazy {
        Runnable {
            isEnqueuedLoadAction = false
            load()
        }
    }

    /**
     * Checks run in order: without a network it waits, then it skips if already loading or if an
     * ad view exists that is not marked rendered. A rendered view is destroyed before its
     * replacement is built.
     */
    fun load() {
        if (!NetworkUtils.isConnected()) {
            changeState(AdWaitingNetwork.INSTANCE)
            return
        }
        if (mutableState.value == AdLoading.INSTANCE) {
            return
        }
        if (adView != null && !rendered) {
            return
        }
        // Reached only when there is no view or it is marked rendered.
        adView?.destroy()
        adView = MaxAdView("YOUR_BANNER_AD_UNIT_ID", activity.baseContext).also {
            it.setListener(this)
        }
        adView?.loadAd()
        // Automatic refresh is stopped after the request, so each new banner has to come through
        // another load call.
        adView?.setExtraParameter("allow_pause_auto_refresh_immediately", "true")
        adView?.stopAutoRefresh()

        // Loading is posted last, after the request has started.
        changeState(AdLoading.INSTANCE)
    }

    override fun onAdLoaded(ad: MaxAd) {
        rendered = false
        retry = 0
        renderCounter = 0
        changeState(AdLoadSuccess.INSTANCE)
        logD("AdManager", "Load banner ad success")
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        LogUtils.eTag("AdManager", "load banner ad error", error)
        retryIfNecessary()
    }

    override fun onAdClicked(ad: MaxAd) {
        logD("AdManager", "banner ad clicked")
        changeState(AdClicked.INSTANCE)
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        LogUtils.eTag("AdManager", "banner ad display failed", error)
        retryIfNecessary()
    }

    override fun onAdCollapsed(ad: MaxAd) {
    }

    override fun onAdDisplayed(ad: MaxAd) {
    }

    override fun onAdExpanded(ad: MaxAd) {
    }

    override fun onAdHidden(ad: MaxAd) {
    }

    fun retryIfNecessary() {
        // Dropping the view lets the next load pass the existing-view check and build a new one.
        adView?.destroy()
        adView = null
        // Example: failures with retry at 0 through 4 post AdMustRetry five times; the sixth
        // failure, with retry at 5, posts AdLoadFailed.
        if (retry < 5) {
            retry++
            changeState(AdMustRetry.INSTANCE)
        } else {
            logD("AdManager", "banner ad is max retry, do nothing")
            changeState(AdLoadFailed.INSTANCE)
        }
    }

}
