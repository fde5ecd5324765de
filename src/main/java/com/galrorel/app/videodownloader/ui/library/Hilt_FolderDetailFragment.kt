/*
 * Supplies the fragment_library layout to HiltAppFragment; inject casts the component to
 * FolderDetailFragment_GeneratedInjector and injects this instance, which must be a
 * FolderDetailFragment.
 */
package com.galrorel.app.videodownloader.ui.library

import com.umix.app.musicplayer.R
import com.galrorel.app.videodownloader.ui.base.HiltAppFragment

abstract class Hilt_FolderDetailFragment : HiltAppFragment(R.layout.fragment_library) {
    override fun inject(component: Any) = (component as FolderDetailFragment_GeneratedInjector).injectFolderDetailFragment(this as FolderDetailFragment)
}

interface FolderDetailFragment_GeneratedInjector {
    fun injectFolderDetailFragment(fragment: FolderDetailFragment)
}
