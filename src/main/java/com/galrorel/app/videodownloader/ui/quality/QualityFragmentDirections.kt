/*
 * Its single factory returns an action-only direction to openRate, which carries no arguments.
 */
package com.galrorel.app.videodownloader.ui.quality

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.umix.app.musicplayer.R

class QualityFragmentDirections private constructor() {

    companion object {
        fun openRate(): NavDirections = ActionOnlyNavDirections(R.id.openRate)
    }
}
