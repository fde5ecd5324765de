/*
 * Fetches and activates Firebase Remote Config, then posts whether it succeeded; observers see
 * only the latest result.
 */
package com.galrorel.app.videodownloader.util

import androidx.lifecycle.MutableLiveData
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig

object AppConfig {

    @JvmField
    val mutableConfigState = MutableLiveData<Boolean>()

    fun load() {
        Firebase.remoteConfig.fetchAndActivate().addOnCompleteListener {
            mutableConfigState.postValue(it.isSuccessful)
        }
    }
}
