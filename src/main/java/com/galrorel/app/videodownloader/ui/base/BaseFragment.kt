package com.galrorel.app.videodownloader.ui.base

import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

abstract class BaseFragment(@LayoutRes layout: Int = 0) : Fragment(layout) {

    /**
     * Called when the user reselects this screen's tab.
     */
    open fun scrollToTop() {}
}
