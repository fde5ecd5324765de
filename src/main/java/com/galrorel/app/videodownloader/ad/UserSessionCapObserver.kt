/*
 * Watches the interstitial's state and restarts the session countdown at full length whenever the
 * ad is hidden.
 */
package com.galrorel.app.videodownloader.ad

import androidx.lifecycle.Observer

class UserSessionCapObserver(private val userSessionCap: UserSessionCap) : Observer<AdState> {
    override fun onChanged(value: AdState) {
        if (value is AdHidden) {
            userSessionCap.reset(UserSessionCap.maxSessionDurationMillis)
        }
    }
}
