/*
 * Carries a video, an action and an optional play quality between screens in a Bundle. fromBundle
 * reads back the same keys that toBundle writes.
 */
package com.galrorel.app.videodownloader.ui.quality

import android.os.Bundle
import androidx.navigation.NavArgs
import com.galrorel.app.videodownloader.model.Video

data class QualityFragmentArgs(val video: Video, val action: String, val playQuality: String? = null) : NavArgs {

    fun toBundle(): Bundle = Bundle().apply {
        putSerializable("video", video)
        putString("action", action)
        putString("playQuality", playQuality)
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): QualityFragmentArgs = QualityFragmentArgs(
            bundle.getSerializable("video") as Video, bundle.getString("action")!!, bundle.getString("playQuality")
        )
    }
}
