package com.galrorel.app.videodownloader.ext

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri

/**
 * The activity behind a context, looking through wrappers such as a view's themed context.
 */
fun Context?.activity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.activity()
    else -> null
}

fun Activity?.launchWebUrl(url: String) = runWithTryCatch {
    this?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
}
