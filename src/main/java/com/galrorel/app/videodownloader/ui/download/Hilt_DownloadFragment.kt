/*
 * Hilt base for DownloadFragment: it supplies the layout and casts the component to its injector
 * to fill the fragment's fields.
 */
package com.galrorel.app.videodownloader.ui.download

import com.umix.app.musicplayer.R
import com.galrorel.app.videodownloader.ui.base.HiltAppFragment

abstract class Hilt_DownloadFragment : HiltAppFragment(R.layout.fragment_download) {
    override fun inject(component: Any) = (component as DownloadFragment_GeneratedInjector).injectDownloadFragment(this as DownloadFragment)
}

interface DownloadFragment_GeneratedInjector {
    fun injectDownloadFragment(fragment: DownloadFragment)
}
