package com.galrorel.app.videodownloader.ui.splash

import android.os.CountDownTimer

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class SplashViewModel : ViewModel() {

    val timeout = 5000L

    /**
     * Milliseconds elapsed since the splash started, on the timeout's scale.
     */
    val fakeProgress = MutableLiveData<Long>()

    /**
     * Becomes true once the timeout has passed.
     */
    val countdownTimer = MutableLiveData<Boolean>()

    private val timer = object : CountDownTimer(timeout, 100L) {
        override fun onTick(millisUntilFinished: Long) {
            fakeProgress.value = timeout - millisUntilFinished
        }

        override fun onFinish() {
            countdownTimer.value = true
        }
    }.start()

    override fun onCleared() {
        timer.cancel()
    }
}
