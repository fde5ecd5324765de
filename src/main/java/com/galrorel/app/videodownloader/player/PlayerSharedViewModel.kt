package com.galrorel.app.videodownloader.player

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Shared by the activity's screens: tells home that the user picked something to play.
 */
class PlayerSharedViewModel : ViewModel() {

    val mutableUserClickedVideo = MutableLiveData<Unit>()

    fun showPlayer() {
        mutableUserClickedVideo.value = Unit
    }
}
