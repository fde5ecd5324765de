/*
 * Passes 0 as the layout id to HiltDialogFragment; inject casts the component to
 * PromotePackageDialog_GeneratedInjector and injects a PromotePackageDialog.
 */
package com.galrorel.app.videodownloader.util

import com.galrorel.app.videodownloader.ui.base.HiltDialogFragment

abstract class Hilt_PromotePackageDialog : HiltDialogFragment(0) {
    override fun inject(component: Any) = (component as PromotePackageDialog_GeneratedInjector).injectPromotePackageDialog(this as PromotePackageDialog)
}

interface PromotePackageDialog_GeneratedInjector {
    fun injectPromotePackageDialog(fragment: PromotePackageDialog)
}
