/*
 * Supplies the fragment_rate layout to HiltDialogFragment; inject casts the component to
 * RateFragment_GeneratedInjector and injects a RateFragment.
 */
package com.galrorel.app.videodownloader.ui.rate

import com.umix.app.musicplayer.R
import com.galrorel.app.videodownloader.ui.base.HiltDialogFragment

abstract class Hilt_RateFragment : HiltDialogFragment(R.layout.fragment_rate) {
    override fun inject(component: Any) = (component as RateFragment_GeneratedInjector).injectRateFragment(this as RateFragment)
}

interface RateFragment_GeneratedInjector {
    fun injectRateFragment(fragment: RateFragment)
}
