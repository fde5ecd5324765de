/*
 * Hosts the app's screens and starts the ad SDK: Hilt fills the ad manager, session cap and player
 * notification from the activity component, and onCreate creates two view models before
 * initialising AppLovin. The initialisation callback then marks the SDK ready, moves the ad
 * providers into their first load states and starts the session cap.
 */
package com.galrorel.app.videodownloader

import android.os.Bundle

import androidx.activity.viewModels

import com.applovin.sdk.AppLovinSdk
import com.galrorel.app.videodownloader.ad.AdForceLoad
import com.galrorel.app.videodownloader.ad.AdManager
import com.galrorel.app.videodownloader.ad.AdManagerImpl
import com.galrorel.app.videodownloader.ad.AdMustEnqueue
import com.galrorel.app.videodownloader.ad.UserSessionCap
import com.galrorel.app.videodownloader.downloader.system.SystemDownloadManagerViewModel
import com.galrorel.app.videodownloader.player.TubePlayerNotification
import com.galrorel.app.videodownloader.ui.download.DownloadViewModel

import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {

    @Inject lateinit var adManager: AdManager

    @Inject lateinit var userSessionCap: UserSessionCap

    @Inject lateinit var tubePlayerNotification: TubePlayerNotification

    // Held for the activity's life so downloads keep being followed on every screen.
    private val systemDownloadManagerViewModel: SystemDownloadManagerViewModel by viewModels()

    private val downloadViewModel: DownloadViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reading the lazy delegates forces both view models to be created now rather than on
        // first access.
        systemDownloadManagerViewModel
        downloadViewModel

        // Ad loading starts once the ad SDK is ready.
        (adManager as AdManagerImpl).isSdkInitializing = true
        AppLovinSdk.getInstance(this).apply { mediationProvider = "max" }.initializeSdk {
            (adManager as AdManagerImpl).run {
                isSdkInit = true
                isSdkInitializing = false
                // The after-splash interstitial goes to AdForceLoad while the search, return-app
                // and banner ads go to AdMustEnqueue; the exit and user-session ads are left
                // unchanged here.
                afterSplashAd.changeState(AdForceLoad.INSTANCE)
                searchAd.changeState(AdMustEnqueue.INSTANCE)
                returnAppAd.changeState(AdMustEnqueue.INSTANCE)
                bannerAdProvider.changeState(AdMustEnqueue.INSTANCE)
            }
            userSessionCap.start()
        }
    }

    /**
     * Shows the user-session interstitial if it is loaded and the popup flag allows it.
     */
    fun tryShowInterstitialAd() {
        (adManager as AdManagerImpl).userSessionAd.run { if (isReady()) show(this@MainActivity) }
    }
}
