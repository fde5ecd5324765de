/*
 * Base for ExitAdFragment that passes the fragment component to its own injector. The cast fails
 * unless the component lists ExitAdFragment_GeneratedInjector.
 */
package com.galrorel.app.videodownloader.ad.ui

import com.galrorel.app.videodownloader.ui.base.HiltSheetFragment

abstract class Hilt_ExitAdFragment : HiltSheetFragment(0) {
    override fun inject(component: Any) = (component as ExitAdFragment_GeneratedInjector).injectExitAdFragment(this as ExitAdFragment)
}

interface ExitAdFragment_GeneratedInjector {
    fun injectExitAdFragment(fragment: ExitAdFragment)
}
