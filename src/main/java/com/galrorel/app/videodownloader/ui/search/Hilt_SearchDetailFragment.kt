/*
 * Supplies the fragment_search_detail layout to HiltAppFragment; inject casts the component to
 * SearchDetailFragment_GeneratedInjector and injects a SearchDetailFragment.
 */
package com.galrorel.app.videodownloader.ui.search

import com.umix.app.musicplayer.R
import com.galrorel.app.videodownloader.ui.base.HiltAppFragment

abstract class Hilt_SearchDetailFragment : HiltAppFragment(R.layout.fragment_search_detail) {
    override fun inject(component: Any) = (component as SearchDetailFragment_GeneratedInjector).injectSearchDetailFragment(this as SearchDetailFragment)
}

interface SearchDetailFragment_GeneratedInjector {
    fun injectSearchDetailFragment(fragment: SearchDetailFragment)
}
