/*
 * Holds the star value shown by the rate dialog, and can animate it from 1 up to 5.
 */
package com.galrorel.app.videodownloader.ui.rate

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class RateViewModel : ViewModel() {

    val rate = MutableLiveData<Float>()

    // Fills the stars one by one up to the suggested 5.
    fun guideRate() {
        viewModelScope.launch {
            for (star in 1..5) {
                delay(200)
                // Setting value directly is allowed because viewModelScope runs on the main
                // thread; five steps take about one second.
                rate.value = star.toFloat()
            }
        }
    }
}
