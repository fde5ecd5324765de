/*
 * Reports whether the running device is on Android Q (API 29) or newer.
 */
package com.galrorel.app.videodownloader.util

import android.os.Build

object SdkUtils {

    fun isApiGreaterOrEqualAndroidQ(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
}
