/*
 * Supplies the fragment_playing layout to HiltAppFragment; inject casts the component to
 * PlayingFragment_GeneratedInjector and injects this instance, which must be a PlayingFragment.
 */
package com.galrorel.app.videodownloader.ui.playing

import com.umix.app.musicplayer.R
import com.galrorel.app.videodownloader.ui.base.HiltAppFragment

abstract class Hilt_PlayingFragment : HiltAppFragment(R.layout.fragment_playing) {
    override fun inject(component: Any) = (component as PlayingFragment_GeneratedInjector).injectPlayingFragment(this as PlayingFragment)
}

interface PlayingFragment_GeneratedInjector {
    fun injectPlayingFragment(fragment: PlayingFragment)
}
