/*
 * The player asks extractLink for a video's streams and may get null; search and searchMore return
 * videos.
 */
package com.galrorel.app.videodownloader.extractor

import com.galrorel.app.videodownloader.model.Video
import com.galrorel.app.videodownloader.model.VideoAndLink

interface TubeExtractor {
    fun extractLink(videoId: String, url: String): VideoAndLink?

    fun search(query: String): ArrayList<Video>

    fun searchMore(): List<Video>
}
