/*
 * Provides an exception-logging runner, an expanded-state check for the lockable sheet and Glide
 * image loading.
 */
package com.galrorel.app.videodownloader.ext

import android.widget.ImageView

import androidx.annotation.DrawableRes

import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.signature.ObjectKey
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.galrorel.app.videodownloader.ui.playing.TubeLockableSheetBehavior

/**
 * Any Exception is logged and swallowed; Errors still propagate.
 */
fun runWithTryCatch(function: () -> Unit) {
    try {
        function.invoke()
    } catch (e: Exception) {
        LogUtils.e(e)
    }
}

val TubeLockableSheetBehavior<*>.isOpen: Boolean
    get() = state == BottomSheetBehavior.STATE_EXPANDED

/**
 * The default placeholder of 0 passes no drawable resource.
 */
fun ImageView.load(url: String?, @DrawableRes placeHolder: Int = 0) {
    Glide.with(this)
            .load(url)
            .placeholder(placeHolder)
            .transition(DrawableTransitionOptions().crossFade(300))
            .signature(ObjectKey("refresh_$url"))
            .into(this)
}
