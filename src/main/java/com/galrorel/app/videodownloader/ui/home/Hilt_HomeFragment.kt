/*
 * Supplies the fragment_home layout to HiltAppFragment; inject casts the component to
 * HomeFragment_GeneratedInjector and injects this instance, which must be a HomeFragment.
 */
package com.galrorel.app.videodownloader.ui.home

import com.umix.app.musicplayer.R
import com.galrorel.app.videodownloader.ui.base.HiltAppFragment

abstract class Hilt_HomeFragment : HiltAppFragment(R.layout.fragment_home) {
    override fun inject(component: Any) = (component as HomeFragment_GeneratedInjector).injectHomeFragment(this as HomeFragment)
}

interface HomeFragment_GeneratedInjector {
    fun injectHomeFragment(fragment: HomeFragment)
}
