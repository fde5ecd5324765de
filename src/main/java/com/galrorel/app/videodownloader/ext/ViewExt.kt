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
 * Any Exception is logged and swallowed. Errors still propagate.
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

fun ImageView.load(url: String?, @DrawableRes placeHolder: Int = 0) {
    // Fails with an explicit message before Glide is reached.
    if (context == null) {
        throw NullPointerException("You cannot start a load on a not yet " +
                "attached View or a Fragment where getActivity() returns null (which usually " +
                "occurs when getActivity() is called before the Fragment is attached or after " +
                "the Fragment is destroyed).")
    }
    // The default placeholder of 0 shows no placeholder. The cache signature is built from the
    // url, so the same url reuses its cached image.
    Glide.get(context).requestManagerRetriever.get(this)
            .load(url)
            .placeholder(placeHolder)
            .transition(DrawableTransitionOptions().crossFade(300))
            .signature(ObjectKey("refresh_$url"))
            .into(this)
}
