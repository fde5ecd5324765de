/*
 * Supplies the fragment_quality layout to HiltSheetFragment; inject casts the component to
 * QualityFragment_GeneratedInjector and injects this instance, which must be a QualityFragment.
 */
package com.galrorel.app.videodownloader.ui.quality

import com.umix.app.musicplayer.R
import com.galrorel.app.videodownloader.ui.base.HiltSheetFragment

abstract class Hilt_QualityFragment : HiltSheetFragment(R.layout.fragment_quality) {
    override fun inject(component: Any) = (component as QualityFragment_GeneratedInjector).injectQualityFragment(this as QualityFragment)
}

interface QualityFragment_GeneratedInjector {
    fun injectQualityFragment(fragment: QualityFragment)
}
