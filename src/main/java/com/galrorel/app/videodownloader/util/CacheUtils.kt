package com.galrorel.app.videodownloader.util

import com.blankj.utilcode.util.CacheDiskStaticUtils

object CacheUtils {

    // The download server tab, stored as text by the quality sheet.
    fun getSelectedServerIndex(): Int =
        CacheDiskStaticUtils.getString("download_server", "0").toIntOrNull() ?: 0
}
