package com.galrorel.app.videodownloader.model

import java.io.Serializable

/**
 * type: 0 remote video (links come from the extractor), 1 finished download, 2 local file.
 */
data class PlayerItem(val videoAndLink: VideoAndLink, val quality: String?, val type: Int) : Serializable {
    val id: String get() = videoAndLink.video.id

    companion object {
        val EMPTY = PlayerItem(VideoAndLink(Video.EMPTY, Link.EMPTY), null, 0)
    }
}
