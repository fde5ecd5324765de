/*
 * Runs a session countdown that, on expiry, makes the interstitial provider force-load an ad, and
 * restarts that countdown each time the ad is hidden. The remaining time is written to the disk
 * cache on every tick and read back by start(), so a new countdown resumes from it, and reset()
 * overwrites that value first. The started and finished flags stop start() from arming a second
 * timer, and stop it from rearming after expiry until reset() runs.
 */
package com.galrorel.app.videodownloader.ad

import android.os.CountDownTimer
import com.blankj.utilcode.util.CacheDiskUtils
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.galrorel.app.videodownloader.ad.unit.InterstitialAdProvider
import com.galrorel.app.videodownloader.ext.logD
import com.galrorel.app.videodownloader.util.AppConfig

class UserSessionCap(private val userSessionAd: InterstitialAdProvider, private val adManager: AdManager) {

    companion object {
        /**
         * The remote value is taken as seconds: 30 gives 30000 ms, and zero or negative falls back
         * to 60000 ms.
         */
        val maxSessionDurationMillis: Long
            get() =
                AppConfig.mutableConfigState.run {
                    val millis =
                        Firebase.remoteConfig.getLong("max_session_count") * 1000

                    if (millis <= 0) 60 * 1000L
                    else millis
                }
    }

    inner class UserSessionCountDownTimer(millisInFuture: Long) :
        CountDownTimer(millisInFuture, 1000) {

        override fun onTick(millisUntilFinished: Long) {
            CacheDiskUtils.getInstance().put("KEY_MILLIS_BEFORE_LOAD_AD", "$millisUntilFinished")
        }

        override fun onFinish() {
            logD("UserSessionCap", "onFinish")

            finished = true

            // Without an initialised SDK, reset() arms a 20-second countdown so the forced load is
            // tried again later.
            if ((adManager as AdManagerImpl).isSdkInit) {
                userSessionAd.changeState(AdForceLoad.INSTANCE)
            } else {
                reset(20 * 1000L)
            }
        }
    }

    private var userSessionCounter: UserSessionCountDownTimer? = null

    private var observeAdDisplayStatus = UserSessionCapObserver(this)
    private var finished = false
    private var started = false

    init {
        userSessionAd.mutableState.observeForever(observeAdDisplayStatus)
    }

    fun reset(millisBeforeLoadAd: Long) {
        finished = false

        if (started) {
            userSessionCounter?.cancel()
            userSessionCounter = null
            started = false

            logD("UserSessionCap", "Stopped")
        }
        CacheDiskUtils.getInstance().put("KEY_MILLIS_BEFORE_LOAD_AD", "$millisBeforeLoadAd")

        start()
    }

    fun start() {
        if (!started && !finished) {
            // A missing or unparsable cache value means a full session, and so does a stored value
            // under 1000 ms, e.g. "500".
            val millis = CacheDiskUtils.getInstance().getString(
                "KEY_MILLIS_BEFORE_LOAD_AD",
                "${maxSessionDurationMillis}"
            ).toLongOrNull() ?: maxSessionDurationMillis
            userSessionCounter = UserSessionCountDownTimer(
                if (millis < 1000) maxSessionDurationMillis
                else millis
            )
            userSessionCounter?.start()
            started = true
        }
    }
}
