/*
 * Base for SearchAdFragment that passes the fragment component to its own injector. The cast fails
 * unless the component lists SearchAdFragment_GeneratedInjector.
 */
package com.galrorel.app.videodownloader.ad.ui

import com.galrorel.app.videodownloader.ui.base.HiltAppFragment

abstract class Hilt_SearchAdFragment : HiltAppFragment(0) {
    override fun inject(component: Any) = (component as SearchAdFragment_GeneratedInjector).injectSearchAdFragment(this as SearchAdFragment)
}

interface SearchAdFragment_GeneratedInjector {
    fun injectSearchAdFragment(fragment: SearchAdFragment)
}
