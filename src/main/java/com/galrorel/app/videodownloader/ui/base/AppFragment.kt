/*
 * Fragment base that requires a layout and passes it on to BaseFragment.
 */
package com.galrorel.app.videodownloader.ui.base

import androidx.annotation.LayoutRes

abstract class AppFragment(@LayoutRes layout: Int) : BaseFragment(layout)
