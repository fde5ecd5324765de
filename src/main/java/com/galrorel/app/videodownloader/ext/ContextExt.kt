/*
 * Provides small Context and Fragment helpers plus a formatter that turns milliseconds into hour
 * or minute duration text.
 */
package com.galrorel.app.videodownloader.ext

import android.annotation.SuppressLint
import android.content.Context

import androidx.fragment.app.Fragment

import com.umix.app.musicplayer.R
import com.galrorel.app.videodownloader.MainActivity

import kotlin.math.floor

/**
 * Returns null instead of throwing when the service is missing or is not a DownloadManager.
 */
fun Context.downloadManager(): android.app.DownloadManager? {
    return getSystemService(Context.DOWNLOAD_SERVICE) as? android.app.DownloadManager
}

fun Fragment.mainActivity(): MainActivity? {
    return activity as? MainActivity
}

@SuppressLint("DefaultLocale")
fun millisToText(context: Context, duration: Long): String {
    // For 3,725,000 ms this gives 3725 seconds, totalMinute 62, hours 1, minutes 2 and second 5,
    // so the hour format gets 1, 2, 5.
    val seconds = floor(duration / 1000.0).toLong()
    val totalMinute = seconds / 60
    val hours = totalMinute / 60
    val minutes = totalMinute - hours * 60
    val second = seconds - totalMinute * 60

    return when {
        // Zero or negative input gets the fixed default string before the hour check is reached.
        duration <= 0L -> context.getString(R.string.zero_duration_default)
        hours > 0 -> context.getString(R.string.hour_duration_format, hours, minutes, second)
        else -> String.format(context.getString(R.string.minute_duration_format), minutes, second)
    }
}
