/*
 * Supplies fragment_library, the same layout as the folder detail screen, to HiltAppFragment;
 * inject casts the component to LibraryFragment_GeneratedInjector and injects a LibraryFragment.
 */
package com.galrorel.app.videodownloader.ui.library

import com.umix.app.musicplayer.R
import com.galrorel.app.videodownloader.ui.base.HiltAppFragment

abstract class Hilt_LibraryFragment : HiltAppFragment(R.layout.fragment_library) {
    override fun inject(component: Any) = (component as LibraryFragment_GeneratedInjector).injectLibraryFragment(this as LibraryFragment)
}

interface LibraryFragment_GeneratedInjector {
    fun injectLibraryFragment(fragment: LibraryFragment)
}
