/*
 * Inflates the shared error layout, sets the given drawable on its image, and returns the root
 * view.
 */
package com.galrorel.app.videodownloader.util

import android.view.LayoutInflater
import android.view.View
import androidx.annotation.DrawableRes
import com.galrorel.app.videodownloader.databinding.LayoutErrorBinding

object ErrorUtils {

    fun getView(inflater: LayoutInflater, @DrawableRes imageId: Int): View =
        LayoutErrorBinding.inflate(inflater).apply { imgError.setImageResource(imageId) }.root
}
