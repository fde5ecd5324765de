/*
 * Supplies the fragment_queue layout to HiltSheetFragment; inject casts the component to
 * QueueFragment_GeneratedInjector and injects a QueueFragment.
 */
package com.galrorel.app.videodownloader.ui.queue

import com.umix.app.musicplayer.R
import com.galrorel.app.videodownloader.ui.base.HiltSheetFragment

abstract class Hilt_QueueFragment : HiltSheetFragment(R.layout.fragment_queue) {
    override fun inject(component: Any) = (component as QueueFragment_GeneratedInjector).injectQueueFragment(this as QueueFragment)
}

interface QueueFragment_GeneratedInjector {
    fun injectQueueFragment(fragment: QueueFragment)
}
