/*
 * Supplies the fragment_search layout to HiltAppFragment; inject casts the component to
 * SearchFragment_GeneratedInjector and injects a SearchFragment.
 */
package com.galrorel.app.videodownloader.ui.search

import com.umix.app.musicplayer.R
import com.galrorel.app.videodownloader.ui.base.HiltAppFragment

abstract class Hilt_SearchFragment : HiltAppFragment(R.layout.fragment_search) {
    override fun inject(component: Any) = (component as SearchFragment_GeneratedInjector).injectSearchFragment(this as SearchFragment)
}

interface SearchFragment_GeneratedInjector {
    fun injectSearchFragment(fragment: SearchFragment)
}
