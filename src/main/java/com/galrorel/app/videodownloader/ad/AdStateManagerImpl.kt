/*
 * Schedules ad reloads by watching each provider's LiveData state while the process is in the
 * foreground. Observers are attached on the process resume and detached on pause. Reloads are
 * posted with delays on one main-thread Handler, and a per-provider isEnqueuedLoadAction flag
 * allows only one pending load at a time. On pause, every pending post is cancelled and the flags
 * are cleared. A connectivity receiver moves providers waiting for the network into AdMustEnqueue.
 * Process start shows the open-app ad when it is allowed.
 */
package com.galrorel.app.videodownloader.ad

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ProcessLifecycleOwner
import com.blankj.utilcode.util.NetworkUtils
import com.google.android.exoplayer2.util.Util
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.galrorel.app.videodownloader.ad.unit.BannerAdProvider
import com.galrorel.app.videodownloader.ad.unit.InterstitialAdProvider
import com.galrorel.app.videodownloader.ad.unit.NativeAdProvider
import com.galrorel.app.videodownloader.ad.unit.OpenAppAdProvider
import com.galrorel.app.videodownloader.ext.logD

class AdStateManagerImpl(
    val appContext: Context?,
    val searchAd: NativeAdProvider,
    val exitAd: NativeAdProvider,
    val afterSplashAd: InterstitialAdProvider,
    val userSessionAd: InterstitialAdProvider,
    val returnAppAd: OpenAppAdProvider,
    val bannerAdProvider: BannerAdProvider
) : AdStateManager {

    /**
     * Registered on the process-wide lifecycle in init, so its callbacks follow the app moving
     * between foreground and background, not any single activity.
     */
    val activityLifecycleListener = ActivityLifecycleListener()

    val networkChangeReceiver = NetworkConnectivityBroadcastReceiver()

    /**
     * All delayed load actions share this handler, so a single removeCallbacksAndMessages(null) in
     * onPause cancels every scheduled reload at once.
     */
    val adHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Mirrors registerObserveAdState. Because those observers are attached with observeForever,
     * they stay attached until removed here.
     */
    fun unregisterObserveAdState() {
        searchAd.mutableState.removeObserver(searchAdStateObserver)
        afterSplashAd.mutableState.removeObserver(afterSplashAdStateObserver)
        userSessionAd.mutableState.removeObserver(userSessionAdStateObserver)
        returnAppAd.mutableState.removeObserver(returnAdStateObserver)
        exitAd.mutableState.removeObserver(exitAdStateObserver)
        bannerAdProvider.mutableState.removeObserver(bannerAdStateObserver)
    }

    inner class ActivityLifecycleListener :
        DefaultLifecycleObserver {

        override fun onCreate(owner: LifecycleOwner) {
        }

        /**
         * The two conditions reduce to "ready and popupAdFlag.flagEnable". For example, ready with
         * the flag off shows nothing, and not ready never shows anything.
         */
        override fun onStart(owner: LifecycleOwner) {
            returnAppAd.let {
                if (!it.appOpenAd.isReady || it.popupAdFlag.flagEnable) {
                    if (it.appOpenAd.isReady) {
                        it.appOpenAd.showAd()
                    }
                }
            }
        }

        /**
         * observeForever sends each LiveData's current value to a newly added observer, so the
         * states already set are handled again on every resume.
         */
        override fun onResume(owner: LifecycleOwner) {
            registerObserveAdState()
        }

        /**
         * Observers are removed first, then pending posts are cancelled, then the flags are
         * cleared. Without that last step, a provider whose load was cancelled would keep
         * isEnqueuedLoadAction true and ignore the state delivered again on the next resume.
         */
        override fun onPause(owner: LifecycleOwner) {
            unregisterObserveAdState()
            adHandler.removeCallbacksAndMessages(null)
            searchAd.isEnqueuedLoadAction = false
            exitAd.isEnqueuedLoadAction = false
            afterSplashAd.isEnqueuedLoadAction = false
            userSessionAd.isEnqueuedLoadAction = false
            returnAppAd.isEnqueuedLoadAction = false
            bannerAdProvider.isEnqueuedLoadAction = false
        }

        override fun onStop(owner: LifecycleOwner) {
        }

        override fun onDestroy(owner: LifecycleOwner) {
        }
    }

    /**
     * While a load is already enqueued, every state is ignored. Otherwise the delay depends on the
     * state: 5 s after AdMustEnqueue or AdClicked, retry minutes after AdMustRetry, and 2 minutes
     * after AdLoadFailed.
     */
    val searchAdStateObserver = Observer<AdState> {
        if (!searchAd.isEnqueuedLoadAction) {
            val action = searchAd.actionLoadAd
            when (it) {
                is AdMustEnqueue -> {
                    searchAd.isEnqueuedLoadAction = true
                    adHandler.postDelayed(action, 5000L)
                }

                is AdClicked -> {
                    searchAd.isEnqueuedLoadAction = true
                    adHandler.postDelayed(action, 5000L)
                }

                is AdMustRetry -> {
                    // retry counts minutes. For example, retry 3 gives 3 × 60 × 1000 = 180000 ms,
                    // and retry 0 posts the load with no delay.
                    val time = searchAd.retry * 60 * 1000L
                    searchAd.isEnqueuedLoadAction = true
                    adHandler.postDelayed(action, time)
                }

                is AdLoadFailed -> {
                    searchAd.isEnqueuedLoadAction = true
                    adHandler.postDelayed(action, 2 * 60 * 1000L) // 2m
                }

                else -> {

                }
            }
        }
    }

    /**
     * Reacts only to AdForceLoad and loads at once. No flag guard or handler is involved, so this
     * load is not cancelled by onPause.
     */
    val exitAdStateObserver = Observer<AdState> {
        when (it) {
            is AdForceLoad -> {
                exitAd.load()
            }

            else -> {

            }
        }
    }

    val afterSplashAdStateObserver = Observer<AdState> {
        when (it) {
            is AdForceLoad -> {
                afterSplashAd.load()
            }

            else -> {

            }
        }
    }

    /**
     * Uses a 10 s enqueue delay. AdForceLoad loads at once without setting the flag, so a later
     * state can still schedule another load.
     */
    val userSessionAdStateObserver = Observer<AdState> {
        if (!userSessionAd.isEnqueuedLoadAction) {
            val action = userSessionAd.actionLoadAd
            when (it) {
                is AdMustEnqueue -> {
                    userSessionAd.isEnqueuedLoadAction = true
                    adHandler.postDelayed(action, 10000L)
                }

                is AdMustRetry -> {
                    val time = userSessionAd.retry * 60 * 1000L
                    userSessionAd.isEnqueuedLoadAction = true
                    adHandler.postDelayed(action, time)
                }

                is AdForceLoad -> {
                    userSessionAd.load()
                }

                is AdLoadFailed -> {
                    userSessionAd.isEnqueuedLoadAction = true
                    adHandler.postDelayed(action, 2 * 60 * 1000L) // 2m
                }

                else -> {

                }
            }
        }
    }

    val returnAdStateObserver = Observer<AdState> {
        if (!returnAppAd.isEnqueuedLoadAction) {
            val action = returnAppAd.actionLoadAd
            when (it) {
                is AdMustEnqueue -> {
                    // The remote value is in seconds, and anything 0 or below falls back to 60.
                    // For example, 30 becomes 30000 ms and 0 becomes 60000 ms. AdHidden below uses
                    // the same delay.
                    val delay =
                        Firebase.remoteConfig.getLong("delay_return_app").let { value ->
                            if (value > 0L) {
                                value
                            } else {
                                60L
                            }
                        }
                            .times(1000)
                    returnAppAd.isEnqueuedLoadAction = true
                    adHandler.postDelayed(action, delay)
                }

                is AdHidden -> {
                    val delay =
                        Firebase.remoteConfig.getLong("delay_return_app").let { value ->
                            if (value > 0L) {
                                value
                            } else {
                                60L
                            }
                        }
                            .times(1000)
                    returnAppAd.isEnqueuedLoadAction = true
                    adHandler.postDelayed(action, delay)
                }

                is AdMustRetry -> {
                    val time = returnAppAd.retry * 60 * 1000L
                    returnAppAd.isEnqueuedLoadAction = true
                    adHandler.postDelayed(action, time)
                }

                is AdLoadFailed -> {
                    returnAppAd.isEnqueuedLoadAction = true
                    adHandler.postDelayed(action, 2 * 60 * 1000L) // 2m
                }

                else -> {

                }
            }
        }
    }

    /**
     * Same scheme as the search ad, but AdMustEnqueue and AdClicked wait 15 s.
     */
    val bannerAdStateObserver = Observer<AdState> {
        if (!bannerAdProvider.isEnqueuedLoadAction) {
            val action = bannerAdProvider.actionLoadAd
            when (it) {
                is AdMustEnqueue -> {
                    bannerAdProvider.isEnqueuedLoadAction = true
                    adHandler.postDelayed(action, 15000L)
                }

                is AdClicked -> {
                    bannerAdProvider.isEnqueuedLoadAction = true
                    adHandler.postDelayed(action, 15000L)
                }

                is AdMustRetry -> {
                    val time = bannerAdProvider.retry * 60 * 1000L
                    bannerAdProvider.isEnqueuedLoadAction = true
                    adHandler.postDelayed(action, time)
                }

                is AdLoadFailed -> {
                    bannerAdProvider.isEnqueuedLoadAction = true
                    adHandler.postDelayed(action, 2 * 60 * 1000L) // 2m
                }

                else -> {

                }
            }
        }
    }

    // Registered only after all observers exist, since the lifecycle callbacks may fire right away
    init {
        ProcessLifecycleOwner
            .get()
            .lifecycle
            .addObserver(activityLifecycleListener)

        // appContext must be non-null at construction, or the !! throws. The receiver is
        // registered for connectivity changes and never unregistered in this class.
        Util.registerReceiverNotExported(
            appContext!!,
            networkChangeReceiver,
            IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        )
    }

    /**
     * Only three providers are moved out of AdWaitingNetwork: search, user session and return-app.
     * The exit, after-splash and banner states are left untouched when the network returns.
     */
    inner class NetworkConnectivityBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (NetworkUtils.isConnected()) {
                logD("Network", "network connected")
                // This is an equality check against the singleton, so only a provider currently in
                // AdWaitingNetwork is re-enqueued. Any other state is left as is.
                if (searchAd.mutableState.value == AdWaitingNetwork.INSTANCE) {
                    logD("AdStateManager", "network connected, enqueued SEARCH AD")
                    searchAd.changeState(AdMustEnqueue.INSTANCE)
                }
                if (userSessionAd.mutableState.value == AdWaitingNetwork.INSTANCE) {
                    logD("AdStateManager", "network connected, enqueued USER SESSION AD")
                    userSessionAd.changeState(AdMustEnqueue.INSTANCE)
                }
                if (returnAppAd.mutableState.value == AdWaitingNetwork.INSTANCE) {
                    logD("AdStateManager", "network connected, enqueued RETURN AD")
                    returnAppAd.changeState(AdMustEnqueue.INSTANCE)
                }
            } else {
                logD("Network", "network disconnected")
            }
        }
    }

    /**
     * Attaches one observer per provider. observeForever is not tied to a lifecycle, which is why
     * onPause must remove each observer explicitly.
     */
    private inline fun registerObserveAdState() {
        searchAd.mutableState.observeForever(searchAdStateObserver)
        afterSplashAd.mutableState.observeForever(afterSplashAdStateObserver)
        userSessionAd.mutableState.observeForever(userSessionAdStateObserver)
        returnAppAd.mutableState.observeForever(returnAdStateObserver)
        exitAd.mutableState.observeForever(exitAdStateObserver)
        bannerAdProvider.mutableState.observeForever(bannerAdStateObserver)
    }

}
