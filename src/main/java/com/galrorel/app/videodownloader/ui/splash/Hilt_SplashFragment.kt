/*
 * Supplies the fragment_splash layout to HiltAppFragment; inject casts the component to
 * SplashFragment_GeneratedInjector and injects a SplashFragment.
 */
package com.galrorel.app.videodownloader.ui.splash

import com.umix.app.musicplayer.R
import com.galrorel.app.videodownloader.ui.base.HiltAppFragment

abstract class Hilt_SplashFragment : HiltAppFragment(R.layout.fragment_splash) {
    override fun inject(component: Any) = (component as SplashFragment_GeneratedInjector).injectSplashFragment(this as SplashFragment)
}

interface SplashFragment_GeneratedInjector {
    fun injectSplashFragment(fragment: SplashFragment)
}
