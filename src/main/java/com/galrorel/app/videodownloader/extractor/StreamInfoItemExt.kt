/*
 * Turns a search result into a Video: id after "v=", widest thumbnail or empty, duration times
 * 1000.
 */
package com.galrorel.app.videodownloader.extractor

import com.galrorel.app.videodownloader.model.Video
import org.schabi.newpipe.extractor.stream.StreamInfoItem

fun StreamInfoItem.toVideo() = Video(
    url.substringAfter("v="), name, uploaderName, uploaderUrl,
    thumbnails.maxByOrNull { it.width }?.url ?: "", url, duration * 1000
)
