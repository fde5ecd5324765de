/*
 * Writes a debug log line under a caller-chosen tag through LogUtils.
 */
package com.galrorel.app.videodownloader.ext

import com.blankj.utilcode.util.LogUtils

fun logD(tag: String, msg: String) = LogUtils.dTag(tag, msg)
